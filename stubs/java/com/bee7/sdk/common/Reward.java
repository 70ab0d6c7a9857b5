// Stand-in for the Bee7 SDK (com.bee7: game wall and ads service, not rebuilt); see the class comment.
package com.bee7.sdk.common;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for the Bee7 SDK's reward: an amount of virtual currency and whether it was earned with
 * a video, read from and written as JSON {"amount": int, "video": boolean}.
 */
public class Reward {
    private int virtualCurrencyAmount;
    private boolean videoReward;

    /** Reads the reward from its JSON text; text that is not a JSON object gives an empty reward. */
    public Reward(String data) {
        try {
            JSONObject json = new JSONObject(data);
            virtualCurrencyAmount = json.optInt("amount", 0);
            videoReward = json.optBoolean("video", false);
        } catch (JSONException e) {
            virtualCurrencyAmount = 0;
            videoReward = false;
        }
    }

    public Reward(int virtualCurrencyAmount, boolean videoReward) {
        this.virtualCurrencyAmount = virtualCurrencyAmount;
        this.videoReward = videoReward;
    }

    public boolean isVideoReward() {
        return videoReward;
    }

    public int getVirtualCurrencyAmount() {
        return virtualCurrencyAmount;
    }

    public void setVirtualCurrencyAmount(int virtualCurrencyAmount) {
        this.virtualCurrencyAmount = virtualCurrencyAmount;
    }

    public JSONObject toJson() throws JSONException {
        return new JSONObject().put("amount", virtualCurrencyAmount).put("video", videoReward);
    }
}
