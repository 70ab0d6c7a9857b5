package com.ixtenix.engine.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;

import com.ixtenix.engine.R;

/**
 * After a permission was refused for good: explains it and opens the app's settings page.
 */
public class O7PermissionExplanationDialog extends O7PermissionDialog {
    private final String permissionName;

    /** @param permissionName the engine's name, "Microphone" or "Camera" */
    public O7PermissionExplanationDialog(Activity activity, String permissionName) {
        super(activity);
        this.permissionName = permissionName;
    }

    @Override
    protected AlertDialog.Builder build() {
        String reason = activity.getString("Camera".equals(permissionName)
                ? R.string.permission_camera_explanation : R.string.permission_microphone_explanation);
        return new AlertDialog.Builder(activity)
                .setMessage(reason + "\n\n" + activity.getString(R.string.permission_settings_explanation))
                .setPositiveButton(R.string.permission_open_settings, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        activity.startActivity(new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                                Uri.parse("package:" + activity.getPackageName()))
                                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_NO_HISTORY
                                        | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS));
                    }
                })
                .setNegativeButton(R.string.permission_cancel, null);
    }
}
