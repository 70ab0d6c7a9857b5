/*
 * Builds a GWConfiguration from the grid JSON. It reads the flags of "pc"."gWC", then turns each
 * entry of its "l" array into a video, banner or icons unit, kept in array order in the layout.
 * Entries that are not objects or whose "t" is unknown are skipped. When updateShared is set, each
 * kept unit is passed with its JSON to EventHelper.onServing.
 */
package com.ixtenix.gamewall.configuration;

import com.google.common.base.Enums;
import com.ixtenix.gamewall.data.GWBaseData;
import com.ixtenix.gamewall.utils.EventHelper;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;
import java.util.Set;

/**
 * Reads the wall's configuration from the grid's "pc"."gWC" part; its "l" array holds the units
 * ("t": video, icons or banner). A fresh grid (updateShared) reports each unit it serves.
 */
public class GWConfigurationParser {

    public GWConfiguration parseData(JSONObject grid, boolean updateShared) {
        GWConfiguration configuration = new GWConfiguration();
        JSONObject pc = grid.optJSONObject("pc");
        JSONObject gwc = pc != null ? pc.optJSONObject("gWC") : null;
        // Without pc.gWC the result stays disabled with a null layout, and no unit is reported.
        if (gwc == null) {
            return configuration;
        }
        configuration.gwEnabled = gwc.optBoolean("enabled");
        configuration.boardingVideoUnitSession = gwc.optInt("boardingVideoUnitSession");
        configuration.videoLockTop = gwc.optBoolean("videoLockTop");
        configuration.videoCpAddLabel = gwc.optBoolean("videoCpAddLabel");
        configuration.videoAdAddLabel = gwc.optBoolean("videoAdAddLabel");
        configuration.videoAutoPlay = gwc.optBoolean("videoAutoPlay", true);
        // The null fallback keeps a missing URL as null rather than an empty string.
        configuration.impsUrl = gwc.optString("impsUrl", null);
        configuration.layoutConfiguration = new LayoutConfiguration();

        JSONArray units = gwc.optJSONArray("l");
        for (int i = 0; units != null && i < units.length(); i++) {
            JSONObject json = units.optJSONObject(i);
            UnitConfiguration unit = json != null ? parseUnit(json) : null;
            if (unit != null) {
                configuration.layoutConfiguration.getUnitConfigurationsList().add(unit);
                if (updateShared) {
                    EventHelper.onServing(unit, json);
                }
            }
        }
        return configuration;
    }

    private UnitConfiguration parseUnit(JSONObject json) {
        String id = json.optString("id");
        String title = json.optString("title", null);
        List<UnitConfiguration.SlotPlan> slotPlans = new ArrayList<>();
        JSONArray plans = json.optJSONArray("sp");
        for (int i = 0; plans != null && i < plans.length(); i++) {
            // Enums.getIfPresent gives an empty set for a name that is not a SlotPlan, so unknown
            // or wrong-case plans are dropped while the order and repeats of known ones stay;
            // ["CP","x","AD"] gives [CP, AD].
            slotPlans.addAll(Enums.getIfPresent(UnitConfiguration.SlotPlan.class, plans.optString(i)).asSet());
        }
        switch (json.optString("t")) {
            case "video":
                return new VideoConfiguration(id, title, slotPlans);
            case "banner":
                return new BannerConfiguration(id, title, slotPlans, json.optString("appId"), json.optString("img"));
            case "icons":
                Set<GWBaseData.ItemType> itemTypes = EnumSet.noneOf(GWBaseData.ItemType.class);
                JSONArray types = json.optJSONArray("it");
                for (int i = 0; types != null && i < types.length(); i++) {
                    itemTypes.addAll(Enums.getIfPresent(GWBaseData.ItemType.class, types.optString(i)).asSet());
                }
                // Missing "c" and "n" default to 4 columns and 8 items; an empty type set makes
                // the unit accept every item type, and repeated types collapse in the EnumSet.
                return new IconConfiguration(id, title, slotPlans, itemTypes, json.optInt("c", 4), json.optInt("n", 8));
            default:
                return null;
        }
    }
}
