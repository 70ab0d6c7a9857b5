package com.ixtenix.promo.news.auto;

import com.ixtenix.promo.news.NewsCreativeHandler;
import com.ixtenix.promo.news.NewsInteraction;

/**
 * Interaction with the auto news; once shown, they are not ready again until a new session.
 */
public class AutoNewsInteraction extends NewsInteraction {

    public void setNewsManager(AutoNewsManager newsManager) {
        this.newsManager = newsManager;
    }

    @Override
    public void impression(NewsCreativeHandler handler) {
        ((AutoNewsManager) newsManager).onNewsShown();
        super.impression(handler);
    }
}
