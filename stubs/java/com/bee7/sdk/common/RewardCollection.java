// Stand-in for the Bee7 SDK (com.bee7: game wall and ads service, not rebuilt); see the class comment.
package com.bee7.sdk.common;

import org.json.JSONArray;
import org.json.JSONException;

import java.util.List;

/**
 * Stand-in for the Bee7 SDK's reward collection: the rewards of one claim, written as a JSON array.
 */
public class RewardCollection {
    private final List<Reward> rewards;

    public RewardCollection(List<Reward> rewards) {
        this.rewards = rewards;
    }

    public void add(Reward reward) {
        rewards.add(reward);
    }

    public JSONArray toJson() {
        JSONArray json = new JSONArray();
        for (Reward reward : rewards) {
            try {
                json.put(reward.toJson());
            } catch (JSONException e) {
                throw new IllegalStateException(e);
            }
        }
        return json;
    }
}
