package com.ixtenix.promo.news.auto;

import com.ixtenix.promo.news.NewsContext;
import com.ixtenix.promo.news.NewsCreativeData;
import com.ixtenix.promo.news.NewsManager;
import com.ixtenix.promo.news.creative.image.PromoCreativeImageHandler;
import com.ixtenix.talkingfriends.event.EventBus;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.List;

/**
 * The auto news: shown by the engine once a session while ready; while its images load it fires
 * news pending (-24, true, then false). The context's data is the list of its creatives.
 */
public class AutoNewsManager extends NewsManager {

    private AutoNewsDataParser newsDataParser;
    private boolean shownInSession;

    public void setNewsDataParser(AutoNewsDataParser newsDataParser) {
        this.newsDataParser = newsDataParser;
    }

    @Override
    protected NewsContext parse(JSONObject news, List<PromoCreativeImageHandler> images) throws JSONException {
        List<NewsCreativeData> creatives = newsDataParser.parse(news);
        return creatives == null ? null : new NewsContext(creatives, createCreativeHandlers(creatives, images));
    }

    @Override
    protected void onNewsPending(boolean pending) {
        EventBus.getInstance().fireEvent(-24, pending);
    }

    @Override
    public boolean isNewsReady() {
        return !shownInSession && super.isNewsReady();
    }

    public void onNewSession() {
        shownInSession = false;
        EventBus.getInstance().fireEvent(-23);
    }

    void onNewsShown() {
        shownInSession = true;
    }
}
