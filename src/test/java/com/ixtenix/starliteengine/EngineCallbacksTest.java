/*
 * Drives the engine-facing methods of MainActivity through StartedApp, a running app under
 * Robolectric with a local backend. Each test calls start first, then checks the messages recorded
 * for the engine, the analytics events received, the intents started, and shadow state such as
 * alarms, notifications, shortcuts and dialogs. Helpers wrap the common steps: idling before
 * reading a started intent, switching the network, reading the last loaded page, and bringing the
 * app back to the front with an intent. tearDown stops the app, so every test needs start to have
 * run.
 */
package com.ixtenix.starliteengine;

import static android.Manifest.permission.RECORD_AUDIO;
import static com.ixtenix.starliteengine.StartedApp.messages;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.*;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.content.pm.ShortcutManager;
import android.graphics.*;
import android.net.*;
import android.os.BatteryManager;
import android.provider.Settings;
import android.view.*;
import android.webkit.WebView;

import com.appsflyer.AppsFlyerLib;
import com.ixtenix.backend.BackendServer;
import com.ixtenix.engine.R;
import com.ixtenix.engine.activity.Preferences;
import com.ixtenix.funnetworks.AppConfig;
import com.ixtenix.funnetworks.exceptions.EngineException;
import com.pushservice.PushService;

import org.json.*;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.*;

import java.io.File;
import java.nio.file.Files;
import java.util.*;

/** The engine's calls: push, reminders, shortcuts, permissions, gates, consent, analytics, screens, facts. */
@RunWith(RobolectricTestRunner.class)
public class EngineCallbacksTest {
    private StartedApp app;
    private MainActivity activity;

    @After
    public void tearDown() {
        // app is set only by start, so every test must call start before anything else.
        app.stop();
    }

    private void start() throws Exception {
        app = StartedApp.running();
        activity = app.activity;
    }

    private Intent nextStarted() throws InterruptedException {
        // Idling first lets any start posted to the looper happen before the next started intent
        // is read.
        app.idle();
        return shadowOf(activity).getNextStartedActivity();
    }

    /** -1 offline, else the type of the connected network. */
    private void network(int type) {
        // A null NetworkInfo means offline; otherwise the info is CONNECTED, available and
        // connected with the given type.
        shadowOf(activity.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(type < 0 ? null
                : ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, type, 0, true, true));
    }

    private String lastPage() {
        // The last child of softViewPlaceholder is taken to be the newest WebView page.
        ViewGroup placeholder = (ViewGroup) activity.findViewById(R.id.softViewPlaceholder);
        return shadowOf((WebView) placeholder.getChildAt(placeholder.getChildCount() - 1)).getLastLoadedUrl();
    }

    /** The app comes back to the front through this intent, as after a tap on a notification. */
    private void launch(Intent intent) throws Exception {
        // Pauses, delivers the new intent and resumes, then calls AfterUnityResume and idles so
        // that work posted after the resume runs.
        app.controller.pause().newIntent(intent).resume();
        activity.AfterUnityResume();
        app.idle();
    }

    private static String last(String method) {
        List<String> messages = messages(method);
        // Gives null when nothing was recorded for this name, so tests can compare it with equals
        // without a size check.
        return messages.isEmpty() ? null : messages.get(messages.size() - 1);
    }

    @Test
    public void aFailedAgeGateReachesTheEngineAndStartsTrackingWithoutTheDeviceAndGenderIsAsked() throws Exception {
        start();
        assertEquals(1, activity.mustShowAgeGate());
        // Tracking is enabled first, so the disabled state seen later comes from the failed gate.
        AppsFlyerLib.getInstance().setDeviceTrackingDisabled(false);
        // A birth year eight years back fails the gate; the engine is told "false" and device
        // tracking becomes disabled, and the test waits because both happen asynchronously.
        activity.setUserBirthYear(Calendar.getInstance().get(Calendar.YEAR) - 8);
        app.waitFor(() -> messages("_SetAgeGatePassed").contains("false")
                && AppsFlyerLib.getInstance().isDeviceTrackingDisabled());
        assertFalse(activity.getAgeGatePassed());
        assertEquals(0, activity.mustShowAgeGate());

        assertTrue(activity.mustShowGenderGate());
        // Setting the gender to 2 means the gender gate no longer needs showing.
        activity.setUserGender(2);
        assertFalse(activity.mustShowGenderGate());
    }

    @Test
    public void aCountryOverrideIsOfferedOnTheDevelServerStoredReportedAndAsksTheGridAgain() throws Exception {
        start();
        assertFalse(activity.mustShowCountryCodeOverride());
        activity.setDevelServerEnabled(true);
        // The override is offered only while the devel server is enabled.
        assertTrue(activity.mustShowCountryCodeOverride());
        assertNull(activity.getUserCountryCodeOverride());

        activity.setUserCountryCodeOverride("SI");
        assertEquals("SI", activity.getUserCountryCodeOverride());
        // The override is reported as a "country-code" "override" event with p1 "SI".
        assertEquals("SI", app.awaitEvent("country-code", "override").getString("p1"));
        // Waits for a grid request whose cc parameter carries the override.
        app.waitFor(() -> {
            for (BackendServer.Request request : app.backend.getRequests()) {
                if (request.path.startsWith("/grid/") && "SI".equals(request.param("cc"))) return true;
            }
            return false;
        });
        // The devel server is turned off again so the setting is left as it was found.
        activity.setDevelServerEnabled(false);
        assertFalse(activity.isDevelServerEnabled());
    }

    @Test
    public void consentProvidersGoToTheEngineWithThreeFieldsAndTrimmedAnswersComeBack() throws Exception {
        start();
        assertTrue(activity.isGdprConsentRequired());
        assertEquals(1, activity.mustShowGdprConsent());
        JSONObject first = new JSONArray(activity.getGdprConsentProviders(0)).getJSONObject(0);
        // The engine gets exactly three fields for each provider: id, displayName and
        // consentProvided.
        assertEquals("{\"id\":\"xiaomi-ads\",\"displayName\":\"Xiaomi ads\",\"consentProvided\":false}", first.toString());

        // Input that is not JSON is ignored, and consent is still required.
        activity.setGdprConsentProviders("not json");
        assertEquals(1, activity.mustShowGdprConsent());
        // An extra field and a null consentProvided are accepted, and consent no longer needs
        // showing.
        activity.setGdprConsentProviders("[{\"id\":\"xiaomi-ads\",\"consentProvided\":true,\"extra\":1},"
                + "{\"id\":\"appsflyer\",\"consentProvided\":null}]");
        assertEquals(0, activity.mustShowGdprConsent());
        assertEquals("[]", activity.getGdprConsentProviders(0));
        // Argument 0 now gives an empty array, while argument 1 lists the answered provider with
        // consentProvided true.
        assertTrue(new JSONArray(activity.getGdprConsentProviders(1)).getJSONObject(0).getBoolean("consentProvided"));
    }

    @Test
    public void engineEventsGoOutWithTheAppsIdsAndAnalyticsCanBeTurnedOffAndOn() throws Exception {
        start();
        // The engine's appVersion "old" is replaced by "2.0", and reportingId and sid are added.
        activity.addBqEvent("{\"groupId\":\"game\",\"eventId\":\"level\",\"appVersion\":\"old\"}");
        JSONObject event = app.awaitEvent("game", "level");
        assertEquals("2.0", event.getString("appVersion"));
        assertTrue(event.has("reportingId") && event.has("sid"));
        activity.logAppsFlyerEvent("purchase", "{\"n\":3}");
        List<android.util.Pair<String, Map<String, Object>>> tracked = AppsFlyerLib.getInstance().getTrackedEvents();
        // The JSON number 3 reaches the AppsFlyer tracked event as the Double 3.0.
        assertEquals(3.0, tracked.get(tracked.size() - 1).second.get("n"));

        activity.setAnalyticsCollectionEnabled(false);
        // Turning analytics off records a "settings" "change" event with p2 "off" and disables
        // device tracking.
        assertEquals("off", app.awaitEvent("settings", "change").getString("p2"));
        assertFalse(activity.isAnalyticsCollectionEnabled());
        assertTrue(AppsFlyerLib.getInstance().isDeviceTrackingDisabled());
        // The repeated false sends no message, so only false and then true reach the engine.
        activity.setAnalyticsCollectionEnabled(false);
        activity.setAnalyticsCollectionEnabled(true);
        app.waitFor(() -> messages("_SetAnalyticsCollectionEnabledChange").size() == 2);
        assertEquals(Arrays.asList("false", "true"), messages("_SetAnalyticsCollectionEnabledChange"));
        assertFalse(AppsFlyerLib.getInstance().isDeviceTrackingDisabled());
    }

    @Test
    public void nativePagesOpenOverThePausedGameUntilBackAndUnknownOnesAreCancelled() throws Exception {
        start();
        // While offline, privacy_policy loads the bundled asset page.
        network(-1);
        activity.showNativeHtml("privacy_policy");
        app.idle();
        assertEquals("file:///android_asset/html/privacy.html", lastPage());
        // An open native page pauses the engine; back resumes it and sends _NativeDialogCancelled
        // with an empty payload.
        assertTrue(activity.isEnginePaused());
        activity.onBackPressed();
        assertFalse(activity.isEnginePaused());
        assertEquals(Arrays.asList(""), app.awaitMessages("_NativeDialogCancelled"));

        // Online, third-party loads the remote page instead.
        network(ConnectivityManager.TYPE_WIFI);
        activity.showNativeHtml("third-party");
        app.idle();
        assertEquals("https://ttf-cdn.publisher.example/thirdparty.htm", lastPage());
        activity.onBackPressed();
        activity.showNativeHtml("credits");
        activity.startShowingExternalAppOffers();
        // The second back, credits and the external app offers raise the cancel count from one to
        // four.
        app.waitFor(() -> messages("_NativeDialogCancelled").size() == 4);
    }

    @Test
    public void settingsLinksAppsHomeAndTheVideoGalleryOpenAsAsked() throws Exception {
        start();
        activity.showSettingsActivity();
        // showSettingsActivity starts the Preferences activity.
        assertEquals(Preferences.class.getName(), nextStarted().getComponent().getClassName());
        activity.openUrl("https://example.com/help");
        assertEquals("https://example.com/help", nextStarted().getDataString());
        activity.pauseToHome();
        assertTrue(nextStarted().hasCategory(Intent.CATEGORY_HOME));
        // openApp returns false for a package that is not installed, and for this app's own
        // package it starts a launcher intent.
        assertFalse(activity.openApp("com.example.absent"));
        assertTrue(activity.openApp(activity.getPackageName()));
        assertTrue(nextStarted().hasCategory(Intent.CATEGORY_LAUNCHER));

        String gallery = "https://video-gallery.game-studio.example/gallery";
        // The gallery opens at its base URL and pauses the engine; the one- and two-argument forms
        // add promotedAppId and then roomId as query parameters.
        activity.openVideoGalleryView();
        assertEquals(gallery, nextStarted().getDataString());
        assertTrue(activity.isEnginePaused());
        activity.openVideoGalleryView("com.example.app");
        assertEquals(gallery + "?promotedAppId=com.example.app", nextStarted().getDataString());
        activity.openVideoGalleryView("com.example.app", "room1");
        assertEquals(gallery + "?promotedAppId=com.example.app&roomId=room1", nextStarted().getDataString());
        // An explicit URL is opened as given, without the gallery base.
        activity.openVideoGalleryViewWithUrl("https://videos.example/special");
        assertEquals("https://videos.example/special", nextStarted().getDataString());
    }

    @Test
    public void theSplashShowsProgressAndTipUntilHidden() throws Exception {
        start();
        // A progress of 0.5 on a view 100 px wide draws a bar rectangle ending at x 50.
        activity.setSplashProgress(0.5f);
        activity.setSplashTip("Tip", 0xFF0000, 0x0000FF);
        app.idle();
        Canvas canvas = new Canvas(Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888));
        View splash = activity.findViewById(R.id.splashView);
        // The view has no size until laid out, so layout comes before drawing onto the 100 by 100
        // canvas.
        splash.layout(0, 0, 100, 100);
        splash.draw(canvas);
        ShadowCanvas drawn = shadowOf(canvas);
        assertEquals(50f, drawn.getLastDrawnRect().right, 0.01f);
        // The tip is the last text drawn on the canvas.
        assertEquals("Tip", drawn.getDrawnTextEvent(drawn.getTextHistoryCount() - 1).text);

        activity.hideSplash();
        app.idle();
        // After hideSplash the splash view is removed from the hierarchy.
        assertNull(activity.findViewById(R.id.splashView));
    }

    @Test
    public void deviceAndAppFactsAreReported() throws Exception {
        start();
        // Level 1 on scale 3 gives 1 * 100 / 3 = 33 by integer division, and a full status counts
        // as charging.
        activity.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(BatteryManager.EXTRA_LEVEL, 1)
                .putExtra(BatteryManager.EXTRA_SCALE, 3).putExtra(BatteryManager.EXTRA_STATUS, BatteryManager.BATTERY_STATUS_FULL));
        assertEquals("{\"level\":33,\"charging\":true}", activity.getBatteryInfo());
        for (int type : new int[]{-1, ConnectivityManager.TYPE_MOBILE, ConnectivityManager.TYPE_WIFI}) {
            network(type);
            // The type is reported shifted by one: offline -1 gives 0, TYPE_MOBILE 0 gives 1, and
            // TYPE_WIFI 1 gives 2.
            assertEquals(type + 1, activity.getInternetConnectionType());
        }

        assertEquals("com.ixtenix.starliteengine 2.0 2.0 android-xiaomi xiaomi", activity.getAppId() + " "
                + activity.getAppVersion() + " " + activity.getAppBuild() + " " + activity.getPlatform() + " " + activity.getStoreGroup());
        assertFalse(activity.getUid().isEmpty() || activity.getAppToken().isEmpty());
        assertTrue(activity.isAppInstalled(activity.getPackageName()));
        assertFalse(activity.isAppInstalled("com.example.absent", "absent://"));
        // The country and language codes come from the default Locale.
        assertEquals(Locale.getDefault().getCountry() + Locale.getDefault().getLanguage(),
                activity.getCountryCode() + activity.getLanguageCode());
        assertTrue(new File(activity.getInternalStoragePath()).isDirectory());
        // The server base URL is the local backend's URL.
        assertEquals(app.backend.getBaseUrl(), activity.getServerBaseUrl());
        assertFalse(new JSONObject(activity.getNotchInfo()).getBoolean("hasNotch"));
    }

    @Test
    public void testOverridesComeFromTheLaunchIntentOutsideReleaseBuilds() throws Exception {
        start();
        File testFile = new File(activity.getFilesDir(), "test.json");
        // The file holds a newline inside the JSON; it is read back compact as {"a":1}.
        Files.write(testFile.toPath(), "{\"a\":\n1}".getBytes("UTF-8"));
        activity.setIntent(new Intent().putExtra("language", "de").putExtra("testMode", "ui").putExtra("testFile", testFile.getPath()));
        // While RC is true the launch intent gives no test mode, so the overrides apply only once
        // RC is false.
        assertNull(activity.getTestMode());
        Locale locale = Locale.getDefault();
        AppConfig.RC = false;
        try {
            assertEquals("ui {\"a\":1} de", activity.getTestMode() + " " + activity.getTestData() + " " + activity.getOverriddenLanguage());
            // A malformed language tag such as xx-bad gives null, while testData is taken straight
            // from the extra.
            activity.setIntent(new Intent().putExtra("language", "xx-bad").putExtra("testData", "{}"));
            assertEquals("null {}", activity.getOverriddenLanguage() + " " + activity.getTestData());
            activity.setIntent(new Intent());
            // An intent with no extras gives no test data.
            assertNull(activity.getTestData());
        } finally {
            // Restores the static RC flag and the default Locale so later tests start from the
            // same state.
            AppConfig.RC = true;
            Locale.setDefault(locale);
        }
    }

    @Test
    public void mailsAndEngineCrashesAreSentAndEngineExceptionsThrownOnTheMainThread() throws Exception {
        start();
        // canSendEmail stays false until some activity resolves a mailto view intent.
        assertFalse(activity.canSendEmail());
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(
                new Intent(Intent.ACTION_VIEW, Uri.parse("mailto:test@test.com?subject=test&body=test")), new ResolveInfo());
        assertTrue(activity.canSendEmail());
        activity.startSendingEmail("help@example.com", "Hello", "Hi", new String[0]);
        app.idle();
        Intent mail = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals("help@example.com", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
        // An OK result for the mail activity sends "SENT" to the engine.
        shadowOf(activity).receiveResult(mail, Activity.RESULT_OK, null);
        assertEquals(Arrays.asList("SENT"), app.awaitMessages("_OnEmailSent"));

        // Sending a stack trace first asks for a permission with request code 1945.
        activity.saveAndSendStackTrace("NullReferenceException at Game.Update");
        assertEquals(1945, shadowOf(activity).getLastRequestedPermission().requestCode);
        // Even a refused permission (-1) still leads to a mail to the developer address with the
        // trace as its text.
        activity.onRequestPermissionsResult(1945, new String[]{"android.permission.WRITE_EXTERNAL_STORAGE"}, new int[]{-1});
        mail = nextStarted();
        assertEquals("dev@starliteengine.example", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
        assertEquals("NullReferenceException at Game.Update", mail.getStringExtra(Intent.EXTRA_TEXT));

        // The exception is raised when the looper runs, with the message and the trace joined by a
        // newline.
        activity.dispatchException("Boom", "at Game.Update()");
        try {
            app.idle();
            fail();
        } catch (EngineException e) {
            assertEquals("Boom\nat Game.Update()", e.getMessage());
        }
    }

    @Test
    public void pushSubscriptionReachesThePushServiceAndTheEngineAndANotificationLaunchIsSentOnceAndLogged() throws Exception {
        start();
        activity.startSubscribingToPushNotifications(false);
        // The subscription state reaches the engine asynchronously, so the test waits for "true"
        // and then finds a registration id.
        app.waitFor(() -> "true".equals(last("_SetSubscribedToPushNotifications")));
        assertNotNull(PushService.getRegistrationId(activity));

        activity.startUnsubscribingFromPushNotifications();
        // Unsubscribing sends "false" and clears the registration id.
        app.waitFor(() -> "false".equals(last("_SetSubscribedToPushNotifications")));
        assertNull(PushService.getRegistrationId(activity));

        // a tap on a remote notification
        Intent tap = new Intent().putExtra("launchedViaNotification", "n-1").putExtra("pnd", "news").putExtra("mID", "m7");
        launch(tap);
        // The same tap intent is delivered twice, but only one start message is sent.
        launch(tap);

        List<String> starts = messages("_SetPushNotificationStart");
        assertEquals(1, starts.size());
        // The start id is "remote-" followed by the pnd value.
        assertEquals("remote-news", new JSONObject(starts.get(0)).getString("id"));
        // Sends the queued events so the click can be awaited on the backend; p1 carries pnd and
        // p2 carries mID.
        activity.sendBqEventsToBackend(true, false);
        JSONObject click = app.awaitEvent("notification-remote", "click");
        assertEquals("news", click.getString("p1"));
        assertEquals("m7", click.getString("p2"));
    }

    @Test
    public void aPushMessageReachesTheEngineWhileTheGameIsInFrontAndIsANotificationWhilePaused() throws Exception {
        start();
        activity.startSubscribingToPushNotifications(false);
        app.waitFor(() -> "true".equals(last("_SetSubscribedToPushNotifications")));
        NotificationManager notifications = activity.getSystemService(NotificationManager.class);
        JSONObject payload = new JSONObject().put("launchedViaNotification", "p-1").put("pnd", "news").put("mID", "m9").put("fE", "true");
        PushService.deliver(activity, payload);
        // While the game is in front, the payload goes to the engine as JSON and no notification
        // is shown.
        assertEquals(Arrays.asList(payload.toString()), app.awaitMessages("_OnPushNotification"));
        assertTrue(shadowOf(notifications).getAllNotifications().isEmpty());

        app.controller.pause();
        // While paused, the same payload becomes a single notification, and its tap intent carries
        // all four payload keys.
        PushService.deliver(activity, payload);
        app.idle();
        List<Notification> shown = shadowOf(notifications).getAllNotifications();
        assertEquals(1, shown.size());
        Intent tap = shadowOf(shown.get(0).contentIntent).getSavedIntent();
        for (String key : new String[]{"launchedViaNotification", "pnd", "mID", "fE"}) {
            assertEquals(payload.getString(key), tap.getStringExtra(key));
        }
    }

    @Test
    public void remindersAreScheduledTheirTapReachesTheEngineAndClearingCancelsThem() throws Exception {
        start();
        // The alarm time is one minute ahead; the three setReminder forms schedule three alarms.
        long at = System.currentTimeMillis() + 60000;
        activity.setReminder("daily", "Come back", at, true);
        activity.setReminder("weekly", "A week", at, false, at + 1000);
        activity.setReminder("gift", "A gift", at, false, "Open", "open", "Later", "later");
        app.idle();
        ShadowAlarmManager alarms = shadowOf(activity.getSystemService(AlarmManager.class));
        assertEquals(3, alarms.getScheduledAlarms().size());

        for (ShadowAlarmManager.ScheduledAlarm alarm : alarms.getScheduledAlarms()) {
            // Only the gift alarm is fired, picked by the altId extra of its saved intent.
            if ("gift".equals(shadowOf(alarm.operation).getSavedIntent().getStringExtra("altId"))) {
                alarm.operation.send();
            }
        }
        app.idle();
        List<Notification> shown = shadowOf(activity.getSystemService(NotificationManager.class)).getAllNotifications();
        assertEquals(1, shown.size());
        // The notification has two actions, one for each label and id pair passed to setReminder.
        assertEquals(2, shown.get(0).actions.length);
        // A tap sends a start message with id "gift", and the click event carries p2 "gift" and p3
        // 1.
        launch(shadowOf(shown.get(0).contentIntent).getSavedIntent());
        assertEquals("gift", new JSONObject(last("_SetPushNotificationStart")).getString("id"));
        activity.sendBqEventsToBackend(true, false);
        JSONObject click = app.awaitEvent("notification", "click");
        assertEquals("gift", click.getString("p2"));
        assertEquals(1, click.getInt("p3"));

        // clearAllReminders cancels every scheduled alarm.
        activity.clearAllReminders();
        app.idle();
        assertTrue(alarms.getScheduledAlarms().isEmpty());
    }

    @Test
    public void shortcutsAreBuiltFromTheJsonAndALaunchThroughOneIsSentOnce() throws Exception {
        start();
        // Each JSON entry with an id and a title becomes a dynamic shortcut, so this input gives
        // two.
        activity.setAppShortcuts("{\"shortcuts\":[{\"id\":\"play\",\"title\":\"Play\"},{\"id\":\"shop\",\"title\":\"Shop\"}]}");
        ShortcutManager shortcuts = activity.getSystemService(ShortcutManager.class);
        assertEquals(2, shortcuts.getDynamicShortcuts().size());
        Intent shop = shortcuts.getDynamicShortcuts().get(1).getIntent();
        launch(shop);
        launch(shop);
        // Launching through the shop shortcut twice sends "shop" to the engine only once.
        assertEquals(Arrays.asList("shop"), messages("_OnAppShortcut"));

        // bad JSON (no title) leaves the shortcuts as they were, also when rebuilt at the next pause
        activity.setAppShortcuts("{\"shortcuts\":[{\"id\":\"news\"}]}");
        // The launch pauses and resumes the app, so the rebuild at pause is covered too; the
        // shortcuts stay play and shop.
        launch(new Intent());
        assertEquals(2, shortcuts.getDynamicShortcuts().size());
        assertEquals("play", shortcuts.getDynamicShortcuts().get(0).getId());
    }

    @Test
    public void permissionRequestsAnswerTheEngineExplainARefusedMicrophoneAndLeadToTheSettings() throws Exception {
        start();
        // A Contacts request is cancelled at once: the engine gets an empty _NativeDialogCancelled
        // and no permission result.
        activity.requestPermission("Contacts");
        assertEquals(Arrays.asList(""), app.awaitMessages("_NativeDialogCancelled"));
        assertTrue(messages("_OnRequestedPermissionResult").isEmpty());

        // A refused RECORD_AUDIO result on request code 1944 shows the microphone explanation
        // dialog.
        activity.onRequestPermissionsResult(1944, new String[]{RECORD_AUDIO}, new int[]{-1});
        assertEquals(activity.getString(R.string.permission_microphone_explanation),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        // Resetting the dialog shadow means later lookups see only dialogs shown after this point.
        ShadowAlertDialog.reset();
        // asked before and refused with "never ask again"
        activity.requestPermission("Microphone");
        app.waitFor(() -> messages("_NativeDialogCancelled").size() == 2);
        // The result list now holds two false answers for Microphone.
        assertEquals(Arrays.asList("{\"Microphone\":false}", "{\"Microphone\":false}"),
                messages("_OnRequestedPermissionResult"));

        activity.onRequestPermissionsResult(1944, new String[]{RECORD_AUDIO}, new int[]{-1});
        // The dialog's positive button opens this app's details page in the system settings.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        app.idle();
        Intent settings = shadowOf(activity).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        assertEquals("package:" + activity.getPackageName(), settings.getDataString());

        // Once the permission is granted, checkPermission is true and the next request is answered
        // with true.
        shadowOf(activity.getApplication()).grantPermissions(RECORD_AUDIO);
        assertTrue(activity.checkPermission("Microphone"));
        activity.requestPermission("Microphone");
        app.waitFor(() -> messages("_NativeDialogCancelled").size() == 3);
        assertEquals("{\"Microphone\":true}", last("_OnRequestedPermissionResult"));
    }
}
