/*
 * A ScrollView that reports when scrolling stops. Each scroll change cancels and re-posts one
 * delayed callback, so the listener hears state 0 only after 100 ms pass with no movement.
 */
package com.ixtenix.gamewall.ui.views;

import android.content.Context;
import android.widget.ScrollView;

/** The wall's scrolling list; tells its listener when scrolling has stopped (state 0). */
public class GWNestedScrollView extends ScrollView {

    public interface GWNestedScrollViewScrollStateListener {
        void onGWNestedScrollViewStateChanged(int scrollState);
    }

    private static final int SCROLL_STATE_IDLE = 0;
    private static final long STOP_DELAY_MS = 100;

    private GWNestedScrollViewScrollStateListener scrollListener;

    /**
     * One shared Runnable instance, so removeCallbacks can find and cancel the pending post.
     */
    private final Runnable scrollStopped = new Runnable() {
        @Override
        public void run() {
            // With no listener set, the idle callback does nothing.
            if (scrollListener != null) {
                scrollListener.onGWNestedScrollViewStateChanged(SCROLL_STATE_IDLE);
            }
        }
    };

    public GWNestedScrollView(Context context) {
        super(context);
    }

    public void setScrollListener(GWNestedScrollViewScrollStateListener scrollListener) {
        this.scrollListener = scrollListener;
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        // Cancelling first keeps at most one callback pending. During a fling with changes every
        // 16 ms, the callback keeps moving back and fires once, 100 ms after the last change.
        removeCallbacks(scrollStopped);
        postDelayed(scrollStopped, STOP_DELAY_MS);
    }
}
