// Stand-in for the Bee7 SDK (com.bee7: game wall and ads service, not rebuilt); see the class comment.
package com.bee7.gamewall.views;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bee7.gamewall.interfaces.GamewallHeaderCallbackInterface;

/**
 * Stand-in for the Bee7 SDK's game wall header: a plain bar with a title and a close button that
 * tells the wall through its callback.
 */
public class CustomGameWallHeader extends LinearLayout {

    public CustomGameWallHeader(Context context, final GamewallHeaderCallbackInterface callback) {
        super(context);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        setBackgroundColor(Color.rgb(20, 60, 120));

        TextView title = new TextView(context);
        title.setText("Games");
        title.setTextColor(Color.WHITE);
        addView(title, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));

        Button close = new Button(context);
        close.setText("Close");
        close.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                callback.onClose();
            }
        });
        addView(close);
    }
}
