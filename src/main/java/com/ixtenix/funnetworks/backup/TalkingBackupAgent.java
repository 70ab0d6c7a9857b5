/*
 * Registers one shared-preferences backup helper, under the key "prefs", that covers three
 * preference files. Callers use dataChanged to ask the backup manager to schedule a backup.
 */
package com.ixtenix.funnetworks.backup;

import android.app.backup.BackupAgentHelper;
import android.app.backup.BackupManager;
import android.app.backup.SharedPreferencesBackupHelper;
import android.content.Context;

/**
 * Backs up the app's settings and the engine's player prefs.
 */
public class TalkingBackupAgent extends BackupAgentHelper {
    @Override
    public void onCreate() {
        addHelper("prefs", new SharedPreferencesBackupHelper(this, getPackageName() + "_preferences",
                getPackageName() + ".v2.playerprefs", "prefs"));
    }

    public static void dataChanged(Context context) {
        new BackupManager(context).dataChanged();
    }
}
