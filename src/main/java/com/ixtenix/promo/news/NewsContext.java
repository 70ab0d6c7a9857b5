package com.ixtenix.promo.news;

import java.util.ArrayList;
import java.util.List;

/**
 * One set of news as parsed from the grid: its data and a handler for each of its creatives.
 */
public class NewsContext {

    private final Object data;
    private final List<NewsCreativeHandler> creativeHandlers;

    public NewsContext(Object data, List<NewsCreativeHandler> creativeHandlers) {
        this.data = data;
        this.creativeHandlers = creativeHandlers;
    }

    public Object getData() {
        return data;
    }

    /**
     * The creatives whose images are cached, in grid order: the pages of the pager.
     */
    public List<NewsCreativeHandler> getReadyCreativeHandlers() {
        List<NewsCreativeHandler> ready = new ArrayList<NewsCreativeHandler>();
        for (NewsCreativeHandler handler : creativeHandlers) {
            if (handler.isReady()) {
                ready.add(handler);
            }
        }
        return ready;
    }
}
