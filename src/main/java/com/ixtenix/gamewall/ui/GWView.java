package com.ixtenix.gamewall.ui;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Rect;
import android.support.constraint.ConstraintLayout;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.ixtenix.gamewall.R;
import com.ixtenix.gamewall.data.GWAppData;
import com.ixtenix.gamewall.data.GWBaseData;
import com.ixtenix.gamewall.ui.views.GWNestedScrollView;

import java.util.ArrayList;
import java.util.List;

/**
 * The wall's root: the place for a video unit locked on top, the scrolling list of units and the
 * "more" screen over them.
 */
public class GWView extends ConstraintLayout {

    private final LinearLayout moreScreen;

    public GWView(Context context) {
        super(context);
        setBackgroundColor(Color.WHITE);

        LinearLayout videoPlace = new LinearLayout(context);
        videoPlace.setId(R.id.linear_gamewall_videoplace);
        videoPlace.setOrientation(LinearLayout.VERTICAL);
        LayoutParams videoParams = new LayoutParams(0, LayoutParams.WRAP_CONTENT);
        videoParams.topToTop = LayoutParams.PARENT_ID;
        addView(videoPlace, fillWidth(videoParams));

        GWNestedScrollView scrollView = new GWNestedScrollView(context);
        scrollView.setId(R.id.nestedscroll_gamewall_main);
        scrollView.setFillViewport(true);
        addView(scrollView, fillHeight(fillWidth(new LayoutParams(0, 0))));

        moreScreen = new LinearLayout(context);
        moreScreen.setId(R.id.constraint_gamewall_more);
        moreScreen.setOrientation(LinearLayout.VERTICAL);
        moreScreen.setBackgroundColor(Color.WHITE);
        moreScreen.setVisibility(GONE);
        addView(moreScreen, fillHeight(fillWidth(new LayoutParams(0, 0))));
    }

    private static LayoutParams fillWidth(LayoutParams params) {
        params.startToStart = LayoutParams.PARENT_ID;
        params.endToEnd = LayoutParams.PARENT_ID;
        return params;
    }

    private static LayoutParams fillHeight(LayoutParams params) {
        params.topToTop = LayoutParams.PARENT_ID;
        params.bottomToBottom = LayoutParams.PARENT_ID;
        return params;
    }

    /** Shows the given content as the "more" screen, over the header and the list. */
    public void showMoreScreen(View content) {
        moreScreen.removeAllViews();
        moreScreen.addView(content, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
        findViewById(R.id.constraint_gamewall_header).setVisibility(GONE);
        findViewById(R.id.nestedscroll_gamewall_main).setVisibility(GONE);
        moreScreen.setVisibility(VISIBLE);
    }

    /** The items whose views are on screen now: those of the "more" screen while it is open. */
    public List<GWBaseData> collectImpressions() {
        List<GWBaseData> items = new ArrayList<>();
        collect(this, items, new Rect());
        return items;
    }

    private static void collect(View view, List<GWBaseData> items, Rect rect) {
        if (!view.isShown()) {
            return;
        }
        if (view.getTag() instanceof GWBaseData && view.getGlobalVisibleRect(rect)) {
            items.add((GWBaseData) view.getTag());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), items, rect);
            }
        }
    }

    /** Removes the views of the given apps (no longer installed). */
    public void removeUninstalled(List<GWAppData> apps) {
        if (apps != null) {
            for (GWAppData app : apps) {
                removeViewsOf(this, app);
            }
        }
    }

    /** Each view shows its own copy of an item (placed in its unit), so the app is found by id. */
    private static void removeViewsOf(ViewGroup group, GWAppData app) {
        for (int i = group.getChildCount() - 1; i >= 0; i--) {
            View child = group.getChildAt(i);
            if (child.getTag() instanceof GWBaseData && ((GWBaseData) child.getTag()).getType() == app.getType()
                    && app.getAppId().equals(((GWBaseData) child.getTag()).getAppId())) {
                group.removeView(child);
            } else if (child instanceof ViewGroup) {
                removeViewsOf((ViewGroup) child, app);
            }
        }
    }
}
