package com.ixtenix.promo.news;

import android.content.Context;

import com.ixtenix.funnetworks.util.Logger;
import com.ixtenix.promo.news.creative.image.PromoCreativeImageHandler;
import com.ixtenix.promo.news.creative.image.PromoCreativeImageHandlerPool;
import com.ixtenix.talkingfriends.event.EventBus;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Turns the grid's news part into a news context and gets its images cached. When a set is loaded,
 * or the grid has none, it fires news ready (-23).
 */
public abstract class NewsManager {

    private static final String TAG = "NewsManager";

    protected Context context;
    protected NewsGridDataProxy newsGridDataProxy;
    protected PromoCreativeImageHandlerPool imageHandlerPool;
    private NewsEventReporter newsEventReporter;

    private NewsContext currentNewsContext;
    private boolean loaded;
    private int pendingImages;

    public void setContext(Context context) {
        this.context = context;
    }

    public void setNewsGridDataProxy(NewsGridDataProxy newsGridDataProxy) {
        this.newsGridDataProxy = newsGridDataProxy;
    }

    public void setImageHandlerPool(PromoCreativeImageHandlerPool imageHandlerPool) {
        this.imageHandlerPool = imageHandlerPool;
    }

    public void setNewsEventReporter(NewsEventReporter newsEventReporter) {
        this.newsEventReporter = newsEventReporter;
    }

    /**
     * Registers with the proxy and takes the news data it already holds.
     */
    public void init() {
        newsGridDataProxy.addNewsManager(this);
        onNewsData(newsGridDataProxy.getNewsData());
    }

    public boolean isNewsReady() {
        return loaded && !currentNewsContext.getReadyCreativeHandlers().isEmpty();
    }

    public NewsContext getCurrentNewsContext() {
        return currentNewsContext;
    }

    /**
     * Parses this manager's part of the news data (null when the grid has none) and collects every
     * image the set needs into images; returns null when there is nothing to show.
     */
    protected abstract NewsContext parse(JSONObject news, List<PromoCreativeImageHandler> images) throws JSONException;

    void onNewsData(JSONObject news) {
        NewsContext newsContext = null;
        List<PromoCreativeImageHandler> images = new ArrayList<PromoCreativeImageHandler>();
        if (news != null) {
            try {
                newsContext = parse(news, images);
            } catch (JSONException e) {
                Logger.debug(TAG, "Failed to parse news", e);
            }
        }
        currentNewsContext = newsContext;
        loaded = false;
        if (newsContext == null || images.isEmpty()) {
            if (pendingImages > 0) {
                // The set still loading is gone.
                pendingImages = 0;
                onNewsPending(false);
            }
            onNewsLoaded();
            return;
        }
        pendingImages = images.size();
        onNewsPending(true);
        final NewsContext loading = newsContext;
        for (PromoCreativeImageHandler image : images) {
            image.load(new Runnable() {
                @Override
                public void run() {
                    // Loads of a set that newer grid data has replaced are ignored.
                    if (loading == currentNewsContext && --pendingImages == 0) {
                        onNewsPending(false);
                        onNewsLoaded();
                    }
                }
            });
        }
    }

    /**
     * Called when the images of a set start loading (true) and when they are all done (false).
     */
    protected void onNewsPending(boolean pending) {
    }

    protected void onNewsLoaded() {
        loaded = currentNewsContext != null;
        if (loaded) {
            newsEventReporter.report("ready", null, null, currentNewsContext.getReadyCreativeHandlers().size());
        }
        EventBus.getInstance().fireEvent(-23);
    }

    protected PromoCreativeImageHandler image(String url, List<PromoCreativeImageHandler> images) {
        PromoCreativeImageHandler image = imageHandlerPool.getHandler(context, url);
        images.add(image);
        return image;
    }

    protected List<NewsCreativeHandler> createCreativeHandlers(List<? extends NewsCreativeData> creatives,
            List<PromoCreativeImageHandler> images) {
        List<NewsCreativeHandler> handlers = new ArrayList<NewsCreativeHandler>();
        for (NewsCreativeData creative : creatives) {
            handlers.add(new NewsCreativeHandler(creative, image(creative.getImageUrl(), images)));
        }
        return handlers;
    }
}
