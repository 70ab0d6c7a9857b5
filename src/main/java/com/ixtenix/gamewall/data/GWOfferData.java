/*
 * Holds an install offer's video URL, video cap, creative URL and click URL on top of the base
 * item data. The parser fills these through setVideo, and copyItem carries them to another offer.
 */
package com.ixtenix.gamewall.data;

/** An offer to install an app (CP: our own promotion), with its video, artwork and links. */
public class GWOfferData extends GWBaseData {

    private String videoUrl;
    private int videoCap;
    private String creativeUrl;
    private String clickUrl;

    /**
     * Gives a CP item with null id, name and icon, whose video fields stay unset until setVideo or
     * copyItem.
     */
    public GWOfferData() {
        super(ItemType.CP, null, null, null);
    }

    GWOfferData(ItemType type, String appId, String name, String iconUrl) {
        super(type, appId, name, iconUrl);
    }

    void setVideo(String videoUrl, int videoCap, String creativeUrl, String clickUrl) {
        this.videoUrl = videoUrl;
        this.videoCap = videoCap;
        this.creativeUrl = creativeUrl;
        this.clickUrl = clickUrl;
    }

    /**
     * Copies the base fields first through copyBase, then overwrites all four video fields from
     * the source.
     */
    public void copyItem(GWOfferData source) {
        copyBase(source);
        setVideo(source.videoUrl, source.videoCap, source.creativeUrl, source.clickUrl);
    }

    public String getVideoUrl() {
        return videoUrl;
    }

    public int getVideoCap() {
        return videoCap;
    }

    public String getCreativeUrl() {
        return creativeUrl;
    }

    public String getClickUrl() {
        return clickUrl;
    }
}
