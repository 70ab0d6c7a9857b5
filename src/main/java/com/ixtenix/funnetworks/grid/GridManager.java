/*
 * Downloads the grid JSON on a background thread and saves the body under two keys. Then, on the
 * main thread, it records how long after start the grid arrived, logs an event and calls whichever
 * callbacks are set. The checking and lastCheck fields are set in gridCheck and cleared on the
 * main thread; they keep one download in flight and throttle unforced checks. getGridPart serves
 * readers from the saved copy, so it reflects the last successful download.
 */
package com.ixtenix.funnetworks.grid;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.os.SystemClock;
import android.text.TextUtils;

import com.ixtenix.funnetworks.FunNetworks;
import com.ixtenix.funnetworks.agegate.AgeGateInfo;
import com.ixtenix.funnetworks.analytics.bigquery.BigQueryEvent;
import com.ixtenix.funnetworks.analytics.bigquery.BigQueryTracker;
import com.ixtenix.funnetworks.util.CountryManager;
import com.ixtenix.funnetworks.util.Logger;
import com.ixtenix.funnetworks.util.MyHttpResponse;
import com.ixtenix.funnetworks.util.RESTClient;
import com.ixtenix.funnetworks.util.Util;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.util.Collections;

/**
 * Fetches the grid (remote configuration) from the backend, keeps it, and hands it to its readers
 * through the callbacks, on the main thread.
 */
public class GridManager {
    private static final String TAG = GridManager.class.getSimpleName();
    private static final String GRID_KEY = "jsonResponse";
    /**
     * Gets the same body as GRID_KEY on every download; nothing in this class reads it back.
     */
    private static final String ENGINE_GRID_KEY = "jsonResponseUnity";
    private static final String PREFS = "grid";
    private static final String PREF_GTS = "gts";
    private static final int TIMEOUT_MS = 30000;
    /** An unforced check within this time of the last one downloads nothing. */
    private static final long RECHECK_INTERVAL_MS = 5 * 60 * 1000;

    /**
     * Static, so all instances share it. When it is null, the "grid downloaded" event is skipped.
     */
    private static BigQueryTracker bigQueryTracker;

    private final Activity activity;
    private final long startupTime;
    private final AgeGateInfo ageGateInfo;
    private AdProvidersCallback adProvidersCallback;
    private OnGridDownloadedCallback onGridDownloadedCallback;
    private OnGridReadyCallback onGridReadyCallback;
    private OnGridErrorCallback onGridErrorCallback;
    private OnVideoGalleryReadyCallback onVideoGalleryReadyCallback;
    /**
     * True from the start of a download until its success or error is handled on the main thread.
     * While it is true, every gridCheck returns, even a forced one.
     */
    private boolean checking;
    /**
     * elapsedRealtime at the last started download. 0 means none has started yet, which exempts
     * the first check from the interval.
     */
    private long lastCheck;

    public interface AdProvidersCallback {
        void setupAdProviders(String adProviderPriority, boolean shouldReset);
    }

    public interface OnGridDownloadedCallback {
        void loadingStarted();

        void onGridDownloaded(boolean newGrid, boolean hasNotification);
    }

    public interface OnGridReadyCallback {
        void onGridReady();
    }

    public interface OnGridErrorCallback {
        void onGridError(String exceptionMessage);
    }

    public interface OnVideoGalleryReadyCallback {
        void onVideoGalleryReady();
    }

    /**
     * @param startupTime the app's start (SystemClock.elapsedRealtime), from which the grid's
     *                    arrival time is measured
     */
    public GridManager(Activity activity, int mode, long startupTime) {
        this.activity = activity;
        this.startupTime = startupTime;
        this.ageGateInfo = new AgeGateInfo(activity);
    }

    public static void setBigQueryTracker(BigQueryTracker tracker) {
        bigQueryTracker = tracker;
    }

    public AgeGateInfo getAgeGateInfo() {
        return ageGateInfo;
    }

    public void setAdProvidersCallback(AdProvidersCallback callback) {
        adProvidersCallback = callback;
    }

    public void setOnGridDownloadedCallback(OnGridDownloadedCallback callback) {
        onGridDownloadedCallback = callback;
    }

    public void setOnGridReadyCallback(OnGridReadyCallback callback) {
        onGridReadyCallback = callback;
    }

    public void setOnGridErrorCallback(OnGridErrorCallback callback) {
        onGridErrorCallback = callback;
    }

    public void setOnVideoGalleryReadyCallback(OnVideoGalleryReadyCallback callback) {
        onVideoGalleryReadyCallback = callback;
    }

    /** Milliseconds from the app's start to the last grid download (of this or an earlier run). */
    public static long getGts(Context context) {
        // 0 when no download has been recorded.
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getLong(PREF_GTS, 0);
    }

    /** A reader's part of the saved grid; empty when no grid was downloaded yet or it has no such part. */
    public static JSONObject getGridPart(Context context, String name) {
        try {
            String grid = Util.retrieveData(context, GRID_KEY);
            // A missing saved grid, or a part that is absent or not an object, gives an empty
            // object. A read or parse failure does the same, so readers never get null and can
            // rely on opt* defaults.
            JSONObject part = grid == null ? null : new JSONObject(grid).optJSONObject(name);
            return part == null ? new JSONObject() : part;
        } catch (IOException | JSONException e) {
            return new JSONObject();
        }
    }

    /**
     * Downloads the grid unless one is being fetched or, when not forced, was fetched a short while
     * ago. force: the country override changed or a push notification came.
     */
    public void gridCheck(final boolean force) {
        long now = SystemClock.elapsedRealtime();
        // Example: lastCheck 1000 and now 200000 gives 199000 < 300000, so an unforced call
        // returns, while a forced one goes on unless a download is still running.
        if (checking || (!force && lastCheck != 0 && now - lastCheck < RECHECK_INTERVAL_MS)) {
            return;
        }
        // Set before the thread starts, so a second call during the download returns early.
        checking = true;
        // Set at the start rather than on success, so a failed download still counts against the
        // interval for unforced checks.
        lastCheck = now;
        if (onGridDownloadedCallback != null) {
            onGridDownloadedCallback.loadingStarted();
        }
        final Context context = activity.getApplicationContext();
        // The query carries the uid, the country (the override when set, else the device's
        // country) and the app version. appendQueryParameter encodes each value.
        final String url = Uri.parse(FunNetworks.getGridURLPrefix()).buildUpon()
                .appendQueryParameter("uid", Util.getUID(context))
                .appendQueryParameter("cc", CountryManager.getCountryCode(context))
                .appendQueryParameter("appVersion", FunNetworks.getVersion())
                .build().toString();
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    StringBuilder body = new StringBuilder();
                    MyHttpResponse response = RESTClient.getResponse(url, null, RESTClient.RequestType.GET,
                            FunNetworks.getUserAgent(), body, TIMEOUT_MS, Collections.<String, String>emptyMap());
                    response.closeConnection();
                    // A non-200 status becomes an IOException, so it takes the error path: nothing
                    // is saved and onGridError is called.
                    if (response.getResponseCode() != HttpURLConnection.HTTP_OK) {
                        throw new IOException("HTTP " + response.getResponseCode() + " " + response.getResponseMessage());
                    }
                    String grid = body.toString();
                    // The body is parsed before it is saved, so a body that is not JSON throws and
                    // is never stored, and the previous grid stays.
                    final JSONObject json = new JSONObject(grid);
                    // Compares the raw text with the saved copy, so any textual difference counts
                    // as new. When nothing is saved yet, equals(null) is false, so the first
                    // download is new.
                    final boolean newGrid = !grid.equals(Util.retrieveData(context, GRID_KEY));
                    Util.saveData(context, GRID_KEY, grid);
                    Util.saveData(context, ENGINE_GRID_KEY, grid);
                    Util.postOnMainThread(new Runnable() {
                        @Override
                        public void run() {
                            onDownloaded(context, json, newGrid, force);
                        }
                    });
                } catch (final Exception e) {
                    Logger.error(TAG, "Grid download failed", e);
                    Util.postOnMainThread(new Runnable() {
                        @Override
                        public void run() {
                            // Without this, every later gridCheck would return early.
                            checking = false;
                            if (onGridErrorCallback != null) {
                                onGridErrorCallback.onGridError(e.getMessage());
                            }
                        }
                    });
                }
            }
        }).start();
    }

    /**
     * hasNotification receives gridCheck's force flag, so a forced check is reported to
     * onGridDownloaded as having a notification.
     */
    private void onDownloaded(Context context, JSONObject grid, boolean newGrid, boolean hasNotification) {
        checking = false;
        // Example: a start at 10000 and an arrival at 12500 give 2500 ms, which is saved so getGts
        // can answer later.
        long gts = SystemClock.elapsedRealtime() - startupTime;
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().putLong(PREF_GTS, gts).commit();
        if (bigQueryTracker != null) {
            BigQueryEvent.Builder event = new BigQueryEvent.Builder("grid", "downloaded");
            event.setElapsedTime(gts);
            bigQueryTracker.addEvent(event.build(context));
        }
        // The ad providers are set up first, with a reset when the grid text changed; then the
        // downloaded, ready and video gallery callbacks follow in that order.
        if (adProvidersCallback != null) {
            // optString gives "" when the grid has no priority entry.
            adProvidersCallback.setupAdProviders(grid.optString("adProviderPriority"), newGrid);
        }
        if (onGridDownloadedCallback != null) {
            onGridDownloadedCallback.onGridDownloaded(newGrid, hasNotification);
        }
        if (onGridReadyCallback != null) {
            onGridReadyCallback.onGridReady();
        }
        if (onVideoGalleryReadyCallback != null) {
            onVideoGalleryReadyCallback.onVideoGalleryReady();
        }
    }

    /** The hashed device id the grid and events know the device by; empty without a device id. */
    public static String getUdidHash(Context context) {
        String udid = Util.getUDID(context);
        // An empty or null device id returns "" without hashing.
        return TextUtils.isEmpty(udid) ? "" : Util.SHA1(udid);
    }
}
