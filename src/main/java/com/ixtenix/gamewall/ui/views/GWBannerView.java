/*
 * Shows a full-width banner image for the first wall item whose app id equals the configured one.
 * The item is placed as a copy at the configured row, column 0, with unit type "banner". A tap
 * passes that placed copy to the list controller as a tap outside the "more" screen. When no item
 * matches, the constructor returns early, and isViewReady reports false.
 */
package com.ixtenix.gamewall.ui.views;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import com.ixtenix.gamewall.configuration.BannerConfiguration;
import com.ixtenix.gamewall.data.GWBaseData;
import com.ixtenix.gamewall.ui.controllers.GWListController;
import com.ixtenix.gamewall.utils.CommonUtils;
import com.squareup.picasso.Picasso;

import java.util.List;

/** A banner for the item its configuration names; not ready when that item is not on the wall. */
public class GWBannerView extends GWUnit {

    private static final float BANNER_ASPECT = 3.2f;
    private GWBaseData item;

    public GWBannerView(Context context, BannerConfiguration configuration, List<GWBaseData> items, final GWListController listController) {
        super(context);
        for (GWBaseData candidate : items) {
            // Items with a null app id are skipped, and the first match ends the search.
            if (candidate.getAppId() != null && candidate.getAppId().equals(configuration.getAppId())) {
                item = candidate;
                break;
            }
        }
        if (item == null) {
            // Returning here leaves the unit with no image, no item data and no click listener.
            return;
        }
        item = GWListController.place(item, configuration.getId(), configuration.getTitle(), configuration.getRowIdx(), 0, "banner");
        setItemData(item);

        ImageView banner = new ImageView(context);
        banner.setBackgroundColor(0xFF7C3AED);
        banner.setScaleType(ImageView.ScaleType.FIT_CENTER);
        if (CommonUtils.hasText(configuration.getImageUrl())) {
            Picasso.with(context).load(configuration.getImageUrl()).into(banner);
        }
        int width = context.getResources().getDisplayMetrics().widthPixels;
        // The height follows the screen width. For example, 1080 pixels divided by 3.2 gives
        // 337.5, truncated to 337.
        addView(banner, new LayoutParams(LayoutParams.MATCH_PARENT, (int) (width / BANNER_ASPECT)));
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The item field already holds the placed copy by the time any tap runs.
                listController.onItemClick(item, false);
            }
        });
    }

    public boolean isViewReady() {
        return item != null;
    }
}
