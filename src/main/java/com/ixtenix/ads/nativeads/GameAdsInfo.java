package com.ixtenix.ads.nativeads;

import org.json.JSONException;
import org.json.JSONObject;

/** A fetched inline ad as the game reads it. */
public class GameAdsInfo {
    private final String bannerId;
    private final String provider;

    public GameAdsInfo(String bannerId, String provider) {
        this.bannerId = bannerId;
        this.provider = provider;
    }

    public JSONObject toJson() {
        JSONObject json = new JSONObject();
        try {
            json.put("bannerId", bannerId);
            json.put("provider", provider);
        } catch (JSONException e) {
            // put fails only for non-finite numbers
        }
        return json;
    }
}
