/*
 * Builds the auto creative list from the grid's news object: each entry of its "auto" array goes
 * through the creative parser, and rejected entries are dropped.
 */
package com.ixtenix.promo.news.auto;

import com.ixtenix.promo.news.NewsCreativeData;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Parses the auto news of the grid's news part: the creatives of its "auto" array, null when
 * there are none.
 */
public class AutoNewsDataParser {

    /**
     * Set before parse is called; parse uses it for every array entry.
     */
    private AutoNewsCreativeDataParser creativeDataParser;

    public void setCreativeDataParser(AutoNewsCreativeDataParser creativeDataParser) {
        this.creativeDataParser = creativeDataParser;
    }

    public List<NewsCreativeData> parse(JSONObject news) throws JSONException {
        JSONArray array = news.optJSONArray("auto");
        List<NewsCreativeData> creatives = new ArrayList<NewsCreativeData>();
        for (int i = 0; array != null && i < array.length(); i++) {
            NewsCreativeData creative = creativeDataParser.parse(array.getJSONObject(i));
            if (creative != null) {
                creatives.add(creative);
            }
        }
        // A missing array, an empty one, or one whose entries all lack an image all give null.
        return creatives.isEmpty() ? null : creatives;
    }
}
