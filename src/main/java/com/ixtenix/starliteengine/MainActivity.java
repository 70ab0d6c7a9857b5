/*
 * Configures the engine's base activity for this build: it sets the app's naming, game-wall,
 * social and contact identifiers and the promo library version before the base onCreate runs, and
 * supplies the build's store settings, an ad manager, a game center whose hooks only log, a game
 * wall header and a banner toggle.
 */
package com.ixtenix.starliteengine;

import android.os.Bundle;

import com.bee7.gamewall.interfaces.GamewallHeaderCallbackInterface;
import com.bee7.gamewall.views.CustomGameWallHeader;
import com.ixtenix.engine.EngineCallback;
import com.ixtenix.engine.EngineGameCenter;
import com.ixtenix.engine.EngineHelper;
import com.ixtenix.engine.R;
import com.ixtenix.engine.ads.EngineAdManager;
import com.ixtenix.engine.store.settings.BaseStoreSettings;
import com.ixtenix.engine.store.settings.XiaomiStoreSettings;
import com.ixtenix.funnetworks.util.Logger;
import com.ixtenix.talkingfriends.ad.adapter.XiaomiBannerAdapter;

/**
 * The launcher activity of the Xiaomi build: the engine's activity with this build's store, ads,
 * game center and game wall header.
 */
public class MainActivity extends EngineHelper {
    private static final String TAG = MainActivity.class.getSimpleName();

    /**
     * One instance kept for the activity's life and returned by every getSettings call.
     */
    private final BaseStoreSettings storeSettings = new XiaomiStoreSettings();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Assigned before super.onCreate so the values are in place when the base class's onCreate
        // runs; the content view is also set first.
        APP_NAME_COMPACT = "StarliteEngine";
        BEE7_PUBLISHER_API_KEY = "starlite-publisher";
        BEE7_ADVERTISER_API_KEY = "starlite-advertiser";
        BEE7_SCHEME = "starliteengine";
        VKONTAKTE_APP_ID = "starlite-vk-app";
        VKONTAKTE_GROUP_ID = "starlite-vk-group";
        DEV_EMAIL = "dev@starliteengine.example";
        PROMO_LIBRARY_VERSION = BuildConfig.VERSION_NAME;

        setContentView(R.layout.main);
        super.onCreate(savedInstanceState);
    }

    @Override
    public EngineAdManager getEngineAdManagerImpl() {
        // A new manager each call; only the app id setup hook is overridden, and it just logs.
        return new EngineAdManager(this) {
            @Override
            protected void onAppIdsSetup() {
                Logger.debug(TAG, "Ad ids come from the grid");
            }
        };
    }

    @Override
    public BaseStoreSettings getSettings() {
        return storeSettings;
    }

    @Override
    public EngineGameCenter getEngineGameCenterImpl() {
        return new EngineGameCenter() {
            @Override
            public void lateInit() {
                Logger.debug(TAG, "Game center: late init");
            }

            @Override
            public void logPlayerStats() {
                Logger.debug(TAG, "Game center: player stats");
            }
        };
    }

    @Override
    public CustomGameWallHeader getGameWallHeaderImpl(GamewallHeaderCallbackInterface headerCallbackInterface) {
        return new CustomGameWallHeader(this, headerCallbackInterface);
    }

    @EngineCallback
    @Override
    public void ShowBanner(boolean isShow) {
        // Delegates to the adapter's static toggle; nothing is kept on the activity.
        XiaomiBannerAdapter.ShowBanner(isShow);
    }
}
