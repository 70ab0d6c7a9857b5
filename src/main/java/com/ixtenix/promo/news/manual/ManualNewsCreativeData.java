package com.ixtenix.promo.news.manual;

import com.ixtenix.promo.news.NewsCreativeData;

import org.json.JSONObject;

/**
 * A manual news creative; it may also give the news button's image and effect.
 */
public class ManualNewsCreativeData extends NewsCreativeData {

    private final String buttonImageUrl;
    private final String buttonEffect;

    public ManualNewsCreativeData(JSONObject json) {
        super(json);
        buttonImageUrl = json.optString("buttonImg", null);
        buttonEffect = json.optString("buttonEffect", null);
    }

    public String getButtonImageUrl() {
        return buttonImageUrl;
    }

    public String getButtonEffect() {
        return buttonEffect;
    }
}
