package com.ixtenix.promo.news;

import org.json.JSONObject;

/**
 * One news creative from the grid: its id, the image shown in the pager and the offer it opens.
 */
public class NewsCreativeData {

    private final String id;
    private final String imageUrl;
    private final String clickUrl;

    public NewsCreativeData(JSONObject json) {
        id = json.optString("id", null);
        imageUrl = json.optString("img", null);
        clickUrl = json.optString("url", null);
    }

    public String getId() {
        return id;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public String getClickUrl() {
        return clickUrl;
    }
}
