package com.ixtenix.engine.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

import com.ixtenix.bridge.EngineActivity;
import com.ixtenix.engine.R;

/**
 * Explains why the microphone is needed after the first refusal and lets the user ask again.
 */
public class O7PermissionDialog {
    protected final Activity activity;
    private RequestPermissionsCallback requestPermissionsCallback;
    private boolean pauseEngineOnShow = true;
    private boolean resumeEngineOnDismiss = true;

    public interface RequestPermissionsCallback {
        void requestPermissions();
    }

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

    protected AlertDialog.Builder build() {
        return new AlertDialog.Builder(activity)
                .setMessage(R.string.permission_microphone_explanation)
                .setPositiveButton(R.string.permission_try_again, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (requestPermissionsCallback != null) {
                            requestPermissionsCallback.requestPermissions();
                        }
                    }
                })
                .setNegativeButton(R.string.permission_cancel, null);
    }

    public void show() {
        AlertDialog dialog = build().create();
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                if (resumeEngineOnDismiss && activity instanceof EngineActivity) {
                    ((EngineActivity) activity).resumeEngine();
                }
            }
        });
        dialog.show();
        if (pauseEngineOnShow && activity instanceof EngineActivity) {
            ((EngineActivity) activity).pauseEngine();
        }
    }
}
