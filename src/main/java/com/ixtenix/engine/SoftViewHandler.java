package com.ixtenix.engine;

import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.ixtenix.funnetworks.analytics.bigquery.BigQueryEvent;
import com.ixtenix.funnetworks.util.Logger;

/**
 * Opens the soft views over the game in R.id.softViewPlaceholder, one at a time: -3 an HTML page
 * (eula, privacy policy, third-party notices) in a web view; -4, the external app offers, has
 * nothing to show in this build. While one is open the app is soft-paused (the engine paused);
 * back or checkAndCloseSoftView closes it, resumes the engine and tells it the dialog is gone.
 */
public class SoftViewHandler {
    private static final String TAG = SoftViewHandler.class.getSimpleName();
    private static final int SOFT_VIEW_HTML = -3;

    private final EngineHelper activity;
    private View openView;
    private int openViewId;

    public SoftViewHandler(EngineHelper activity) {
        this.activity = activity;
    }

    public Object checkAndOpenSoftView(int softViewId) {
        return checkAndOpenSoftView(softViewId, null);
    }

    /** Returns the opened view, or null when nothing was opened. */
    public Object checkAndOpenSoftView(int softViewId, String url) {
        if (openView != null || softViewId != SOFT_VIEW_HTML || url == null) {
            Logger.debug(TAG, "Soft view %s not opened", softViewId);
            return null;
        }
        ViewGroup placeholder = (ViewGroup) activity.findViewById(R.id.softViewPlaceholder);
        WebView webView = new WebView(activity);
        webView.setWebViewClient(new WebViewClient());
        webView.loadUrl(url);
        placeholder.addView(webView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        openView = webView;
        openViewId = softViewId;
        activity.pause();
        return webView;
    }

    public void checkAndCloseSoftView(int softViewId) {
        if (openView != null && openViewId == softViewId) {
            close();
        }
    }

    /** True when back closed the open soft view. */
    public boolean handleOnBackPressedEvent() {
        if (openView == null) {
            return false;
        }
        close();
        return true;
    }

    public boolean isAppSoftPaused() {
        return openView != null;
    }

    public void reportVGButtonImpression() {
        BigQueryEvent.Builder event = new BigQueryEvent.Builder("video-gallery", "button-impression");
        activity.getBqTracker().addEvent(event.build(activity));
    }

    private void close() {
        ((ViewGroup) openView.getParent()).removeView(openView);
        openView = null;
        activity.resume();
        EngineHelper.sendMessage("_NativeDialogCancelled", "");
    }
}
