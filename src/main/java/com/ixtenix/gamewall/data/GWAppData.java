package com.ixtenix.gamewall.data;

/** One of our apps that is installed on the device; a click opens it. */
public class GWAppData extends GWOfferData {

    GWAppData(String appId, String name, String iconUrl) {
        super(ItemType.APP, appId, name, iconUrl);
    }
}
