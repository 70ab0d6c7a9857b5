package com.ixtenix.funnetworks.agegate;

import android.content.Context;
import android.content.SharedPreferences;

import com.ixtenix.funnetworks.analytics.bigquery.BigQueryEvent;
import com.ixtenix.funnetworks.analytics.bigquery.BigQueryTracker;
import com.ixtenix.funnetworks.grid.GridManager;
import com.ixtenix.talkingfriends.event.EventBus;

import org.json.JSONObject;

import java.util.Calendar;

/**
 * The age gate and gender gate: the grid's "ageGate" part sets the age limit and whether the gender
 * gate shows; the user's answers are kept on the device.
 */
public class AgeGateInfo {
    private static final String PREFS = "ageGate";
    private static final String PREF_STATE = "state";
    private static final String PREF_YEAR = "yearOfBirth";
    private static final String PREF_GENDER = "gender";
    private static final String PREF_AD_TRACKING = "adTrackingEnabled";

    private final Context context;

    public AgeGateInfo(Context context) {
        this.context = context.getApplicationContext();
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    private static JSONObject gridPart(Context context) {
        return GridManager.getGridPart(context, "ageGate");
    }

    public static AgeGateState getAgeGateState(Context context) {
        return AgeGateState.getAgeGateStateByValue(prefs(context).getInt(PREF_STATE, 0));
    }

    /** 1 while the grid sets an age limit and the user has not answered, else 0. */
    public static int mustShowAgeGate(Context context) {
        return gridPart(context).optInt("ageLimit") > 0
                && getAgeGateState(context) == AgeGateState.AGE_GATE_NEVER_USED ? 1 : 0;
    }

    /**
     * Passed when the user is at least the grid's age limit this year; stores the answer, logs it
     * and fires the age gate result event (-1200) with the passed flag.
     */
    public void setUserBirthYear(Context context, BigQueryTracker tracker, int year) {
        int age = Calendar.getInstance().get(Calendar.YEAR) - year;
        boolean passed = age >= gridPart(context).optInt("ageLimit");
        AgeGateState state = passed ? AgeGateState.AGE_GATE_PASSED : AgeGateState.AGE_GATE_FAILED;
        prefs(context).edit().putInt(PREF_STATE, state.getValue()).putInt(PREF_YEAR, year).commit();

        BigQueryEvent.Builder event = new BigQueryEvent.Builder("age-gate", passed ? "passed" : "failed");
        event.setP3(year);
        tracker.addEvent(event.build(context));
        EventBus.getInstance().fireEvent(-1200, passed);
    }

    public boolean mustShowGenderGate() {
        return gridPart(context).optBoolean("genderGate") && getAgeGateUserGender() == UserGender.UNKNOWN;
    }

    public void setUserGender(int gender) {
        prefs(context).edit().putInt(PREF_GENDER, gender).commit();
    }

    public UserGender getAgeGateUserGender() {
        return UserGender.fromValue(prefs(context).getInt(PREF_GENDER, 0));
    }

    public boolean getAgeGatePassed() {
        return getAgeGateState() == AgeGateState.AGE_GATE_PASSED;
    }

    public AgeGateState getAgeGateState() {
        return getAgeGateState(context);
    }

    /** The given birth year; -1 before the user answered. */
    public int getAgeGateYearOfBirth() {
        return prefs(context).getInt(PREF_YEAR, -1);
    }

    /** Stores the ad-tracking consent and fires the device-tracking change event (-1300). */
    public static void setAdTrackingEnabledStatus(boolean enabled, Context context) {
        prefs(context).edit().putBoolean(PREF_AD_TRACKING, enabled).commit();
        EventBus.getInstance().fireEvent(-1300);
    }

    public static boolean isAdTrackingEnabled(Context context) {
        return prefs(context).getBoolean(PREF_AD_TRACKING, true);
    }
}
