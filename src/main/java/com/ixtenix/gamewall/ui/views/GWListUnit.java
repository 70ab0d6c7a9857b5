/*
 * Lists every item of an icon unit on the "more" screen. Items come once from the list controller,
 * and each is built as a more-screen view. A header holds the title and a close button that hides
 * the "more" screen and reports a close event. The scroll offset is saved under the unit's id on
 * each scroll-state change and put back by restoreScrollOffset. The whole GWView's visible items
 * are tracked 300 ms after construction and again on each scroll-state change.
 */
package com.ixtenix.gamewall.ui.views;

import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.ixtenix.gamewall.R;
import com.ixtenix.gamewall.configuration.GWConfiguration;
import com.ixtenix.gamewall.configuration.IconConfiguration;
import com.ixtenix.gamewall.data.GWBaseData;
import com.ixtenix.gamewall.ui.GWView;
import com.ixtenix.gamewall.ui.controllers.GWListController;
import com.ixtenix.gamewall.ui.controllers.GWViewController;
import com.ixtenix.gamewall.utils.CommonUtils;
import com.ixtenix.gamewall.utils.EventHelper;

import java.util.List;

/**
 * All items of an icon unit in a scrolling list (the "more" screen), with a close button; keeps
 * its scroll offset under the unit's id and reports the items on screen when scrolling stops.
 */
public class GWListUnit extends GWUnit {

    /** The items the list shows. */
    public static class ItemAdapter {
        /**
         * This is the list unitItems returned, holding placed copies with their columns set.
         */
        final List<GWBaseData> items;

        ItemAdapter(List<GWBaseData> items) {
            this.items = items;
        }

        public int getItemCount() {
            return items.size();
        }
    }

    public final ItemAdapter gwListItemAdapter;
    private final GWNestedScrollView scrollView;
    private final IconConfiguration configuration;

    public GWListUnit(final Context context, final IconConfiguration configuration, final GWViewController viewController,
                      GWListController listController, GWConfiguration gwConfiguration, final GWView gwView) {
        super(context);
        this.configuration = configuration;
        // Items are read once here, so later changes to the wall's data do not reach this list.
        gwListItemAdapter = new ItemAdapter(listController.unitItems(configuration, viewController));

        LinearLayout header = new LinearLayout(context);
        // Weight 1 with zero width lets the title take the remaining room and pushes the close
        // button to the end.
        header.addView(GWListUnitGrid.titleView(context, configuration.getTitle()), new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
        Button close = new Button(context);
        close.setText(R.string.gw_close);
        close.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                viewController.hideMoreScreen();
                EventHelper.onHideExpand(configuration, "close");
            }
        });
        header.addView(close);
        addView(header);

        LinearLayout list = new LinearLayout(context);
        list.setOrientation(VERTICAL);
        for (GWBaseData item : gwListItemAdapter.items) {
            // Passing true makes each tap report onHideExpand and count as a click on the "more"
            // screen.
            list.addView(listController.createItemView(item, true));
        }
        scrollView = new GWNestedScrollView(context);
        scrollView.addView(list);
        // the items on screen are reported as seen on the more screen once it is laid out, and again
        // when scrolling stops
        final Runnable trackImpressions = new Runnable() {
            @Override
            public void run() {
                viewController.trackImpressions(gwView.collectImpressions(), true);
            }
        };
        scrollView.setScrollListener(new GWNestedScrollView.GWNestedScrollViewScrollStateListener() {
            @Override
            public void onGWNestedScrollViewStateChanged(int scrollState) {
                // The offset is saved under the unit id, so a later unit with the same id restores
                // it.
                CommonUtils.setListScrollOffset(context, configuration.getId(), scrollView.getScrollY());
                trackImpressions.run();
            }
        });
        // Zero height with weight 1 lets the scroll view fill the space left under the header.
        addView(scrollView, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1f));
        // collectImpressions skips views that are not shown or have no visible rect, so it only
        // finds items once the views are attached and laid out.
        postDelayed(trackImpressions, 300);
    }

    public void restoreScrollOffset() {
        // Posting defers the scroll until the list has been laid out. Before that, the scroll view
        // has no content height to scroll into.
        scrollView.post(new Runnable() {
            @Override
            public void run() {
                scrollView.scrollTo(0, CommonUtils.getListScrollOffset(getContext(), configuration.getId()));
            }
        });
    }
}
