package com.ixtenix.gamewall.configuration;

import java.util.List;

/** A banner: one item's banner image, the item named by its app id. */
public class BannerConfiguration extends UnitConfiguration {

    private final String appId;
    private final String imageUrl;

    public BannerConfiguration(String id, String title, List<SlotPlan> slotPlans, String appId, String imageUrl) {
        super(UnitType.BANNER, id, title, slotPlans);
        this.appId = appId;
        this.imageUrl = imageUrl;
    }

    public String getAppId() {
        return appId;
    }

    public String getImageUrl() {
        return imageUrl;
    }
}
