/*
 * Builds the wall's GWData from three JSON sources. parseData makes a new GWData that carries over
 * the mini-games, active mini-game, ads and native ad id from the current data, and fills offers
 * and apps from the grid's "pc" object. parseMiniGame and parseAds rebuild their own list on the
 * given data and return that same object. readOffer sets the video fields, tag and installed state
 * on offers, apps and ads alike. Apps and ads are offers too, since they are passed to it.
 */
package com.ixtenix.gamewall.data;

import android.content.Context;

import com.ixtenix.gamewall.utils.CommonUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * Reads the wall's data: offers and apps from the grid's "pc" part, mini-games from the engine's
 * list, ads from the ad interface. Each keeps the parts of the current data it does not read.
 */
public class GWDataParser {

    public GWData parseData(GWData current, JSONObject grid, Context context) {
        GWData data = new GWData();
        // These are plain reference assignments, so the new data and the current one hold the same
        // list objects.
        data.gwMiniGamesList = current.gwMiniGamesList;
        data.activeMiniGame = current.activeMiniGame;
        data.gwAdsList = current.gwAdsList;
        data.setNativeAdId(current.getNativeAdId());

        // A missing "pc" object or a missing array leaves the matching list empty instead of
        // throwing.
        JSONObject pc = grid.optJSONObject("pc");
        JSONArray offers = pc != null ? pc.optJSONArray("offers") : null;
        JSONArray apps = pc != null ? pc.optJSONArray("apps") : null;
        for (int i = 0; offers != null && i < offers.length(); i++) {
            JSONObject json = offers.optJSONObject(i);
            // optString("id") yields an empty string when the key is absent, while the icon is
            // null when absent.
            GWOfferData offer = new GWOfferData(GWBaseData.ItemType.CP, json.optString("id"), json.optString("name"), json.optString("icon", null));
            data.gwOfferDataList.add(readOffer(offer, json, context));
        }
        for (int i = 0; apps != null && i < apps.length(); i++) {
            JSONObject json = apps.optJSONObject(i);
            GWAppData app = new GWAppData(json.optString("id"), json.optString("name"), json.optString("icon", null));
            // Apps not installed on this device are left out, but offers are kept whatever their
            // installed state.
            if (readOffer(app, json, context).isInstalled()) {
                data.gwAppDataList.add(app);
            }
        }
        return data;
    }

    /** The engine's mini-game list; the "vault" entry names the active mini-game. */
    public GWData parseMiniGame(GWData current, JSONArray miniGames, Context context) {
        // The list is replaced, not cleared, so a GWData that shares the old list keeps it.
        current.gwMiniGamesList = new ArrayList<>();
        for (int i = 0; i < miniGames.length(); i++) {
            JSONObject json = miniGames.optJSONObject(i);
            if (json == null) {
                continue;
            }
            // The "vault" entry is never listed as a game. If several appear, the last one sets
            // activeMiniGame, which is null when that entry has no such key.
            if ("vault".equals(json.optString("type"))) {
                current.activeMiniGame = json.optString("activeMiniGame", null);
            } else {
                current.gwMiniGamesList.add(new GWBaseData(GWBaseData.ItemType.MINI_GAME, json.optString("id"), json.optString("name"), json.optString("icon", null)));
            }
        }
        return current;
    }

    /** Ads as the ad interface loads them: offers of the same shape as the grid's. */
    public GWData parseAds(GWData current, JSONArray ads, Context context) throws JSONException {
        // The new list is in place before the loop, so a JSONException from getJSONObject or
        // getString leaves the ads read so far in it.
        current.gwAdsList = new ArrayList<>();
        for (int i = 0; i < ads.length(); i++) {
            JSONObject json = ads.getJSONObject(i);
            // The cast holds because readOffer returns the very object it was given.
            current.gwAdsList.add((GWAdData) readOffer(new GWAdData(json.getString("id"), json.optString("name"), json.optString("icon", null)), json, context));
        }
        return current;
    }

    private static GWOfferData readOffer(GWOfferData offer, JSONObject json, Context context) {
        // When keys are absent, videoCap defaults to 1, video to an empty string, and creative and
        // clickUrl to null.
        offer.setVideo(json.optString("video"), json.optInt("videoCap", 1), json.optString("creative", null), json.optString("clickUrl", null));
        offer.setFlagTag(json.optString("tag", null));
        offer.setInstalled(CommonUtils.isAppInstalled(context, offer.getAppId()));
        return offer;
    }
}
