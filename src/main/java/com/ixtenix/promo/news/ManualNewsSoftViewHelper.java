package com.ixtenix.promo.news;

import android.app.Activity;

/**
 * Shows the manual news, from the classic button (show) or on a placement (showNonClassic).
 */
public abstract class ManualNewsSoftViewHelper extends NewsSoftViewHelper {

    protected boolean nonClassicEnabled;
    protected String placementId;

    /** Neither is kept: the helper works in the dialog given to setDialog(). */
    public ManualNewsSoftViewHelper(Activity activity, int viewId) {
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
