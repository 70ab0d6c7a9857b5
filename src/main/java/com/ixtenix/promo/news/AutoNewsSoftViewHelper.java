package com.ixtenix.promo.news;

import android.app.Activity;

/**
 * Shows the auto news.
 */
public abstract class AutoNewsSoftViewHelper extends NewsSoftViewHelper {

    public AutoNewsSoftViewHelper(Activity activity, int viewId) {
        super(activity, viewId);
    }
}
