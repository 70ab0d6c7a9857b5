/*
 * Builds one BigQuery event per report, under the group set at construction. It fills p1 from the
 * proxy's current news id, p2 from the creative, p3 with the value and p5 with the placement, then
 * hands the event to the tracker. The proxy must be set before the first report, because it is
 * read outside the try. Failures while building or adding the event are logged and dropped.
 */
package com.ixtenix.promo.news;

import android.content.Context;

import com.ixtenix.funnetworks.analytics.bigquery.BigQueryEvent;
import com.ixtenix.funnetworks.analytics.bigquery.BigQueryTracker;
import com.ixtenix.funnetworks.util.Logger;

/**
 * Adds the news library's BigQuery events: p1 is the grid's news id, p2 the creative, p3 a count
 * or a time in milliseconds, p5 the placement.
 */
public class NewsEventReporter {

    private static final String TAG = "NewsEventReporter";

    /**
     * The event group, fixed per subclass through the constructor.
     */
    private final String group;

    protected Context context;
    protected NewsGridDataProxy newsGridDataProxy;
    protected BigQueryTracker bigQueryTracker;

    protected NewsEventReporter(String group) {
        this.group = group;
    }

    public void setContext(Context context) {
        this.context = context;
    }

    public void setNewsGridDataProxy(NewsGridDataProxy newsGridDataProxy) {
        this.newsGridDataProxy = newsGridDataProxy;
    }

    public void setBigQueryTracker(BigQueryTracker bigQueryTracker) {
        this.bigQueryTracker = bigQueryTracker;
    }

    public void report(String action, NewsCreativeData creative, String placementId, long value) {
        BigQueryEvent.Builder builder = new BigQueryEvent.Builder(group, action);
        // The id is read at report time, so events after a grid update carry the new id. It is
        // null when there is no news data.
        builder.setP1(newsGridDataProxy.getNewsId());
        // A report without a creative leaves p2 null.
        builder.setP2(creative == null ? null : creative.getId());
        builder.setP3(value);
        builder.setP5(placementId);
        // Only building and adding the event are guarded here.
        try {
            bigQueryTracker.addEvent(builder.build(context));
        } catch (Exception e) {
            Logger.debug(TAG, "Failed to report " + group + " " + action, e);
        }
    }
}
