/*
 * Schedules local reminders as exact wall-clock alarms, one per identifier, and records each
 * identifier so that clearReminders can cancel every alarm and notification. When an alarm fires,
 * Receiver drops reminders past their expiry time and posts the rest through showNotification.
 * Push messages also use showNotification. Each notification and each of its buttons gets its own
 * launch PendingIntent, which puts the intent's launch keys into the app's launch intent.
 */
package com.ixtenix.engine.reminder;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;

import java.util.HashSet;
import java.util.Set;

/**
 * Local reminders: an alarm at the fire time posts a notification whose launch intent carries
 * launchedViaNotification, reminder and altId, which EngineHelper reads on the next start.
 */
public class LocalReminder {
    /**
     * Holds the set of identifiers scheduled so far. It is the only record clearReminders has of
     * which alarms and notifications to cancel.
     */
    private static final String PREFS = "localReminders";
    private static final String KEY_IDS = "ids";
    private static final String CHANNEL_ID = "reminders";

    /**
     * Schedules a reminder. data1 and data2 belong to the buttons' actions; the engine passes
     * none.
     */
    public static void setReminder(Context context, String message, long fireTime, long expireTime,
                                   String soundFile, String iconName, String identifier, String reminder,
                                   String button1, String action1, String data1,
                                   String button2, String action2, String data2) {
        Intent intent = new Intent(context, Receiver.class)
                .putExtra("message", message)
                .putExtra("expireTime", expireTime)
                .putExtra("soundFile", soundFile)
                .putExtra("iconName", iconName)
                .putExtra("altId", identifier)
                .putExtra("reminder", reminder)
                .putExtra("button1", button1)
                .putExtra("action1", action1)
                .putExtra("button2", button2)
                .putExtra("action2", action2);
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // RTC_WAKEUP takes fireTime in wall-clock milliseconds and wakes the device. A
        // PendingIntent is identified by its request code and intent, not its extras, so
        // scheduling the same identifier again replaces the earlier alarm and FLAG_UPDATE_CURRENT
        // replaces its extras.
        alarmManager.set(AlarmManager.RTC_WAKEUP, fireTime, alarmIntent(context, identifier, intent));

        SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        // Copies the stored set, because Android forbids changing the set that getStringSet
        // returns.
        Set<String> ids = new HashSet<>(prefs.getStringSet(KEY_IDS, new HashSet<String>()));
        ids.add(identifier);
        prefs.edit().putStringSet(KEY_IDS, ids).commit();
    }

    public static void clearReminders(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        NotificationManager notificationManager =
                (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        for (String identifier : prefs.getStringSet(KEY_IDS, new HashSet<String>())) {
            // A bare intent to Receiver is enough here, because alarm cancellation matches on the
            // request code and intent and ignores extras.
            alarmManager.cancel(alarmIntent(context, identifier, new Intent(context, Receiver.class)));
            // The tag and id 0 match the notify call in showNotification.
            notificationManager.cancel(identifier, 0);
        }
        prefs.edit().remove(KEY_IDS).commit();
    }

    private static PendingIntent alarmIntent(Context context, String identifier, Intent intent) {
        // FLAG_IMMUTABLE sets the mutability explicitly, which Android 12 and later require for
        // every PendingIntent.
        return PendingIntent.getBroadcast(context, identifier.hashCode(), intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
    }

    /** Posts the reminder's notification when its alarm goes off. */
    public static class Receiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // An expireTime of 0 means no expiry. For example, expireTime 1000 and a current time
            // of 1500 drop the reminder without posting it.
            long expireTime = intent.getLongExtra("expireTime", 0);
            if (expireTime != 0 && System.currentTimeMillis() > expireTime) {
                return;
            }
            showNotification(context, intent, "reminder", "altId", "button1", "button2");
        }

        /**
         * Posts a notification of the intent's message, icon, sound and buttons under its altId; a tap
         * launches the app with launchedViaNotification and the intent's launch keys that are set.
         */
        public static void showNotification(Context context, Intent intent, String... launchKeys) {
            String identifier = intent.getStringExtra("altId");
            NotificationManager notificationManager =
                    (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            Notification.Builder builder;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                // From Android 8 a notification needs a channel. Creating a channel whose id
                // already exists leaves that channel in place.
                notificationManager.createNotificationChannel(new NotificationChannel(CHANNEL_ID,
                        CHANNEL_ID, NotificationManager.IMPORTANCE_DEFAULT));
                builder = new Notification.Builder(context, CHANNEL_ID);
            } else {
                builder = new Notification.Builder(context);
            }
            int icon = context.getResources().getIdentifier(intent.getStringExtra("iconName"), "drawable",
                    context.getPackageName());
            // getIdentifier returns 0 when the drawable is missing, so the system info icon is
            // used instead.
            builder.setSmallIcon(icon != 0 ? icon : android.R.drawable.ic_dialog_info)
                    .setContentTitle(context.getApplicationInfo().loadLabel(context.getPackageManager()))
                    .setContentText(intent.getStringExtra("message"))
                    .setAutoCancel(true)
                    .setContentIntent(launchIntent(context, intent, launchKeys, null, 0));
            String soundFile = intent.getStringExtra("soundFile");
            if (soundFile != null) {
                int sound = context.getResources().getIdentifier(soundFile, "raw", context.getPackageName());
                if (sound != 0) {
                    // Points to the raw resource by its numeric id, and is skipped when the name
                    // does not resolve.
                    builder.setSound(Uri.parse("android.resource://" + context.getPackageName() + "/" + sound));
                }
            }
            // Only buttons 1 and 2 are read. Each button's index becomes its request code, so the
            // buttons' launch intents stay apart from the content intent, which uses 0.
            for (int i = 1; i <= 2; i++) {
                String button = intent.getStringExtra("button" + i);
                if (button != null) {
                    builder.addAction(0, button, launchIntent(context, intent, launchKeys, intent.getStringExtra("action" + i), i));
                }
            }
            notificationManager.notify(identifier, 0, builder.build());
        }

        private static PendingIntent launchIntent(Context context, Intent alarm, String[] launchKeys, String action, int requestCode) {
            // This is the app's launcher activity intent. NEW_TASK is needed because the activity
            // is started from outside any task.
            Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
            launch.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // A fresh value per posting (unless a launch key gives one), so each tap is handled once by EngineHelper.
            launch.putExtra("launchedViaNotification", alarm.getStringExtra("altId") + "-" + System.currentTimeMillis());
            for (String key : launchKeys) {
                if (alarm.getStringExtra(key) != null) {
                    launch.putExtra(key, alarm.getStringExtra(key));
                }
            }
            // Only button taps carry notification_action. A tap on the notification body passes a
            // null action.
            if (action != null) {
                launch.putExtra("notification_action", action);
            }
            // Multiplying by 3 gives each altId its own block of codes 0, 1 and 2. For a hash of
            // 10 the codes are 30, 31 and 32, so updating one PendingIntent's extras never
            // overwrites another's.
            return PendingIntent.getActivity(context, alarm.getStringExtra("altId").hashCode() * 3 + requestCode,
                    launch, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        }
    }
}
