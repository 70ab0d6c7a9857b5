// Stand-in for the AppsFlyer attribution SDK: records each tracked event (name and values) and the
// device-tracking-disabled flag instead of sending them.
package com.appsflyer;

import android.content.Context;
import android.util.Pair;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class AppsFlyerLib {

    private static final AppsFlyerLib instance = new AppsFlyerLib();

    private final List<Pair<String, Map<String, Object>>> trackedEvents = new ArrayList<>();
    private boolean deviceTrackingDisabled;

    public static AppsFlyerLib getInstance() {
        return instance;
    }

    public void trackEvent(Context context, String eventName, Map<String, Object> eventValues) {
        trackedEvents.add(new Pair<>(eventName, eventValues));
    }

    public void setDeviceTrackingDisabled(boolean disabled) {
        deviceTrackingDisabled = disabled;
    }

    public List<Pair<String, Map<String, Object>>> getTrackedEvents() {
        return trackedEvents;
    }

    public boolean isDeviceTrackingDisabled() {
        return deviceTrackingDisabled;
    }
}
