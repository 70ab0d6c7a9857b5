package com.ixtenix.talkingfriends.china;

import android.app.Activity;

import com.ixtenix.funnetworks.ui.NotchHelper;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The publisher's user centre on the app side: keeps the main activity and reports its notch.
 */
public class JinkeUserCenter {
    public static void Init(Activity activity) {
        NotchHelper.setActivity(activity);
    }

    /** {"notchHeigh": top cut-out inset in px}. */
    public static String getBangScreen() {
        try {
            return "{\"notchHeigh\":" + new JSONObject(NotchHelper.getNotchInfo()).getInt("top") + "}";
        } catch (JSONException e) {
            return null;
        }
    }
}
