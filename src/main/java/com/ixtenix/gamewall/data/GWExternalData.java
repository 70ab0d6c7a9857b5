package com.ixtenix.gamewall.data;

/** The native ad shown in a video unit; its description is the ad provider's id. */
public class GWExternalData extends GWBaseData {

    private final String description;

    public GWExternalData(String nativeAdId) {
        super(ItemType.NATIVE_AD, nativeAdId, null, null);
        this.description = nativeAdId;
        setUnitTypeStr("native");
    }

    public String getDescription() {
        return description;
    }
}
