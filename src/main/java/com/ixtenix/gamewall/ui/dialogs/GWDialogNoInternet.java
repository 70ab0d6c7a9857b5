/*
 * Builds its layout in code: a padded vertical column with the no-internet message and an OK
 * button that dismisses the dialog. The dialog keeps the default Dialog cancel behaviour, so back
 * also closes it.
 */
package com.ixtenix.gamewall.ui.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixtenix.gamewall.R;

/** Tells the user that the offer needs a connection; OK closes it. */
public class GWDialogNoInternet extends Dialog {

    public GWDialogNoInternet(Context context) {
        super(context);
        LinearLayout content = new LinearLayout(context);
        content.setOrientation(LinearLayout.VERTICAL);
        // Padding values are raw pixels, not density-independent units.
        content.setPadding(32, 32, 32, 32);
        TextView message = new TextView(context);
        message.setText(R.string.gw_no_internet);
        content.addView(message);
        Button ok = new Button(context);
        ok.setText(R.string.gw_ok);
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // dismiss closes the dialog without any further callback from this class.
                dismiss();
            }
        });
        content.addView(ok);
        setContentView(content);
    }
}
