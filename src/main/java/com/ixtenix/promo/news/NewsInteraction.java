/*
 * Base for the news UI's callbacks. Each user action becomes one event through the reporter,
 * tagged with the placement from getPlacementId, which is null unless a subclass overrides it. A
 * click also opens the creative's click URL in an ACTION_VIEW intent. The reporter must be set
 * before any callback.
 */
package com.ixtenix.promo.news;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;

import com.ixtenix.funnetworks.util.Logger;

/**
 * What the user does with the news: impressions, clicks (which open the creative's offer) and
 * closes, each reported as an event.
 */
public abstract class NewsInteraction {

    private static final String TAG = "NewsInteraction";

    /**
     * There is no setter here, so subclasses assign the manager.
     */
    protected NewsManager newsManager;
    private NewsEventReporter newsEventReporter;

    public void setNewsEventReporter(NewsEventReporter newsEventReporter) {
        this.newsEventReporter = newsEventReporter;
    }

    public NewsManager getNewsManager() {
        return newsManager;
    }

    protected String getPlacementId() {
        return null;
    }

    public void impression(NewsCreativeHandler handler) {
        // Impressions and clicks carry 0 in p3. Closes carry how long the news was shown, in
        // milliseconds.
        report("impression", handler.getCreativeData(), 0);
    }

    public void closed(NewsCreativeHandler handler, long shownMillis) {
        report("close", handler.getCreativeData(), shownMillis);
    }

    public void clicked(NewsContext newsContext, NewsCreativeHandler handler, Activity activity) {
        // The click is reported before anything opens, so it counts even when no app handles the
        // URL.
        report("click", handler.getCreativeData(), 0);
        String url = handler.getCreativeData().getClickUrl();
        if (url != null) {
            try {
                activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
            } catch (ActivityNotFoundException e) {
                // Only the missing-handler case is caught; other exceptions from startActivity
                // propagate.
                Logger.debug(TAG, "No activity for " + url, e);
            }
        }
    }

    protected void report(String action, NewsCreativeData creative, long value) {
        // getPlacementId is read on each report, so an override's current value is what gets
        // recorded.
        newsEventReporter.report(action, creative, getPlacementId(), value);
    }
}
