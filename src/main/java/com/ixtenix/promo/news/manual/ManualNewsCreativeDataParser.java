package com.ixtenix.promo.news.manual;

import org.json.JSONObject;

/**
 * Parses one manual news creative; one without an image is left out (null).
 */
public class ManualNewsCreativeDataParser {

    public ManualNewsCreativeData parse(JSONObject json) {
        ManualNewsCreativeData creative = new ManualNewsCreativeData(json);
        return creative.getImageUrl() == null ? null : creative;
    }
}
