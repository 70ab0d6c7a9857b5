package com.ixtenix.promo.news;

import android.os.SystemClock;

/**
 * Reports when grid news data arrives and what was there at the app's moments (first scene,
 * resume, pause, new session); p3 is the time since init in milliseconds.
 */
public class GridDataEventReporter extends NewsEventReporter {

    private long initTime;

    public GridDataEventReporter() {
        super("promo-news");
    }

    public void init() {
        initTime = SystemClock.elapsedRealtime();
    }

    void onGridDataReady() {
        report("grid-ready");
    }

    public void onFirstSceneInit() {
        report("first-scene-init");
    }

    public void onAppResume() {
        report("app-resume");
    }

    public void onAppPause(boolean isFinishing) {
        report(isFinishing ? "app-exit" : "app-pause");
    }

    public void onNewSession() {
        report("new-session");
    }

    private void report(String action) {
        report(action, null, null, SystemClock.elapsedRealtime() - initTime);
    }
}
