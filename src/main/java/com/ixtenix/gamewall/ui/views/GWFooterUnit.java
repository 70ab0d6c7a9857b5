/*
 * An empty strip half the header height tall, coloured like the header.
 */
package com.ixtenix.gamewall.ui.views;

import android.content.Context;
import android.view.View;

import com.ixtenix.gamewall.R;

/** The strip that ends the wall's list. */
public class GWFooterUnit extends View {

    public GWFooterUnit(Context context) {
        super(context);
        // The header dimension in pixels is halved and truncated. For example, 45 becomes 22.
        setMinimumHeight((int) (context.getResources().getDimension(R.dimen.gw_header_height) / 2));
        setBackgroundColor(context.getResources().getColor(R.color.gw_header_color));
    }
}
