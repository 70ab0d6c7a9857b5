/*
 * Drives PurchaseManagerWrapper through a fully started app, calling startLoadingStoreData,
 * startBuying and confirmPurchaseProcessed as the engine would. The tests then read back from
 * StartedApp the JSON messages the wrapper sends: _OnStoreDataLoad, _OnBuyComplete, _OnBuyFail and
 * _OnBuyVerificationReceived. StandInStore decides each outcome: an unpaid buy comes back
 * CANCELED, and a purchase that has not been consumed makes the next buy of the same id fail. Side
 * effects checked include the PayStatistics total, the ChinaAdLimit payMoney count, tracked
 * AppsFlyer events and the remembered IAP verification failure. Setup clears shared singletons so
 * every count starts from zero.
 */
package com.ixtenix.engine.purchases;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.util.Pair;

import com.appsflyer.AppsFlyerLib;
import com.ixtenix.engine.R;
import com.ixtenix.starliteengine.StartedApp;
import com.ixtenix.talkingfriends.billing.VerificationData;
import com.ixtenix.talkingfriends.billing.store.StandInStore;
import com.ixtenix.talkingfriends.event.EventBus;
import com.jinke.demand.IdCardAcrivity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

/** The purchase callbacks as the engine calls them on getPurchaseManagerWrapper(), with the store stand-in. */
@RunWith(RobolectricTestRunner.class)
public class PurchaseManagerWrapperTest {
    private StartedApp app;
    private PurchaseManagerWrapper purchases;

    @Before
    public void forgetEarlierApps() throws Exception {
        // The reset happens before start(), so the app's own buy flow does not pick up a total
        // left by an earlier test.
        Field instance = PayStatistics.class.getDeclaredField("mPayStatistics");
        instance.setAccessible(true);
        instance.set(null, null);
        // The tracked-event list belongs to the AppsFlyerLib singleton and outlives a test, so it
        // is cleared to keep the size checks exact.
        AppsFlyerLib.getInstance().getTrackedEvents().clear();
    }

    @After
    public void tearDown() {
        // Every test assigns app, either through start() or directly, so stop is not called on
        // null.
        app.stop();
    }

    private void start() throws Exception {
        app = StartedApp.start();
        app.activity.AfterUnityResume();
        purchases = app.activity.getPurchaseManagerWrapper();
    }

    private StandInStore store() {
        // The cast relies on the test build's settings returning a StandInStore as the purchase
        // manager.
        return (StandInStore) app.activity.getSettings().getPurchaseManager(app.activity);
    }

    /** Starts a buy and returns the last _OnBuyFail / _OnBuyComplete it gave. */
    private String buy(String id, String payload, final String answer) throws Exception {
        // Messages are counted before the call, so the wait detects a new answer even when earlier
        // buys already produced messages with the same name. The newest one is returned.
        final int before = StartedApp.messages(answer).size();
        purchases.startBuying(id, payload);
        app.waitFor(() -> StartedApp.messages(answer).size() > before);
        List<String> answers = StartedApp.messages(answer);
        return answers.get(answers.size() - 1);
    }

    private JSONArray loadStoreData(String ids) throws Exception {
        final int before = StartedApp.messages("_OnStoreDataLoad").size();
        purchases.startLoadingStoreData(ids);
        app.waitFor(() -> StartedApp.messages("_OnStoreDataLoad").size() > before);
        List<String> loads = StartedApp.messages("_OnStoreDataLoad");
        // The newest _OnStoreDataLoad payload is a JSON array holding one object per listed item.
        return new JSONArray(loads.get(loads.size() - 1));
    }

    @Test
    public void storeDataListsEachItemWithPricePairAndLeavesOutOneWithout() throws Exception {
        start();
        // Three ids are requested with spaces after the commas. gems_1 has no price pair, so only
        // two items come back, in the order requested.
        JSONArray items = loadStoreData("coins_6, vip_month, gems_1");
        assertEquals(2, items.length());
        JSONObject coins = items.getJSONObject(0);
        assertEquals("coins_6", coins.getString("id"));
        assertEquals("6元", coins.getString("formattedPrice"));
        assertEquals(6.0, coins.getDouble("price"), 0);
        assertEquals("CNY", coins.getString("currencyId"));
        // No subscription state is reported for this consumable item.
        assertFalse(coins.has("subscribed"));
        assertEquals("vip_month", items.getJSONObject(1).getString("id"));
    }

    @Test
    public void unpaidBuyIsCancelledAndStoreErrorFailsWithDialog() throws Exception {
        start();
        loadStoreData("coins_6");
        // The one-argument startBuying shows a progress dialog at once; the dialog is checked
        // again after the answer arrives.
        purchases.startBuying("coins_6");
        Dialog progress = ShadowDialog.getLatestDialog();
        assertTrue(progress instanceof ProgressDialog && progress.isShowing());
        app.waitFor(() -> !StartedApp.messages("_OnBuyFail").isEmpty());
        // idle drains the main looper, so main-thread work queued along with the answer, such as
        // hiding the dialog, has already run.
        app.idle();
        assertFalse(progress.isShowing());
        assertEquals(Arrays.asList("{\"coins_6\":\"CANCELED\"}"), StartedApp.messages("_OnBuyFail"));
        // Even a cancelled buy reports verification data. Both amounts are 0.0 because nothing has
        // been paid yet.
        assertEquals(Arrays.asList("{\"pI\":{\"mSIRA\":0.0,\"mSIAAs\":0.0}}"), StartedApp.messages("_OnBuyVerificationReceived"));
        assertTrue(StartedApp.messages("_OnBuyComplete").isEmpty());
        // A cancelled buy adds nothing to the PayStatistics total.
        assertEquals(0, stored("StatisticsAmount", "StatisticsAmount"));

        // gems_1 was not loaded and has no price, so it fails with FAILURE rather than CANCELED,
        // and an alert showing transaction_cannot_be_completed follows.
        assertEquals("{\"gems_1\":\"FAILURE\"}", buy("gems_1", null, "_OnBuyFail"));
        app.idle();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals(app.activity.getString(R.string.transaction_cannot_be_completed),
                shadowOf(dialog).getMessage().toString());
        // Neither failure is tracked as a purchase.
        assertTrue(AppsFlyerLib.getInstance().getTrackedEvents().isEmpty());
    }

    @Test
    public void paidBuyCompletesIsCountedAndTrackedAndStaysHeldUntilConsumed() throws Exception {
        start();
        loadStoreData("coins_6");
        // Marks the next buy as paid, so it completes instead of being cancelled.
        store().payNextPurchase();
        JSONObject complete = new JSONObject(buy("coins_6", "level-3", "_OnBuyComplete"));
        assertEquals("coins_6", complete.getString("id"));
        assertEquals("level-3", complete.getString("developerPayload"));
        assertEquals(6.0, complete.getDouble("price"), 0);
        assertEquals("CNY", complete.getString("currencyId"));
        // receiptData is itself a JSON string, and its orderId matches the top-level
        // transactionId.
        JSONObject receipt = new JSONObject(complete.getString("receiptData"));
        assertEquals(complete.getString("transactionId"), receipt.getString("orderId"));
        assertEquals(app.activity.getPackageName(), receipt.getString("packageName"));
        assertEquals("coins_6", receipt.getString("productId"));
        assertTrue(receipt.has("token"));

        // The price 6 is added to StatisticsAmount, while ChinaAdLimit's payMoney reads 1 after
        // this single purchase.
        assertEquals(6, stored("StatisticsAmount", "StatisticsAmount"));
        assertEquals(1, stored("ChinaAdLimit", "payMoney"));
        List<Pair<String, Map<String, Object>>> tracked = AppsFlyerLib.getInstance().getTrackedEvents();
        assertEquals(1, tracked.size());
        assertEquals("af_purchase", tracked.get(0).first);
        // af_revenue is a boxed Float, so it is compared with 6.0f; a Double 6.0 would not be
        // equal to it.
        assertEquals(6.0f, tracked.get(0).second.get("af_revenue"));
        assertEquals("coins_6", tracked.get(0).second.get("af_content_id"));
        assertEquals("CNY", tracked.get(0).second.get("af_currency"));
        // A successful buy leaves the remembered verification failure unset.
        assertFalse(PurchaseManagerWrapper.isVerifyIapFailed(app.activity));

        // Still held: the store refuses a second buy until the engine confirms the first one.
        assertEquals("{\"coins_6\":\"FAILURE\"}", buy("coins_6", null, "_OnBuyFail"));
        // Confirming the purchase releases it in the store, so the next buy is no longer refused
        // and, being unpaid, comes back CANCELED.
        purchases.confirmPurchaseProcessed("coins_6", complete.getString("receiptData"));
        assertEquals("{\"coins_6\":\"CANCELED\"}", buy("coins_6", null, "_OnBuyFail"));
        List<String> verifications = StartedApp.messages("_OnBuyVerificationReceived");
        // The verification sent with this last buy carries 6.0 for both amounts, where it carried
        // 0.0 before any paid purchase.
        assertEquals("{\"pI\":{\"mSIRA\":6.0,\"mSIAAs\":6.0}}", verifications.get(verifications.size() - 1));
    }

    @Test
    public void verificationWithoutAmountsIsEmptyAndFailedIapVerificationIsRemembered() throws Exception {
        start();
        // A NaN amount produces an empty JSON object instead of a pI entry.
        EventBus.getInstance().fireEvent(-208, new VerificationData(Double.NaN, 12));
        assertEquals(Arrays.asList("{}"), app.awaitMessages("_OnBuyVerificationReceived"));

        loadStoreData("coins_6");
        // Event -204 naming gems_1, which was not loaded, leads to no tracked purchase.
        EventBus.getInstance().fireEvent(-204, "gems_1");
        assertTrue(AppsFlyerLib.getInstance().getTrackedEvents().isEmpty());

        // A lone -203 with true leaves the flag unset. Only after a -203 with false does a
        // following true read as failed, so the false is remembered into the next event.
        EventBus.getInstance().fireEvent(-203, true);
        assertFalse(PurchaseManagerWrapper.isVerifyIapFailed(app.activity));
        EventBus.getInstance().fireEvent(-203, false);
        EventBus.getInstance().fireEvent(-203, true);
        assertTrue(PurchaseManagerWrapper.isVerifyIapFailed(app.activity));
    }

    @Test
    public void refusedRealNameCheckCancelsWithoutAskingTheStore() throws Exception {
        Activity gameCenterBuild = Robolectric.buildActivity(PayStatisticsTest.GameCenterActivity.class).setup().get();
        // Init runs here, before start(), so this game-center activity is the one the check uses,
        // and the IdCardAcrivity launch is later found on it rather than on app.activity.
        PayStatistics.Init(gameCenterBuild);
        // A total of 1000 with no stored card makes the real-name check fail for any later buy.
        PayStatistics.AddPay("1000元");
        start();
        loadStoreData("coins_6");
        store().payNextPurchase();

        // Although the store would pay, the buy is cancelled before the store is asked, so no
        // verification message is sent.
        assertEquals("{\"coins_6\":\"CANCELED\"}", buy("coins_6", null, "_OnBuyFail"));
        assertTrue(StartedApp.messages("_OnBuyVerificationReceived").isEmpty());
        Intent idCard = shadowOf(gameCenterBuild).getNextStartedActivity();
        assertEquals(IdCardAcrivity.class.getName(), idCard.getComponent().getClassName());
    }

    @Test
    public void subscriptionsToCancelAreKeptUntilTheStoreExistsThenHandedOnAfterEachGridDownload() throws Exception {
        // create() builds the activity without starting it, so the saved sTC list is in place
        // before the app starts.
        app = StartedApp.create();
        app.activity.getSharedPreferences("prefs", Context.MODE_PRIVATE).edit().putString("sTC", "[\"vip_month\"]").commit();
        app.controller.start().postCreate(null).resume().visible();
        app.activity.AfterUnityResume();
        // Waiting for the first grid download ensures its handling is done before the subscription
        // steps below.
        app.awaitMessages("_OnFreshGridDataDownload");
        purchases = app.activity.getPurchaseManagerWrapper();

        // The store holds a subscription from before; its answers find no store in the wrapper yet.
        StandInStore store = store();
        store.payNextPurchase();
        try {
            store.buy("vip_month", null);
            fail();
        } catch (NullPointerException expected) {
            // The exact message is checked, so an unrelated NullPointerException would still fail
            // the test.
            assertEquals("BILLING_PURCHASE_STATE_CHANGE purchaseManager null", expected.getMessage());
        }
        // Consuming clears the earlier purchase, so the later paid buy of vip_month is not refused
        // as still held.
        store.consume("vip_month");
        // A null id is ignored, even before the store is set up.
        purchases.confirmPurchaseProcessed(null, "");
        app.idle();

        // The purchase made before the wrapper had a store leaves vip_month unsubscribed.
        assertFalse(loadStoreData("vip_month").getJSONObject(0).has("subscribed"));

        store.payNextPurchase();
        buy("vip_month", null, "_OnBuyComplete");
        purchases.confirmPurchaseProcessed("vip_month", "");
        // Once a buy completes and is confirmed, vip_month reports subscribed as true.
        assertTrue(loadStoreData("vip_month").getJSONObject(0).getBoolean("subscribed"));

        final int grids = StartedApp.messages("_OnFreshGridDataDownload").size();
        // Setting gotNotification and resuming again leads to another grid download, and after it
        // vip_month is no longer reported as subscribed.
        app.activity.getSharedPreferences("prefs", Context.MODE_PRIVATE).edit().putBoolean("gotNotification", true).commit();
        app.controller.pause().resume();
        app.activity.AfterUnityResume();
        app.waitFor(() -> StartedApp.messages("_OnFreshGridDataDownload").size() > grids);
        assertFalse(loadStoreData("vip_month").getJSONObject(0).has("subscribed"));
    }

    private int stored(String file, String key) {
        // A missing file or key reads as 0, which the cancelled-buy check relies on.
        return app.activity.getSharedPreferences(file, Context.MODE_PRIVATE).getInt(key, 0);
    }
}
