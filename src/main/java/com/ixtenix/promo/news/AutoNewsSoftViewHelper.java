package com.ixtenix.promo.news;

import android.app.Activity;

/**
 * Shows the auto news.
 */
public abstract class AutoNewsSoftViewHelper extends NewsSoftViewHelper {

    /** Neither is kept: the helper works in the dialog given to setDialog(). */
    public AutoNewsSoftViewHelper(Activity activity, int viewId) {
    }
}
