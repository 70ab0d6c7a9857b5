/*
 * Keeps the "news" object of the grid JSON saved under "jsonResponse", reloading it from storage
 * on init and on every grid update. On an update it reports grid-ready, then pushes the fresh
 * object to every registered manager in registration order. Managers that register later read it
 * through getNewsData. Setting the event reporter links it back here, so its events carry the news
 * id.
 */
package com.ixtenix.promo.news;

import android.content.Context;

import com.ixtenix.funnetworks.util.Logger;
import com.ixtenix.funnetworks.util.Util;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Reads the news part ("news") of the saved grid and hands it to the news managers.
 */
public class NewsGridDataProxy {

    private static final String TAG = "NewsGridDataProxy";

    private Context context;
    private GridDataEventReporter gridDataEventReporter;
    private final List<NewsManager> newsManagers = new ArrayList<NewsManager>();
    private JSONObject newsData;

    public void setGridDataEventReporter(GridDataEventReporter gridDataEventReporter) {
        this.gridDataEventReporter = gridDataEventReporter;
        // The reporter must be set before onGridReady, which calls it without a check.
        gridDataEventReporter.setNewsGridDataProxy(this);
    }

    public void setContext(Context context) {
        this.context = context;
    }

    /**
     * Takes the grid saved by an earlier start; the managers read it when they init.
     */
    public void init() {
        // No manager is notified here; managers pull the data on their own init.
        load();
    }

    public void onGridReady() {
        // Loading happens before the report, so the grid-ready event already carries the new news
        // id.
        load();
        gridDataEventReporter.onGridDataReady();
        for (NewsManager newsManager : newsManagers) {
            // The object may be null, which managers treat as no news.
            newsManager.onNewsData(newsData);
        }
    }

    void addNewsManager(NewsManager newsManager) {
        newsManagers.add(newsManager);
    }

    JSONObject getNewsData() {
        return newsData;
    }

    String getNewsId() {
        // A news object without "id" gives null.
        return newsData == null ? null : newsData.optString("id", null);
    }

    private void load() {
        // Cleared first, so a missing grid, an unparsable one, or one without "news" leaves null
        // rather than the previous set.
        newsData = null;
        try {
            String grid = Util.retrieveData(context, "jsonResponse");
            if (grid != null) {
                // optJSONObject gives null when "news" is absent or is not an object.
                newsData = new JSONObject(grid).optJSONObject("news");
            }
        } catch (Exception e) {
            Logger.debug(TAG, "Failed to read the grid", e);
        }
    }
}
