package com.ixtenix.promo.news.manual;

import com.ixtenix.promo.news.NewsEventReporter;

/**
 * Reports the manual news events (group "manual-news"), the news button's included.
 */
public class ManualNewsEventReporter extends NewsEventReporter {

    public ManualNewsEventReporter() {
        super("manual-news");
    }
}
