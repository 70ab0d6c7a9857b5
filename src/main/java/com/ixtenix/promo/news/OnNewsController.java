package com.ixtenix.promo.news;

/**
 * Receives what the user does in the news pager.
 */
public interface OnNewsController {

    void onNewsClosed(boolean manualNews);

    void onNewsCreativeClicked(NewsInteraction interaction, NewsContext newsContext, NewsCreativeHandler handler);
}
