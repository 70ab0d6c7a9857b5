/*
 * Turns ad steps and app lifecycle moments into BigQuery events. Ad events go to the tracker given
 * at construction, with the lowercase ad type as p1 and the provider as p2. Session events go to
 * the tracker handed to startSessionDevel, which is held until endSessionDevel. Restore detection
 * compares a preference flag with a marker file in the no-backup directory. Every event passes
 * through one helper that skips a null tracker and logs build failures instead of throwing.
 */
package com.ixtenix.ads.events;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.text.format.DateUtils;

import com.ixtenix.ads.interfaces.O7AdType;
import com.ixtenix.ads.interfaces.O7EventLogger;
import com.ixtenix.funnetworks.analytics.bigquery.BigQueryEvent;
import com.ixtenix.funnetworks.analytics.bigquery.BigQueryTracker;
import com.ixtenix.funnetworks.tracker.EventTracker;
import com.ixtenix.funnetworks.util.Logger;

import java.io.File;
import java.io.IOException;
import java.util.Locale;

/** Writes the ad events and the app's session and restore events as BigQuery events. */
public class DefaultEventLogger implements O7EventLogger, EventTracker {
    private static final String TAG = DefaultEventLogger.class.getSimpleName();
    /** Kept in the preferences, which a backup brings back, but not in the install marker. */
    private static final String KEY_APP_STARTED = "eventLoggerAppStarted";

    private final Context context;
    private final BigQueryTracker bqTracker;
    private boolean logPurchaseReceipt = true;
    private BigQueryTracker sessionTracker;
    private long sessionStart;

    public DefaultEventLogger(Context context, BigQueryTracker bqTracker) {
        this.context = context.getApplicationContext();
        this.bqTracker = bqTracker;
    }

    public void setLogPurchaseReceipt(boolean logPurchaseReceipt) {
        this.logPurchaseReceipt = logPurchaseReceipt;
    }

    /**
     * The install marker lives outside the backup; the preferences come back with one. Started
     * preferences without the marker mean the app data was restored onto this install.
     */
    public void checkAndLogRestoreEvent() {
        File marker = new File(context.getNoBackupFilesDir(), "installed");
        // A marker means this install has already run the check.
        if (marker.exists()) {
            return;
        }
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        // Fresh install: the flag is false and there is no marker, so both get written and no
        // event is sent. Restored data: the flag is true but the marker, not backed up, is absent,
        // so one restore event is sent and the new marker stops repeats.
        boolean restored = prefs.getBoolean(KEY_APP_STARTED, false);
        prefs.edit().putBoolean(KEY_APP_STARTED, true).apply();
        try {
            // If the file cannot be written, the check runs again next launch and, with the flag
            // now true, logs a restore.
            marker.createNewFile();
        } catch (IOException e) {
            Logger.debug(TAG, "Cannot write the install marker", e);
        }
        if (restored) {
            log(bqTracker, new BigQueryEvent.Builder("app", "restore"));
        }
    }

    public void startSessionDevel(BigQueryTracker tracker) {
        sessionTracker = tracker;
        // elapsedRealtime is monotonic, so changes to the wall clock do not alter the session
        // length.
        sessionStart = SystemClock.elapsedRealtime();
        log(tracker, new BigQueryEvent.Builder("session", "start"));
    }

    /** p3: the session's length in seconds. */
    public void endSessionDevel() {
        if (sessionTracker == null) {
            return;
        }
        BigQueryEvent.Builder builder = new BigQueryEvent.Builder("session", "end");
        // Example: start at 10 000 ms and end at 75 500 ms gives 65 500 / 1 000 = 65 seconds; the
        // division truncates.
        builder.setP3((SystemClock.elapsedRealtime() - sessionStart) / DateUtils.SECOND_IN_MILLIS);
        log(sessionTracker, builder);
        // Clearing the tracker makes a second end with no new start do nothing.
        sessionTracker = null;
    }

    @Override
    public void logAdEvent(O7AdType type, String action, String provider) {
        BigQueryEvent.Builder builder = new BigQueryEvent.Builder("ad", action);
        // Locale.US keeps the lowercase form the same on every device locale, so REWARDED becomes
        // "rewarded".
        builder.setP1(type.name().toLowerCase(Locale.US));
        builder.setP2(provider);
        log(bqTracker, builder);
    }

    private void log(BigQueryTracker tracker, BigQueryEvent.Builder builder) {
        if (tracker == null) {
            return;
        }
        try {
            tracker.addEvent(builder.build(context));
        } catch (Exception e) {
            Logger.debug(TAG, "Cannot build event", e);
        }
    }
}
