package com.ixtenix.promo.news.auto;

import com.ixtenix.promo.news.NewsCreativeData;

import org.json.JSONObject;

/**
 * Parses one auto news creative; one without an image is left out (null).
 */
public class AutoNewsCreativeDataParser {

    public NewsCreativeData parse(JSONObject json) {
        NewsCreativeData creative = new NewsCreativeData(json);
        return creative.getImageUrl() == null ? null : creative;
    }
}
