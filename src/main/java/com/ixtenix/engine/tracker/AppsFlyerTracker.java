package com.ixtenix.engine.tracker;

import android.app.Activity;

import com.appsflyer.AppsFlyerLib;
import com.ixtenix.funnetworks.agegate.AgeGateInfo;
import com.ixtenix.funnetworks.agegate.AgeGateState;
import com.ixtenix.funnetworks.util.Util;

/**
 * AppsFlyer tracking: once started, device tracking stays off while the user opted out of
 * analytics or of ad tracking, or failed the age gate.
 */
public class AppsFlyerTracker extends TrackerManager {
    private final Activity activity;
    private boolean started;

    public AppsFlyerTracker(Activity activity) {
        this.activity = activity;
    }

    @Override
    public void startTracking() {
        started = true;
        setDeviceTracking();
    }

    @Override
    public void setDeviceTracking() {
        if (!started) {
            return;
        }
        boolean disabled = !Util.canTrackAnalytics(activity)
                || !AgeGateInfo.isAdTrackingEnabled(activity)
                || AgeGateInfo.getAgeGateState(activity) == AgeGateState.AGE_GATE_FAILED;
        AppsFlyerLib.getInstance().setDeviceTrackingDisabled(disabled);
    }
}
