/*
 * Builds one vertical unit of the wall. It shows a title, then rows of item views, `columns` to a
 * row, capped at the configured maximum. A "more" button follows only when the controller returned
 * more items than that cap. The items are fetched once, at construction. The button's listener
 * climbs the view tree to the enclosing GWView and hands it a GWListUnit built from the same
 * configuration and controllers. It then records on the view controller which configuration is
 * open, and reports the expansion.
 */
package com.ixtenix.gamewall.ui.views;

import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixtenix.gamewall.R;
import com.ixtenix.gamewall.configuration.GWConfiguration;
import com.ixtenix.gamewall.configuration.IconConfiguration;
import com.ixtenix.gamewall.data.GWBaseData;
import com.ixtenix.gamewall.ui.GWView;
import com.ixtenix.gamewall.ui.controllers.GWListController;
import com.ixtenix.gamewall.ui.controllers.GWViewController;
import com.ixtenix.gamewall.utils.EventHelper;

import java.util.List;

/**
 * An icon unit in the wall's list: its title and a grid of its first items; "more" opens all of
 * them in a GWListUnit on the "more" screen.
 */
public class GWListUnitGrid extends GWUnit {

    public GWListUnitGrid(final Context context, final IconConfiguration configuration, final GWListController listController,
                          final GWViewController viewController, final GWConfiguration gwConfiguration) {
        super(context);
        final List<GWBaseData> items = listController.unitItems(configuration, viewController);
        addView(titleView(context, configuration.getTitle()));

        LinearLayout row = null;
        // The loop ends at whichever is smaller, the item count or the maximum. For example, with
        // 7 items, a maximum of 6 and 3 columns, it builds rows for i 0..2 and 3..5, leaves item 6
        // out, and the button below appears.
        for (int i = 0; i < items.size() && i < configuration.getMaxItems(); i++) {
            // A row starts at every multiple of columns, and i starts at 0, so row is always
            // created before the first addView on it.
            if (i % configuration.getColumns() == 0) {
                row = new LinearLayout(context);
                addView(row);
            }
            // Width 0 with weight 1 splits a row evenly among its children. A short last row
            // therefore stretches its items: 2 items in a 3-column grid each take half the width.
            row.addView(listController.createItemView(items.get(i), false),
                    new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
        }

        // The test is strictly greater, so exactly getMaxItems() items are all shown and no button
        // is added.
        if (items.size() > configuration.getMaxItems()) {
            Button more = new Button(context);
            more.setText(R.string.gw_more);
            more.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // the wall this grid is in: an earlier, hidden wall may still sit in the same window
                    View wall = GWListUnitGrid.this;
                    // The grid must sit under a GWView when clicked. Any view in between is
                    // skipped, so the wall found is the nearest GWView ancestor of this grid.
                    while (!(wall instanceof GWView)) {
                        wall = (View) wall.getParent();
                    }
                    GWView gwView = (GWView) wall;
                    gwView.showMoreScreen(new GWListUnit(context, configuration, viewController, listController, gwConfiguration, gwView));
                    // These flags are set after showMoreScreen, so they describe the screen that
                    // is already showing.
                    viewController.setCurrentMoreConfiguration(configuration);
                    viewController.setMoreScreenOpened(true);
                    EventHelper.onExpand(configuration, items);
                }
            });
            addView(more);
        }
    }

    /**
     * Text size 18 uses TextView's default unit, scaled pixels, while the padding values are raw
     * pixels and do not scale with density.
     */
    static TextView titleView(Context context, String title) {
        TextView titleView = new TextView(context);
        titleView.setText(title);
        titleView.setTextSize(18);
        titleView.setPadding(16, 16, 16, 8);
        titleView.setTextColor(context.getResources().getColor(R.color.gw_text_color));
        return titleView;
    }
}
