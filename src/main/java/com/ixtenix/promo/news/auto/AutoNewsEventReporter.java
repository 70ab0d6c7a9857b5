package com.ixtenix.promo.news.auto;

import com.ixtenix.promo.news.NewsEventReporter;

/**
 * Reports the auto news events (group "auto-news").
 */
public class AutoNewsEventReporter extends NewsEventReporter {

    public AutoNewsEventReporter() {
        super("auto-news");
    }
}
