package com.ixtenix.funnetworks.util;

import android.content.Context;
import android.text.TextUtils;

import com.ixtenix.funnetworks.FunNetworks;
import com.ixtenix.funnetworks.analytics.bigquery.BigQueryEvent;
import com.ixtenix.funnetworks.push.BQEventQueue;
import com.ixtenix.talkingfriends.event.EventBus;

/**
 * The user's country-code override, offered while the devel server is in use; the grid is then
 * asked for with that country.
 */
public class CountryManager {
    private static final String PREFS = "prefs";
    private static final String PREF_OVERRIDE = "countryCodeOverride";

    public static boolean isCountryCodeOverrideEnabled(Context context) {
        return FunNetworks.useDevelServer();
    }

    /** The override; null when none is set. */
    public static String getCountryCodeOverride(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getString(PREF_OVERRIDE, null);
    }

    /** Stores the override; an empty code clears it. */
    public static void setCountryCode(Context context, String code) {
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit()
                .putString(PREF_OVERRIDE, TextUtils.isEmpty(code) ? null : code).commit();
    }

    /** The override when set, else the device's country. */
    public static String getCountryCode(Context context) {
        String override = getCountryCodeOverride(context);
        return override != null ? override : Util.getCountryCode(context);
    }

    /** Reports the override: sent now (event -902) when sendNow, else queued for the next start. */
    public static void sendEvent(String code, boolean sendNow, Context context) {
        BigQueryEvent.Builder event = new BigQueryEvent.Builder("country-code", "override");
        event.setP1(code);
        if (sendNow) {
            EventBus.getInstance().fireEvent(-902, event);
        } else {
            BQEventQueue.add(event);
        }
    }
}
