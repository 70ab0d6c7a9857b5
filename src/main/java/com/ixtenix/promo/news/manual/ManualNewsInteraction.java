/*
 * Adds to the shared news interaction the manual-news specifics: the placement it was opened on, a
 * non-classic flag, and the ids of creatives this instance has shown in the pager. Impressions
 * record those ids, the recommendation uses them to prefer an unseen creative's ready button, and
 * the button events are reported with a zero value.
 */
package com.ixtenix.promo.news.manual;

import com.ixtenix.promo.news.NewsContext;
import com.ixtenix.promo.news.NewsCreativeHandler;
import com.ixtenix.promo.news.NewsInteraction;

import java.util.HashSet;
import java.util.Set;

/**
 * Interaction with the manual news and its button. The button recommended next is that of the
 * first ready creative not yet seen in the pager, else that of the first ready creative.
 */
public class ManualNewsInteraction extends NewsInteraction {

    private boolean nonClassicEnabled;
    private String placementId;
    /**
     * Ids are added on each impression and never removed, so they hold for the life of this
     * instance.
     */
    private final Set<String> seenCreatives = new HashSet<String>();

    public void setNewsManager(ManualNewsManager newsManager) {
        this.newsManager = newsManager;
    }

    @Override
    public ManualNewsManager getNewsManager() {
        return (ManualNewsManager) newsManager;
    }

    public void setNonClassicEnabled(boolean nonClassicEnabled) {
        this.nonClassicEnabled = nonClassicEnabled;
    }

    public boolean isNonClassicEnabled() {
        return nonClassicEnabled;
    }

    public void setPlacementId(String placementId) {
        this.placementId = placementId;
    }

    @Override
    protected String getPlacementId() {
        return placementId;
    }

    @Override
    public void impression(NewsCreativeHandler handler) {
        seenCreatives.add(handler.getCreativeData().getId());
        super.impression(handler);
    }

    public ManualNewsButtonHandler getRecommendedUpcomingButtonHandler(NewsContext newsContext) {
        ManualNewsButtonHandler first = null;
        for (NewsCreativeHandler page : newsContext.getReadyCreativeHandlers()) {
            ManualNewsButtonHandler button = getNewsManager().getButtonHandler(page.getCreativeData());
            // Creatives with no button image, or whose image is not cached yet, are never
            // recommended.
            if (button == null || !button.isReady()) {
                continue;
            }
            if (!seenCreatives.contains(page.getCreativeData().getId())) {
                return button;
            }
            // Remembered as fallback: e.g. pages A and B both seen and ready give A's button; if B
            // were unseen, B's.
            if (first == null) {
                first = button;
            }
        }
        // Null when no ready creative has a ready button.
        return first;
    }

    public void buttonTextureLoadFailed(NewsContext newsContext, ManualNewsButtonHandler handler) {
        report("button-texture-failed", handler.getCreativeData(), 0);
    }

    public void buttonShown(ManualNewsButtonHandler handler) {
        report("button-impression", handler.getCreativeData(), 0);
    }

    public void buttonClicked(ManualNewsButtonHandler handler) {
        report("button-click", handler.getCreativeData(), 0);
    }
}
