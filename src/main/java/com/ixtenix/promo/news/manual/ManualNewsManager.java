package com.ixtenix.promo.news.manual;

import com.ixtenix.funnetworks.util.Logger;
import com.ixtenix.promo.news.NewsContext;
import com.ixtenix.promo.news.NewsCreativeData;
import com.ixtenix.promo.news.NewsManager;
import com.ixtenix.promo.news.creative.image.PromoCreativeImageHandler;
import com.ixtenix.talkingfriends.event.EventBus;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The manual news: opened from the news button or on a placement. The context's data is a
 * ManualNewsData. When a set is loaded it fires manual news button ready (-26) with a ready
 * button handler, or null when there is no button.
 */
public class ManualNewsManager extends NewsManager {

    private static final String TAG = "ManualNewsManager";

    private ManualNewsDataParser newsDataParser;
    private Map<NewsCreativeData, ManualNewsButtonHandler> buttonHandlers = new LinkedHashMap<NewsCreativeData, ManualNewsButtonHandler>();

    public void setNewsDataParser(ManualNewsDataParser newsDataParser) {
        this.newsDataParser = newsDataParser;
    }

    @Override
    protected NewsContext parse(JSONObject news, List<PromoCreativeImageHandler> images) throws JSONException {
        buttonHandlers = new LinkedHashMap<NewsCreativeData, ManualNewsButtonHandler>();
        ManualNewsData data = newsDataParser.parse(news);
        if (data == null) {
            return null;
        }
        for (ManualNewsCreativeData creative : data.getCreatives()) {
            if (creative.getButtonImageUrl() != null) {
                buttonHandlers.put(creative, new ManualNewsButtonHandler(creative, image(creative.getButtonImageUrl(), images)));
            }
        }
        return new NewsContext(data, createCreativeHandlers(data.getCreatives(), images));
    }

    @Override
    protected void onNewsLoaded() {
        super.onNewsLoaded();
        ManualNewsButtonHandler ready = null;
        for (ManualNewsButtonHandler handler : buttonHandlers.values()) {
            if (handler.isReady()) {
                ready = handler;
                break;
            }
        }
        EventBus.getInstance().fireEvent(-26, ready);
    }

    ManualNewsButtonHandler getButtonHandler(NewsCreativeData creative) {
        return buttonHandlers.get(creative);
    }

    /**
     * The placements of the manual news as a JSON object of placement to ready state; null when
     * the grid has no manual news.
     */
    public String getPlacementsReadyStateString() {
        NewsContext newsContext = getCurrentNewsContext();
        if (newsContext == null) {
            return null;
        }
        JSONObject placements = new JSONObject();
        try {
            for (String placement : ((ManualNewsData) newsContext.getData()).getPlacements()) {
                placements.put(placement, isNewsReady());
            }
        } catch (JSONException e) {
            Logger.debug(TAG, "Failed to write placements", e);
        }
        return placements.toString();
    }
}
