/*
 * Reads the grid's "manual" object into a ManualNewsData: creatives through the creative parser,
 * dropping rejected ones, then the placement names and the policy set; it gives up with null
 * before reading placements when no creative survives.
 */
package com.ixtenix.promo.news.manual;

import com.ixtenix.funnetworks.util.Logger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;
import java.util.Set;

/**
 * Parses the manual news of the grid's news part ("manual": creatives, placements,
 * placementPolicy); null when it has no creative to show.
 */
public class ManualNewsDataParser {

    private static final String TAG = "ManualNewsDataParser";

    /**
     * Set through the setter before parse; parse calls it for each creative entry.
     */
    private ManualNewsCreativeDataParser creativeDataParser;

    public void setCreativeDataParser(ManualNewsCreativeDataParser creativeDataParser) {
        this.creativeDataParser = creativeDataParser;
    }

    public ManualNewsData parse(JSONObject news) throws JSONException {
        JSONObject manual = news.optJSONObject("manual");
        if (manual == null) {
            return null;
        }
        JSONArray array = manual.optJSONArray("creatives");
        List<ManualNewsCreativeData> creatives = new ArrayList<ManualNewsCreativeData>();
        for (int i = 0; array != null && i < array.length(); i++) {
            ManualNewsCreativeData creative = creativeDataParser.parse(array.getJSONObject(i));
            if (creative != null) {
                creatives.add(creative);
            }
        }
        // Placements and policy are ignored when no creative is kept, e.g. two creatives both
        // lacking an image give null.
        if (creatives.isEmpty()) {
            return null;
        }
        List<String> placements = new ArrayList<String>();
        array = manual.optJSONArray("placements");
        for (int i = 0; array != null && i < array.length(); i++) {
            placements.add(array.getString(i));
        }
        // Stays null when the array is absent, so callers can tell no policy given from an empty
        // set given by the grid.
        Set<ManualNewsPlacementPolicy> placementPolicy = null;
        array = manual.optJSONArray("placementPolicy");
        if (array != null) {
            placementPolicy = EnumSet.noneOf(ManualNewsPlacementPolicy.class);
            // Unknown names are logged and skipped, so ["DEFAULT","OTHER"] gives a set with only
            // DEFAULT.
            for (int i = 0; i < array.length(); i++) {
                try {
                    placementPolicy.add(ManualNewsPlacementPolicy.valueOf(array.getString(i)));
                } catch (IllegalArgumentException e) {
                    Logger.debug(TAG, "Unknown placement policy " + array.getString(i));
                }
            }
        }
        return new ManualNewsData(creatives, placements, placementPolicy);
    }
}
