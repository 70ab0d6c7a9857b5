package com.ixtenix.gamewall.ui.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.widget.ProgressBar;

/** A spinner over the wall while an offer is being opened; the wall dismisses it. */
public class GWDialogSpinner extends Dialog {

    public GWDialogSpinner(Context context) {
        super(context);
        setCancelable(false);
        setContentView(new ProgressBar(context));
        getWindow().setBackgroundDrawable(new ColorDrawable(0));
    }
}
