/*
 * Sends one JSON POST per offer impression or click. The body carries the action and the offer's
 * app, unit, row and column. Each call starts its own thread, so the caller never waits on the
 * network. A null or empty URL sends nothing, and network failures are only logged.
 */
package com.ixtenix.gamewall.utils;

import com.ixtenix.funnetworks.util.Logger;
import com.ixtenix.funnetworks.util.RESTClient;
import com.ixtenix.gamewall.data.GWOfferData;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Collections;

/** Tells the backend of CP offers shown (impressions) and started (clicks), off the UI thread. */
public class BackendCommunication {

    private static final String TAG = BackendCommunication.class.getSimpleName();
    private static final int TIMEOUT_MS = 10000;

    public void postPromoImpression(String impsUrl, GWOfferData offer) {
        post(impsUrl, offer, "impression");
    }

    public void postPromoOffer(String clickUrl, GWOfferData offer) {
        post(clickUrl, offer, "click");
    }

    private void post(final String url, GWOfferData offer, String action) {
        // A null or empty URL returns before any body is built or any thread is started.
        if (!CommonUtils.hasText(url)) {
            return;
        }
        final JSONObject body = new JSONObject();
        // If a put fails, the fields added before it stay in the body, and that partial body is
        // still posted.
        try {
            body.put("action", action).put("appId", offer.getAppId()).put("unitId", offer.getUnitId())
                    .put("row", offer.getRowIdx()).put("col", offer.getColIdx());
        } catch (JSONException e) {
            Logger.debug(TAG, "Failed to build body", e);
        }
        // A new thread per call with no pool, so concurrent posts may reach the server in any
        // order.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // The response text goes into a StringBuilder that is dropped, and the
                    // connection is closed right away. Each request waits at most 10 seconds.
                    RESTClient.getResponse(url, body.toString(), RESTClient.RequestType.POST, null, new StringBuilder(), TIMEOUT_MS,
                            Collections.singletonMap("Content-Type", "application/json")).closeConnection();
                } catch (Exception e) {
                    Logger.debug(TAG, "Failed to post to " + url, e);
                }
            }
        }).start();
    }
}
