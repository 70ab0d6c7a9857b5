/*
 * Shows an alert whose message joins the camera or microphone explanation with the settings text.
 * Its positive button asks an EngineHelper activity to open the app's settings, and cancel only
 * closes the alert. The engine is paused before showing unless that is switched off. No dismiss
 * listener is set here.
 */
package com.ixtenix.engine.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

import com.ixtenix.engine.EngineHelper;
import com.ixtenix.engine.R;

/**
 * Explains a permission the user refused for good ("Camera" or "Microphone") and leads to the
 * app's settings, where it can still be allowed.
 */
public class O7PermissionExplanationDialog {
    private final Activity activity;
    private final String permissionName;
    private boolean pauseEngineOnShow = true;

    public O7PermissionExplanationDialog(Activity activity, String permissionName) {
        this.activity = activity;
        this.permissionName = permissionName;
    }

    public void setPauseEngineOnShow(boolean pauseEngineOnShow) {
        this.pauseEngineOnShow = pauseEngineOnShow;
    }

    public void show() {
        // Only the exact string "Camera" selects the camera text; any other name, null included,
        // gets the microphone text.
        int explanation = "Camera".equals(permissionName)
                ? R.string.permission_camera_explanation : R.string.permission_microphone_explanation;
        AlertDialog dialog = new AlertDialog.Builder(activity)
                .setMessage(activity.getString(explanation) + "\n\n" + activity.getString(R.string.permission_settings_explanation))
                .setPositiveButton(R.string.permission_open_settings, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // If the activity is not an EngineHelper, this button only closes the
                        // alert.
                        if (activity instanceof EngineHelper) {
                            ((EngineHelper) activity).openAppSettings();
                        }
                    }
                })
                .setNegativeButton(R.string.permission_cancel, null)
                .create();
        if (pauseEngineOnShow && activity instanceof EngineHelper) {
            ((EngineHelper) activity).pause();
        }
        dialog.show();
    }
}
