package com.ixtenix.engine.bee7;

import com.bee7.gamewall.GameWallImpl;
import com.ixtenix.engine.EngineHelper;
import com.ixtenix.gamewall.publisher.GameWallPublisherManager;

public class Bee7GamewallFacebookAds {

    /**
     * The returned callback ignores every refresh request, whatever count or next value it gets,
     * so no external offers appear.
     */
    public static GameWallImpl.ExternalOffersRefreshCallback getExternalOffersRefreshCallback(EngineHelper main, final GameWallPublisherManager gamewallPublisherManager) {
        // By default we do nothing and external offers are not used.
        return new GameWallImpl.ExternalOffersRefreshCallback() {
            @Override
            public void refreshOffers(int count, String next) {
                // Do nothing;
            }
        };
    }
}
