/*
 * Robolectric tests that start the engine app, take its Bee7 publisher and drive it with the calls
 * the engine makes, then check the wall views, the dialogs and the messages the engine received.
 * startApp waits until the grid has been handed to the engine. For a disabled maker's wall it then
 * rewrites that grid and feeds it back to the publisher. start also starts the publisher and
 * clears EngineActivity.received, so each assertion counts only messages from the test's own
 * calls. Views are found by walking their texts with texts(), and the wall is reached through the
 * publisher's private manager field. tearDown resets the static Unity flag and stops the app so no
 * state reaches the next test.
 */
package com.ixtenix.engine.bee7;

import static com.ixtenix.gamewall.GameWallManagerTest.findItemView;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bee7.gamewall.GameWallImpl;
import com.bee7.sdk.ads.Bee7Ads;
import com.bee7.sdk.common.Reward;
import com.ixtenix.bridge.EngineActivity;
import com.ixtenix.engine.R;
import com.ixtenix.funnetworks.ui.dialog.ImmersiveDialog;
import com.ixtenix.gamewall.publisher.GameWallPublisherManager;
import com.ixtenix.starliteengine.StartedApp;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The game walls as the engine drives them through getBee7Publisher() of the started app. */
@RunWith(RobolectricTestRunner.class)
public class Bee7PublisherTest {
    /**
     * Three minigames in which the vault comes second, is opened and has currentKey equal to
     * requiredKey. The first test expects the rows "Vault 3/3", "Icon Run", "Racer (locked)", so
     * the listed order is not the shown order.
     */
    private static final String MINIGAMES = "[{\"id\":\"icon\",\"name\":\"Icon Run\"},"
            + "{\"id\":\"vault\",\"name\":\"Vault\",\"type\":\"vault\",\"activeMiniGame\":\"racer\",\"opened\":true,"
            + "\"requiredKey\":3,\"currentKey\":3},{\"id\":\"racer\",\"name\":\"Racer\"}]";

    private StartedApp app;
    private Bee7Publisher publisher;

    @After
    public void tearDown() {
        // unityEngine is static and some tests set it to true, so it must be reset here or the
        // next test would place its wall as on Unity.
        EngineActivity.unityEngine = false;
        app.stop();
    }

    /**
     * Starts the app, lets the engine run and waits until the sample grid (the maker's wall enabled)
     * was handed on; then, for a disabled wall, a grid that disables it.
     */
    private void startApp(boolean makersWall) throws Exception {
        app = StartedApp.start();
        app.activity.AfterUnityResume();
        // The first _OnFreshGridDataDownload message is the grid JSON itself, kept so that it can
        // be rewritten below.
        String grid = app.awaitMessages("_OnFreshGridDataDownload").get(0);
        app.idle();
        publisher = app.activity.getBee7Publisher();
        if (!makersWall) {
            // This is a plain text replace that needs exactly one space after the colon. If the
            // grid were formatted differently, nothing would change and the maker's wall would
            // stay enabled.
            publisher.updatePromoConfiguration(grid.replace("\"enabled\": true", "\"enabled\": false"));
        }
    }

    private void start(boolean makersWall, String minigames) throws Exception {
        startApp(makersWall);
        publisher.StartPublisher(minigames);
        app.idle();
        // Messages from startup and StartPublisher are dropped, so later counts such as
        // messages("CloseGameWall").size() start at zero.
        EngineActivity.received.clear();
    }

    private Field managerField() throws Exception {
        // The manager is private, so it is reached by reflection. Renaming the field makes
        // getDeclaredField throw NoSuchFieldException.
        Field field = Bee7Publisher.class.getDeclaredField("gameWallPublisherManager");
        field.setAccessible(true);
        return field;
    }

    private GameWallImpl wall() throws Exception {
        return ((GameWallPublisherManager) managerField().get(publisher)).getGameWall();
    }

    /** The texts of the views under root, in order, or the first view showing the text. */
    private static View texts(View root, List<String> texts, String text) {
        if (root instanceof TextView) {
            texts.add(((TextView) root).getText().toString());
            if (((TextView) root).getText().toString().equals(text)) return root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View found = texts(((ViewGroup) root).getChildAt(i), texts, text);
                if (found != null) return found;
            }
        }
        return null;
    }

    private List<String> rows() throws Exception {
        List<String> rows = new ArrayList<>();
        texts(wall(), rows, null);
        // Throws IndexOutOfBoundsException if the wall holds fewer than three texts.
        return rows.subList(3, rows.size()); // after the header's title, button and the notifications
    }

    private void tap(String text) throws Exception {
        View view = texts(wall(), new ArrayList<String>(), text);
        (text.equals("Close") ? view : (View) view.getParent()).performClick();
        app.idle();
    }

    private void call(Runnable engineCall) throws Exception {
        engineCall.run();
        app.idle();
    }

    private boolean back() throws Exception {
        // The return value tells whether the activity consumed the back key. The tests expect true
        // while a wall shows and false once it has been hidden.
        boolean handled = app.activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        app.idle();
        return handled;
    }

    private String settings() throws Exception {
        call(() -> publisher.ShowBee7Settings());
        // The settings dialog message is a "key=value, ..." text that later tests search with
        // contains.
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
    }

    @Test
    public void startPublisherListsVaultFirstLockedGamesAndMaskedIconsAndUpdateMinigamesUpdatesBothWalls() throws Exception {
        startApp(true);
        EngineActivity.received.clear();
        call(() -> publisher.StartPublisher(MINIGAMES));
        assertEquals(Arrays.asList("Vault 3/3", "Icon Run", "Racer (locked)"), rows());
        assertEquals(Arrays.asList("true"), StartedApp.messages("GameWallRewardAvailable"));
        assertTrue(StartedApp.messages("GameWallAvailable").contains("true"));
        ImageView icon = (ImageView) ((ViewGroup) texts(wall(), new ArrayList<String>(), "Icon Run").getParent()).getChildAt(0);
        Bitmap masked = ((BitmapDrawable) icon.getDrawable()).getBitmap();
        Bitmap mask = BitmapFactory.decodeResource(app.activity.getResources(), R.drawable.minigame_icon_mask);
        assertEquals(mask.getWidth(), masked.getWidth());
        // A mutable bitmap shows that the icon was drawn anew with the mask; a bitmap decoded from
        // a resource would not be mutable.
        assertTrue(masked.isMutable()); // drawn anew, not the decoded icon
        // A locked game's row gets no icon drawable at all.
        assertNull(((ImageView) ((ViewGroup) texts(wall(), new ArrayList<String>(), "Racer (locked)").getParent()).getChildAt(0)).getDrawable());

        call(() -> publisher.ShowGameWall());
        assertNotNull(findItemView(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "icon"));
        call(() -> publisher.HideGameWall());

        // One UpdateMinigames call must change both the Bee7 rows and the maker's wall items: icon
        // disappears from both and racer loses "(locked)".
        call(() -> publisher.UpdateMinigames("[{\"id\":\"racer\",\"name\":\"Racer\"}]"));
        assertEquals(Arrays.asList("Racer"), rows());
        call(() -> publisher.ShowGameWall());
        View makersWall = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        assertNull(findItemView(makersWall, "icon"));
        assertNotNull(findItemView(makersWall, "racer"));
    }

    @Test
    public void makersWallShowsInDialogClosesByButtonOrBackAndHideGameWallAndOpensMinigames() throws Exception {
        start(true, MINIGAMES);
        call(() -> publisher.ShowGameWall());
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Outside Unity the maker's wall opens in an ImmersiveDialog, unlike the Unity test below,
        // where no new dialog appears.
        assertTrue(dialog instanceof ImmersiveDialog && dialog.isShowing());
        assertNotNull(dialog.findViewById(R.id.constraint_gamewall_main));
        assertTrue(publisher.isGameWallVisible());
        dialog.findViewById(R.id.button_header_close).performClick();
        app.idle();
        assertEquals(1, StartedApp.messages("CloseGameWall").size());
        assertFalse(dialog.isShowing());
        call(() -> publisher.HideGameWall());
        assertFalse(publisher.isGameWallVisible());

        call(() -> publisher.ShowGameWall());
        assertTrue(back());
        assertEquals(2, StartedApp.messages("CloseGameWall").size());
        call(() -> publisher.HideGameWall());
        assertFalse(publisher.isGameWallVisible());
        // After HideGameWall, back is no longer handled, so the key would reach the default
        // handling.
        assertFalse(back());

        call(() -> publisher.ShowGameWall());
        findItemView(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "icon").performClick();
        app.idle();
        assertEquals(Arrays.asList("icon"), StartedApp.messages("OpenMinigame"));
        call(() -> publisher.HideGameWall());
        assertFalse(publisher.isGameWallVisible());
    }

    @Test
    public void makersWallOpensInActivityOnUnityWithBee7AdsWhoseClicksOpenTheirUrl() throws Exception {
        EngineActivity.unityEngine = true;
        start(true, MINIGAMES);
        Dialog before = ShadowDialog.getLatestDialog();
        call(() -> publisher.ShowGameWall());
        // On Unity, showing the wall opens no new dialog; the wall is found in the activity's own
        // views instead.
        assertEquals(before, ShadowDialog.getLatestDialog());
        View makersWall = app.activity.findViewById(R.id.constraint_gamewall_main);
        assertTrue(publisher.isGameWallVisible());

        findItemView(makersWall, "com.example.adpuzzle").performClick();
        app.idle();
        assertTrue(Bee7Ads.getClicks().contains("com.example.adpuzzle"));
        // An ad click is both recorded in Bee7Ads.getClicks() and turned into a market intent for
        // the clicked package.
        assertEquals("market://details?id=com.example.adpuzzle",
                shadowOf(app.activity).getNextStartedActivity().getData().toString());

        assertTrue(back());
        assertEquals(1, StartedApp.messages("CloseGameWall").size());
        call(() -> publisher.HideGameWall());
        // Hiding leaves the wall in the view tree and only sets it to GONE.
        assertEquals(View.GONE, makersWall.getVisibility());

        // a second open adds a new wall beside the hidden one; its More opens its own more screen
        call(() -> publisher.ShowGameWall());
        ViewGroup content = app.activity.findViewById(android.R.id.content);
        // The newest wall is the last child of the content view, so the second open's wall sits
        // after the hidden one.
        View secondWall = content.getChildAt(content.getChildCount() - 1);
        texts(secondWall, new ArrayList<String>(), app.activity.getString(R.string.gw_more)).performClick();
        assertEquals(View.VISIBLE, secondWall.findViewById(R.id.constraint_gamewall_more).getVisibility());
    }

    @Test
    public void gridWithUnknownSlotPlanAndItemTypeStillBuildsMakersWallAndTheNextStartWorks() throws Exception {
        startApp(true);
        // Inserts an unknown slot plan (PLAYABLE) and an unknown item type (QUIZ) at the front of
        // the grid arrays. Both replaces depend on the backend's exact spacing.
        String grid = app.backend.grid().replace("\"sp\": [\"NATIVE_AD\", ", "\"sp\": [\"PLAYABLE\", \"NATIVE_AD\", ")
                .replace("\"it\": [\"APP\", ", "\"it\": [\"QUIZ\", \"APP\", ");
        call(() -> publisher.updatePromoConfiguration(grid));
        call(() -> publisher.StartPublisher(MINIGAMES));
        call(() -> publisher.ShowGameWall());
        View makersWall = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        assertNotNull(makersWall.findViewById(R.id.main_video_unit));
        assertNotNull(findItemView(makersWall, "icon"));

        app.stop();
        // A fresh app is started without waiting for the grid message, and its wall must still
        // show the icon item.
        app = StartedApp.start();
        publisher = app.activity.getBee7Publisher();
        call(() -> publisher.StartPublisher(MINIGAMES));
        call(() -> publisher.ShowGameWall());
        assertNotNull(findItemView(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "icon"));
    }

    @Test
    public void offerTypesAllowNativeAdsOnlyForAnyAndSfxSettingIsStored() throws Exception {
        start(true, MINIGAMES);
        SharedPreferences prefs = app.activity.getSharedPreferences("gamewall", Context.MODE_PRIVATE);
        // 1 gives XPROMO offers with native ads disallowed, and 0 allows native ads. Each
        // getBoolean default is the opposite of the expected value, so a missing key fails the
        // assertion.
        call(() -> publisher.SetOfferTypes(1));
        assertFalse(prefs.getBoolean("nativeAdAllowed", true));
        assertTrue(settings().contains("appOffersType=XPROMO"));
        call(() -> publisher.SetOfferTypes(0));
        assertTrue(prefs.getBoolean("nativeAdAllowed", false));
        // an unknown type asks the Bee7 wall for any offers but allows no native ads
        call(() -> publisher.SetOfferTypes(9));
        assertFalse(prefs.getBoolean("nativeAdAllowed", true));
        assertTrue(settings().contains("appOffersType=ANY"));

        call(() -> publisher.ToggleSfxSound(false));
        assertFalse(prefs.getBoolean("soundEnabled", true));
    }

    @Test
    public void bee7WallOpensInDialogOrPlaceholderClosesByHeaderBackOrMinigameAndFollowsAvailability() throws Exception {
        start(false, MINIGAMES);
        call(() -> publisher.ShowGameWall());
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals(dialog.findViewById(android.R.id.content), wall().getParent());
        tap("Close");
        assertEquals(1, StartedApp.messages("CloseGameWall").size());
        assertFalse(dialog.isShowing());
        assertFalse(publisher.isGameWallVisible());

        EngineActivity.unityEngine = true;
        call(() -> publisher.ShowGameWall());
        assertEquals(app.activity.findViewById(R.id.softViewPlaceholder), wall().getParent());
        assertTrue(back());
        assertEquals(2, StartedApp.messages("CloseGameWall").size());
        call(() -> publisher.HideGameWall());
        assertNull(wall().getParent());

        call(() -> publisher.Bee7ShowGameWallWithNotifications("2 new games"));
        assertTrue(publisher.isGameWallVisible());
        List<String> all = new ArrayList<>();
        texts(wall(), all, null);
        assertTrue(all.contains("2 new games"));
        tap("Icon Run");
        assertEquals(Arrays.asList("icon"), StartedApp.messages("OpenMinigame"));
        assertEquals(2, StartedApp.messages("CloseGameWall").size());
        Dialog loading = ShadowDialog.getLatestDialog();
        assertTrue(loading.isShowing());
        call(() -> publisher.ExternalMiniGameWillOpen());
        assertFalse(loading.isShowing());

        call(() -> publisher.UpdateMinigames("[]"));
        assertEquals(Arrays.asList("false"), StartedApp.messages("GameWallAvailable"));
    }

    @Test
    public void bee7RewardsAreClaimedScaledOrShownAsBannerNotifications() throws Exception {
        start(false, MINIGAMES);
        call(() -> publisher.SetRewardFactor(1.5f));
        // With factor 1.5, the non-video reward 15 is claimed as 22 (22.5 with the fraction
        // dropped), while the video reward 10 stays 10, so the factor applies only to non-video
        // rewards.
        wall().grantReward(new Reward(15, false));
        wall().grantReward(new Reward(10, true));
        app.idle();
        assertEquals(Arrays.asList("[{\"amount\":22,\"video\":false}]", "[{\"amount\":10,\"video\":true}]"),
                StartedApp.messages("OnRewardClaim"));

        // With notifications on, a reward asks the engine for a banner instead of claiming at
        // once. ShowBannerNotification then claims the scaled 22, while the banner shows the
        // unscaled "+15".
        call(() -> publisher.ToggleNotificationShowing(true));
        wall().grantReward(new Reward(15, false));
        app.idle();
        assertEquals(1, StartedApp.messages("OnBannerNotificationShowRequest").size());
        call(() -> publisher.ShowBannerNotification());
        assertEquals(Arrays.asList("[{\"amount\":22,\"video\":false}]"), StartedApp.messages("OnInstantRewardClaim"));
        View content = app.activity.findViewById(android.R.id.content);
        texts(content, new ArrayList<String>(), "+15").performClick();
        app.idle();
        assertEquals(1, StartedApp.messages("OnBannerNotificationClick").size());
        assertEquals(1, StartedApp.messages("OnGameWallShowRequest").size());
        wall().grantReward(new Reward(4, true));
        call(() -> publisher.ShowBannerNotification());
        call(() -> publisher.CloseBannerNotification());
        // Two show/hide pairs: the first banner closed by its click, the "+4" banner closed by
        // CloseBannerNotification.
        assertEquals(Arrays.asList("true", "false", "true", "false"), StartedApp.messages("OnBannerNotificationVisibilityChanged"));
        assertNull(texts(content, new ArrayList<String>(), "+4"));

        call(() -> publisher.ShowReward("{\"amount\":5}"));
        ShadowDialog.getLatestDialog().dismiss();
        app.idle();
        // Dismissing the reward dialog, rather than confirming it, reports _NativeDialogCancelled
        // to the engine.
        assertEquals(1, StartedApp.messages("_NativeDialogCancelled").size());

        // the opened vault's reward is collected from the open wall
        call(() -> publisher.ShowGameWall());
        tap("Vault 3/3");
        // The two banner claims come first, so index 2 is the vault's claim.
        // GameWallRewardAvailable was cleared in start and now holds only the "false" sent after
        // collecting.
        assertEquals("[{\"amount\":0,\"video\":false}]", StartedApp.messages("OnInstantRewardClaim").get(2));
        assertEquals(Arrays.asList("false"), StartedApp.messages("GameWallRewardAvailable"));
    }

    @Test
    public void bee7SettingsAndReportingIdReachTheWallOnceItExists() throws Exception {
        startApp(false);
        // Age gate and gender are set before StartPublisher. The settings dialog must still show
        // them, with birthYear -1 because SetAgeGate takes no year.
        call(() -> publisher.SetAgeGate(true));
        call(() -> app.activity.setUserGender(2));
        call(() -> publisher.StartPublisher(MINIGAMES));
        String settings = settings();
        assertTrue(settings, settings.contains("ageGatePassed=true, birthYear=-1, gender=2"));

        call(() -> publisher.SetAgeGateWithBirthYear(false, 2010));
        call(() -> app.activity.setUserGender(1));
        call(() -> publisher.SetVirtualCurrencyState(true));
        call(() -> publisher.OnGameWallButtonImpression());
        settings = settings();
        assertTrue(settings, settings.contains("ageGatePassed=false, birthYear=2010, gender=1"));
        assertTrue(settings, settings.contains("lowCurrency=true"));
        assertTrue(settings, settings.contains("buttonImpressions=1"));

        JSONObject tracking = new JSONObject(StartedApp.messages("OnTrackingInfoReceived").get(0));
        // The reportingId in the tracking message must equal the one saved in the "bee7"
        // preferences, and configTimestamp is sent as a string.
        assertEquals(app.activity.getSharedPreferences("bee7", Context.MODE_PRIVATE).getString("reportingId", null),
                tracking.getString("reportingId"));
        assertTrue(tracking.get("configTimestamp") instanceof String);
    }

    @Test
    public void badMinigameJsonAndEntriesWithoutIdAndNoPublisherManager() throws Exception {
        // Text that is not JSON leaves the wall without rows instead of failing the start.
        start(false, "not json");
        assertTrue(rows().isEmpty());
        // parsing stops at the entry without id, the vault after it is not found
        call(() -> publisher.UpdateMinigames("[{\"id\":\"icon\",\"name\":\"Icon Run\"},{\"name\":\"No id\"},"
                + "{\"id\":\"vault\",\"name\":\"Vault\",\"type\":\"vault\"}]"));
        assertEquals(Arrays.asList("Icon Run"), rows());

        // With the manager nulled by reflection, ShowGameWall cannot open a wall and cancels
        // instead, sending _NativeDialogCancelled once.
        managerField().set(publisher, null);
        call(() -> publisher.ShowGameWall());
        assertEquals(1, StartedApp.messages("_NativeDialogCancelled").size());
    }
}
