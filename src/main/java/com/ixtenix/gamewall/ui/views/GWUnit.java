package com.ixtenix.gamewall.ui.views;

import android.content.Context;
import android.widget.LinearLayout;

import com.ixtenix.gamewall.data.GWBaseData;

/**
 * A unit of the wall's list. The item a view shows is its tag, which is how the wall finds the
 * items on screen (GWView.collectImpressions).
 */
public class GWUnit extends LinearLayout {

    public GWUnit(Context context) {
        super(context);
        setOrientation(VERTICAL);
    }

    public void setItemData(GWBaseData item) {
        setTag(item);
    }
}
