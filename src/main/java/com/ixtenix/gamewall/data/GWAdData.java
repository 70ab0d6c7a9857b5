package com.ixtenix.gamewall.data;

/** An offer of the ad side (GameWallAdInterface); its clicks go through the ad interface. */
public class GWAdData extends GWOfferData {

    GWAdData(String appId, String name, String iconUrl) {
        super(ItemType.AD, appId, name, iconUrl);
    }
}
