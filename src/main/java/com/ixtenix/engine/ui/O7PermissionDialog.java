/*
 * Shows an alert with the microphone explanation and two buttons. "Try again" hands the actual
 * permission request to the registered callback, and cancel only closes the alert. When the
 * activity is an EngineHelper, the engine is paused just before the alert shows and resumed when
 * it is dismissed, each behind a flag that defaults to true. The pause flag is read at show time
 * and the resume flag only when the alert closes.
 */
package com.ixtenix.engine.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

import com.ixtenix.engine.EngineHelper;
import com.ixtenix.engine.R;

/**
 * Explains a permission the user refused and offers to ask for it again.
 */
public class O7PermissionDialog {

    public interface RequestPermissionsCallback {
        void requestPermissions();
    }

    private final Activity activity;
    private RequestPermissionsCallback requestPermissionsCallback;
    private boolean pauseEngineOnShow = true;
    private boolean resumeEngineOnDismiss = true;

    public O7PermissionDialog(Activity activity) {
        this.activity = activity;
    }

    public void setRequestPermissionsCallback(RequestPermissionsCallback callback) {
        requestPermissionsCallback = callback;
    }

    public void setPauseEngineOnShow(boolean pauseEngineOnShow) {
        this.pauseEngineOnShow = pauseEngineOnShow;
    }

    public void setResumeEngineOnDismiss(boolean resumeEngineOnDismiss) {
        this.resumeEngineOnDismiss = resumeEngineOnDismiss;
    }

    public void show() {
        AlertDialog dialog = new AlertDialog.Builder(activity)
                .setMessage(R.string.permission_microphone_explanation)
                .setPositiveButton(R.string.permission_try_again, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // With no callback set, this button just closes the alert.
                        if (requestPermissionsCallback != null) {
                            requestPermissionsCallback.requestPermissions();
                        }
                    }
                })
                .setNegativeButton(R.string.permission_cancel, null)
                .create();
        // The dismiss listener runs however the alert closes: either button, back, or a touch
        // outside.
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                if (resumeEngineOnDismiss && activity instanceof EngineHelper) {
                    ((EngineHelper) activity).resume();
                }
            }
        });
        // The pause comes before show, so the engine is already stopped while the alert is on
        // screen.
        if (pauseEngineOnShow && activity instanceof EngineHelper) {
            ((EngineHelper) activity).pause();
        }
        dialog.show();
    }
}
