package com.ixtenix.promo.news;

import android.app.Dialog;
import android.view.View;

import com.ixtenix.engine.R;
import com.ixtenix.promo.news.ui.NewsPagerController;

/**
 * Shows news in the dialog it is given: show() marks it shown and calls showInternal(), hide()
 * marks it hidden and calls hideImpl(). Back closes the news through the pager in the dialog.
 */
public abstract class NewsSoftViewHelper {

    private Dialog dialog;
    private boolean shown;

    protected abstract void showInternal();

    protected abstract void hideImpl();

    public Dialog getDialog() {
        return dialog;
    }

    /** News still shown in an earlier dialog moves to the new one, and the earlier one closes. */
    public void setDialog(Dialog dialog) {
        if (shown) {
            this.dialog.dismiss();
        }
        this.dialog = dialog;
    }

    public void show() {
        shown = true;
        showInternal();
    }

    public void hide() {
        shown = false;
        hideImpl();
    }

    public boolean isShown() {
        return shown;
    }

    public boolean canShow() {
        return !shown;
    }

    public void onBackPressed() {
        View pager = dialog.findViewById(R.id.news_pager);
        if (pager != null && pager.getTag() instanceof NewsPagerController) {
            ((NewsPagerController) pager.getTag()).onBackPressed();
        }
    }
}
