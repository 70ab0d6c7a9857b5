package com.ixtenix.starliteengine;

import static android.Manifest.permission.RECORD_AUDIO;
import static android.content.pm.PackageManager.PERMISSION_DENIED;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ShortcutManager;
import android.provider.Settings;

import com.ixtenix.engine.R;
import com.pushservice.PushService;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.Arrays;
import java.util.List;

/** Push, local reminders, app shortcuts and permissions, as the engine calls them. */
@RunWith(RobolectricTestRunner.class)
public class EngineNotificationsTest {
    private StartedApp app;
    private MainActivity activity;

    @After
    public void tearDown() {
        app.stop();
    }

    private void start() throws Exception {
        app = StartedApp.running();
        activity = app.activity;
    }

    /** The app comes back to the front through this intent, as after a tap on a notification. */
    private void launch(Intent intent) throws Exception {
        app.controller.pause().newIntent(intent).resume();
        activity.AfterUnityResume();
        app.idle();
    }

    private static String last(String method) {
        List<String> messages = StartedApp.messages(method);
        return messages.isEmpty() ? null : messages.get(messages.size() - 1);
    }

    @Test
    public void pushSubscriptionReachesThePushServiceAndTheEngineAndANotificationLaunchIsSentOnceAndLogged() throws Exception {
        start();
        activity.startSubscribingToPushNotifications(false);
        app.waitFor(() -> "true".equals(last("_SetSubscribedToPushNotifications")));
        assertNotNull(PushService.getRegistrationId(activity));

        activity.startUnsubscribingFromPushNotifications();
        app.waitFor(() -> "false".equals(last("_SetSubscribedToPushNotifications")));
        assertNull(PushService.getRegistrationId(activity));

        // a tap on a remote notification
        Intent tap = new Intent().putExtra("launchedViaNotification", "n-1").putExtra("pnd", "news").putExtra("mID", "m7");
        launch(tap);
        launch(tap);

        List<String> starts = StartedApp.messages("_SetPushNotificationStart");
        assertEquals(1, starts.size());
        assertEquals("remote-news", new JSONObject(starts.get(0)).getString("id"));
        activity.sendBqEventsToBackend(true, false);
        JSONObject click = app.awaitEvent("notification-remote", "click");
        assertEquals("news", click.getString("p1"));
        assertEquals("m7", click.getString("p2"));
    }

    @Test
    public void remindersAreScheduledTheirTapReachesTheEngineAndClearingCancelsThem() throws Exception {
        start();
        long at = System.currentTimeMillis() + 60000;
        activity.setReminder("daily", "Come back", at, true);
        activity.setReminder("weekly", "A week", at, false, at + 1000);
        activity.setReminder("gift", "A gift", at, false, "Open", "open", "Later", "later");
        app.idle();
        ShadowAlarmManager alarms = shadowOf(activity.getSystemService(AlarmManager.class));
        assertEquals(3, alarms.getScheduledAlarms().size());

        for (ShadowAlarmManager.ScheduledAlarm alarm : alarms.getScheduledAlarms()) {
            if ("gift".equals(shadowOf(alarm.operation).getSavedIntent().getStringExtra("altId"))) {
                alarm.operation.send();
            }
        }
        app.idle();
        List<Notification> shown = shadowOf(activity.getSystemService(NotificationManager.class)).getAllNotifications();
        assertEquals(1, shown.size());
        assertEquals(2, shown.get(0).actions.length);
        launch(shadowOf(shown.get(0).contentIntent).getSavedIntent());
        assertEquals("gift", new JSONObject(last("_SetPushNotificationStart")).getString("id"));
        activity.sendBqEventsToBackend(true, false);
        JSONObject click = app.awaitEvent("notification", "click");
        assertEquals("gift", click.getString("p2"));
        assertEquals(1, click.getInt("p3"));

        activity.clearAllReminders();
        app.idle();
        assertTrue(alarms.getScheduledAlarms().isEmpty());
    }

    @Test
    public void shortcutsAreBuiltFromTheJsonAndALaunchThroughOneIsSentOnce() throws Exception {
        start();
        activity.setAppShortcuts("{\"shortcuts\":[{\"id\":\"play\",\"title\":\"Play\"},{\"id\":\"shop\",\"title\":\"Shop\"}]}");
        ShortcutManager shortcuts = activity.getSystemService(ShortcutManager.class);
        assertEquals(2, shortcuts.getDynamicShortcuts().size());
        Intent shop = shortcuts.getDynamicShortcuts().get(1).getIntent();
        launch(shop);
        launch(shop);
        assertEquals(Arrays.asList("shop"), StartedApp.messages("_OnAppShortcut"));

        // bad JSON (no title) leaves the shortcuts as they were, also when rebuilt at the next pause
        activity.setAppShortcuts("{\"shortcuts\":[{\"id\":\"news\"}]}");
        launch(new Intent());
        assertEquals(2, shortcuts.getDynamicShortcuts().size());
        assertEquals("play", shortcuts.getDynamicShortcuts().get(0).getId());
    }

    @Test
    public void permissionRequestsAnswerTheEngineExplainARefusedMicrophoneAndLeadToTheSettings() throws Exception {
        start();
        activity.requestPermission("Contacts");
        assertEquals(Arrays.asList(""), app.awaitMessages("_NativeDialogCancelled"));
        assertTrue(StartedApp.messages("_OnRequestedPermissionResult").isEmpty());

        activity.onRequestPermissionsResult(1944, new String[]{RECORD_AUDIO}, new int[]{PERMISSION_DENIED});
        assertEquals(activity.getString(R.string.permission_microphone_explanation),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        ShadowAlertDialog.reset();
        // asked before and refused with "never ask again"
        activity.requestPermission("Microphone");
        app.waitFor(() -> StartedApp.messages("_NativeDialogCancelled").size() == 2);
        assertEquals(Arrays.asList("{\"Microphone\":false}", "{\"Microphone\":false}"),
                StartedApp.messages("_OnRequestedPermissionResult"));

        activity.onRequestPermissionsResult(1944, new String[]{RECORD_AUDIO}, new int[]{PERMISSION_DENIED});
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        app.idle();
        Intent settings = shadowOf(activity).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        assertEquals("package:" + activity.getPackageName(), settings.getDataString());

        shadowOf(activity.getApplication()).grantPermissions(RECORD_AUDIO);
        assertTrue(activity.checkPermission("Microphone"));
        activity.requestPermission("Microphone");
        app.waitFor(() -> StartedApp.messages("_NativeDialogCancelled").size() == 3);
        assertEquals("{\"Microphone\":true}", last("_OnRequestedPermissionResult"));
    }
}
