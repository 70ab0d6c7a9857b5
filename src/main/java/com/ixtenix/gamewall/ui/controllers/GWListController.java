/*
 * Turns wall items into views and routes taps on them. unitItems walks the view controller's item
 * list, keeps those the unit accepts and gives each a placed copy. createItemView builds an
 * icon-and-name cell tagged with its item, and the cell's tap goes to onItemClick. That method
 * reports events, then either opens a mini-game, starts a CP offer through the backend or hands
 * the item to GameWallManager.manager.onAdClick.
 */
package com.ixtenix.gamewall.ui.controllers;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixtenix.gamewall.GameWallManager;
import com.ixtenix.gamewall.R;
import com.ixtenix.gamewall.configuration.GWConfiguration;
import com.ixtenix.gamewall.configuration.IconConfiguration;
import com.ixtenix.gamewall.data.GWBaseData;
import com.ixtenix.gamewall.data.GWOfferData;
import com.ixtenix.gamewall.utils.BackendCommunication;
import com.ixtenix.gamewall.utils.CommonUtils;
import com.ixtenix.gamewall.utils.EventHelper;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

/**
 * Builds the item views of icon grids, lists and banners and opens what a tap on one asks for: a
 * mini-game, a CP offer (online, not installed) through the backend, anything else through
 * GameWallManager.onAdClick.
 */
public class GWListController {

    private final Context context;
    private final GWConfiguration gwConfiguration;
    private final BackendCommunication backendCommunication = new BackendCommunication();

    public GWListController(Context context, GWConfiguration gwConfiguration) {
        this.context = context;
        this.gwConfiguration = gwConfiguration;
    }

    /** The items an icon unit shows, placed at its row, one column each. */
    public List<GWBaseData> unitItems(IconConfiguration unit, GWViewController viewController) {
        List<GWBaseData> items = new ArrayList<>();
        for (GWBaseData item : viewController.buildGWListBaseData()) {
            if (unit.accepts(item)) {
                // The column is the count accepted so far, so columns run 0, 1, 2 with no gaps. If
                // the unit rejects the second of three items, the third still gets column 1.
                items.add(place(item, unit.getId(), unit.getTitle(), unit.getRowIdx(), items.size(), "icon"));
            }
        }
        return items;
    }

    /** A copy of the item placed in the unit, so that each view reports its own place. */
    public static GWBaseData place(GWBaseData shared, String unitId, String unitTitle, int row, int col, String unitType) {
        GWBaseData item = shared.copy();
        item.setUnitId(unitId);
        item.setUnitTitle(unitTitle);
        item.setRowIdx(row);
        item.setColIdx(col);
        item.setUnitTypeStr(unitType);
        return item;
    }

    public View createItemView(final GWBaseData item, final boolean moreScreen) {
        LinearLayout cell = new LinearLayout(context);
        cell.setOrientation(LinearLayout.VERTICAL);
        cell.setGravity(Gravity.CENTER_HORIZONTAL);
        cell.setPadding(8, 8, 8, 8);
        // getDimension returns pixels as a float, which is truncated here.
        int iconSize = (int) context.getResources().getDimension(R.dimen.gw_icon_size);
        ImageView icon = new ImageView(context);
        // The active mini-game gets one background colour and every other item another. An item
        // with a null app id never counts as active.
        icon.setBackgroundColor(item.getAppId() != null && item.getAppId().equals(gwConfiguration.getActiveMiniGame())
                ? 0xFFF59E0B : 0xFF93C5FD);
        // With no icon URL nothing is loaded, and the background colour stays as the icon.
        if (CommonUtils.hasText(item.getIconUrl())) {
            Picasso.with(context).load(item.getIconUrl()).into(icon);
        }
        cell.addView(icon, new LinearLayout.LayoutParams(iconSize, iconSize));
        TextView name = new TextView(context);
        name.setText(item.getName());
        name.setTextColor(context.getResources().getColor(R.color.gw_text_color));
        name.setGravity(Gravity.CENTER_HORIZONTAL);
        cell.addView(name);
        // The tag is what GWView reads when it collects impressions and removes uninstalled apps.
        cell.setTag(item);
        cell.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onItemClick(item, moreScreen);
            }
        });
        return cell;
    }

    public void onItemClick(GWBaseData item, boolean moreScreen) {
        if (moreScreen) {
            // Any tap on the "more" screen reports onHideExpand first, whichever branch follows.
            EventHelper.onHideExpand(item);
        }
        if (item.getType() == GWBaseData.ItemType.MINI_GAME) {
            EventHelper.onClick(item, moreScreen);
            GameWallManager.openMiniGame(item.getAppId());
        } else if (item.getType() == GWBaseData.ItemType.CP && !item.isInstalled() && CommonUtils.isOnline(context)) {
            EventHelper.onClick(item, moreScreen);
            CommonUtils.postStartPromoOffer((GWOfferData) item, context, backendCommunication);
            // The close event is reported right after the promo offer is started.
            EventHelper.onClose("CP");
        } else {
            // Every item reaching this branch must be a GWOfferData, or the cast throws
            // ClassCastException.
            GameWallManager.manager.onAdClick((GWOfferData) item, moreScreen);
        }
    }
}
