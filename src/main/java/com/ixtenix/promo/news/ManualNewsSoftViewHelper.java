package com.ixtenix.promo.news;

import android.app.Activity;

/**
 * Shows the manual news, from the classic button (show) or on a placement (showNonClassic).
 */
public abstract class ManualNewsSoftViewHelper extends NewsSoftViewHelper {

    protected boolean nonClassicEnabled;
    protected String placementId;

    public ManualNewsSoftViewHelper(Activity activity, int viewId) {
        super(activity, viewId);
    }

    @Override
    public void show() {
        nonClassicEnabled = false;
        placementId = null;
        super.show();
    }

    public void showNonClassic(String placementId) {
        nonClassicEnabled = true;
        this.placementId = placementId;
        super.show();
    }
}
