/*
 * Bridges the engine's store calls to a PurchaseManager and reports results back through
 * EngineHelper.sendMessage to NativeInterface as JSON strings. The constructor registers for
 * billing, analytics and resume events on the EventBus. The PurchaseManager itself is created
 * later by lateInit, which startLoadingStoreData runs on first use. Until then, resume events and
 * subscription cancellations are queued, and lateInit replays or flushes them.
 * startLoadingStoreData also stores the IAP id list that onStoreDataLoad iterates, and purchases
 * pass through PayStatistics, which both records paid prices and can block buying.
 */
package com.ixtenix.engine.purchases;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;
import android.util.Pair;

import com.appsflyer.AppsFlyerLib;
import com.ixtenix.engine.EngineCallback;
import com.ixtenix.engine.EngineHelper;
import com.ixtenix.engine.EventPair;
import com.ixtenix.engine.R;
import com.ixtenix.engine.social.Facebook;
import com.ixtenix.engine.store.settings.BaseStoreSettings;
import com.ixtenix.funnetworks.repackaged.com.google.common.base.Preconditions;
import com.ixtenix.funnetworks.util.Logger;
import com.ixtenix.funnetworks.util.Util;
import com.ixtenix.repackaged.com.google.gson.JsonArray;
import com.ixtenix.repackaged.com.google.gson.JsonObject;
import com.ixtenix.talkingfriends.billing.PurchaseManager;
import com.ixtenix.talkingfriends.billing.PurchaseStateChangeData;
import com.ixtenix.talkingfriends.billing.VerificationData;
import com.ixtenix.talkingfriends.event.EventBus;
import com.ixtenix.talkingfriends.event.EventListener;

import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.springframework.util.StringUtils;

public class PurchaseManagerWrapper implements EventListener {

	// Event ids handled by this listener
	private static final int BILLING_BECOMES_AVAILABLE = -200;
	private static final int BILLING_PURCHASE_STATE_CHANGE = -202;
	private static final int BILLING_VERIFY_IAP_FINISHED = -203;
	private static final int ANALYTICS_PURCHASE = -204;
	private static final int BILLING_BUY_VERIFICATION_LOAD = -208;
	private static final int LIFECYCLE_ACTIVITY_RESUME = -1;

	/**
	 * Null until lateInit runs; methods that use it without a null check require that lateInit has
	 * already happened.
	 */
	private PurchaseManager purchaseManager;

	protected EngineHelper activity;

	/**
	 * Set by startLoadingStoreData and read by onStoreDataLoad, so the id list must be loaded
	 * before billing becomes available.
	 */
	private String[] iapIds;
	/**
	 * Resume events received before the manager exists, kept in arrival order for lateInit.
	 */
	private LinkedHashSet<EventPair> preSetupEvents = new LinkedHashSet<>();

	/**
	 * Subscription ids whose cancellation was requested before the manager existed.
	 */
	private LinkedList<String> lateCancelSubscriptions = new LinkedList<>();

	public PurchaseManagerWrapper(Activity activity) {
		this.activity = (EngineHelper) activity;

		EventBus.getInstance().addListener(BILLING_BECOMES_AVAILABLE, this);
		EventBus.getInstance().addListener(BILLING_PURCHASE_STATE_CHANGE, this);
		EventBus.getInstance().addListener(BILLING_VERIFY_IAP_FINISHED, this);
		EventBus.getInstance().addListener(ANALYTICS_PURCHASE, this);
		EventBus.getInstance().addListener(BILLING_BUY_VERIFICATION_LOAD, this);
		EventBus.getInstance().addListener(LIFECYCLE_ACTIVITY_RESUME, this);

		// Gives PayStatistics its Activity; only the first wrapper's Activity is kept, since Init
		// ignores later calls.
		PayStatistics.Init(activity);
	}

	public void lateInit() {
		// The store settings choose which PurchaseManager implementation is created.
		this.purchaseManager = getSettings().getPurchaseManager(activity);

		// Buffered events are replayed only for the store named amazon, whose manager must then
		// implement EventListener or the cast throws; other stores discard them.
		if (this.purchaseManager.getStoreName().equals("amazon")){
			for (EventPair event : this.preSetupEvents) {
				((EventListener) this.purchaseManager).onEvent(event.eventId, event.data);
			}
			preSetupEvents.clear();
		}else {
			preSetupEvents.clear(); //just clear other events
		}

		// Cancellations requested before setup are passed on once, then dropped from the queue.
		if (!this.lateCancelSubscriptions.isEmpty()) {
			this.purchaseManager.cancelSubscriptions(this.lateCancelSubscriptions);
			this.lateCancelSubscriptions.clear();
		}
	}

	public BaseStoreSettings getSettings() {
		return this.activity.getSettings();
	}


	public Pair<Float, String> getPricePair(String id){
		return purchaseManager.getPricePair(id);
	}

	public void checkBillingSupported(List<String> productIds){
		purchaseManager.checkBillingSupported(productIds);
	}

	public void consumeDebug(){
		purchaseManager.consumeDebug();
	}

	@Override
	public void onEvent(int event, Object data) {
		switch (event) {
		case BILLING_BECOMES_AVAILABLE:
			// Billing events assume lateInit already ran; checkNotNull throws NullPointerException
			// with this message otherwise.
			Preconditions.checkNotNull(this.purchaseManager, "BILLING_BECOMES_AVAILABLE purchaseManager BILLING_BECOMES_AVAILABLE");

			// The data is the list of subscription ids already held, and it may be null.
			onStoreDataLoad((List<String>) data);
			break;

		case BILLING_PURCHASE_STATE_CHANGE: {
			Preconditions.checkNotNull(this.purchaseManager, "BILLING_PURCHASE_STATE_CHANGE purchaseManager null");

			PurchaseStateChangeData purchaseData = (PurchaseStateChangeData) data;
			switch (purchaseData.getPurchaseState()) {
			case PURCHASED:
				// The formatted price string goes to PayStatistics, which strips 元 and parses it
				// as an integer, before success is reported.
				PayStatistics.AddPay(purchaseManager.getPrice(purchaseData.getItemId()));
				onBuyComplete(purchaseData.getItemId(), purchaseData.getOrderId(), purchaseData.getPurchaseToken(), purchaseData.getDeveloperPayload());
				break;
			case CANCELED:
				// A cancel is reported as CANCELED; ERROR below is reported as FAILURE and also
				// shows a dialog.
				onBuyFail(purchaseData.getItemId(), true);
				break;
			case ERROR:
				onBuyFail(purchaseData.getItemId(), false);
				Util.showDialog(this.activity, 0, R.string.transaction_cannot_be_completed);
				break;
			}
		}
			break;

		case BILLING_VERIFY_IAP_FINISHED: {
			boolean success = (boolean) data;
			// A failure sets a persisted flag that nothing here resets, and isVerifyIapFailed
			// reads it; the write is skipped when the flag is already set.
			if (!success) {
				SharedPreferences sharedPrefs = this.activity.getSharedPreferences("prefs", Context.MODE_PRIVATE);
				boolean verifyIapFailed = sharedPrefs.getBoolean("verifyIapFailed", false);
				if (!verifyIapFailed) {
					SharedPreferences.Editor editor = sharedPrefs.edit();
					editor.putBoolean("verifyIapFailed", true);
					editor.commit();
				}
			}
			break;
		}
		case BILLING_BUY_VERIFICATION_LOAD:
			VerificationData verificationData = (VerificationData) data;
			onBuyVerificationReceived(verificationData);
			break;
			
        case ANALYTICS_PURCHASE:
            // The data is the IAP id; the AppsFlyer purchase event is sent only when a price is
            // known, e.g. (0.99, "USD") gives af_revenue 0.99 and af_currency USD.
            Pair<Float, String> price = this.purchaseManager.getPricePair((String) data);
            if (price != null) {
                Map<String, Object> map = new HashMap<String, Object>();
                map.put("af_revenue", price.first);
                map.put("af_content_id", data);
                map.put("af_currency", price.second);

				AppsFlyerLib.getInstance().trackEvent(this.activity.getApplicationContext(), "af_purchase", map);
            }
            break;

		case LIFECYCLE_ACTIVITY_RESUME:
			// Resume events matter only before setup; once the manager exists they are ignored
			// here.
			if (this.purchaseManager == null) {
				this.preSetupEvents.add(new EventPair(event, data));
			}
			break;

		default:
			// Only the registered ids reach this listener, so any other id is treated as an error.
			throw new IllegalStateException("Unhandeled action: " + event);
		}
	}

	/**
	 * Returns false when the verification-failed flag was never set.
	 */
	public static boolean isVerifyIapFailed(Context context) {
		return context.getSharedPreferences("prefs", Context.MODE_PRIVATE).getBoolean("verifyIapFailed", false);
	}

	protected Facebook getFacebook() {
		return this.activity.getFacebook();
	}

	/**
	 * Sends id, transactionId, developerPayload, receiptData, and price with currencyId when a
	 * price is known.
	 */
	private void onBuyComplete(String iapId, String orderId, String purchaseToken, String developerPayload) {
		PurchaseManager.Util.hideProgressBar(this.activity);
		JsonObject json = new JsonObject();
		json.addProperty("id", iapId);
		json.addProperty("transactionId", orderId);
		json.addProperty("developerPayload", developerPayload);

		JsonObject receiptDataJson = new JsonObject();
		receiptDataJson.addProperty("orderId", orderId);
		receiptDataJson.addProperty("packageName", this.activity.getPackageName());
		receiptDataJson.addProperty("productId", iapId);
		if (purchaseToken != null) {
			receiptDataJson.addProperty("token", purchaseToken);
		}

		// Added as a string property, so the receiver gets the receipt JSON text rather than a
		// nested object.
		json.addProperty("receiptData", receiptDataJson.toString());

		Pair<Float, String> price = this.purchaseManager.getPricePair(iapId);
		if (price != null) {
			json.addProperty("price", price.first);
			json.addProperty("currencyId", price.second);
		}

		String dataJ = json.toString();
		EngineHelper.sendMessage("NativeInterface", "_OnBuyComplete", dataJ);
	}

	private void onBuyFail(String iapId, boolean userCanceled) {
		PurchaseManager.Util.hideProgressBar(this.activity);
		JsonObject json = new JsonObject();

		// The IAP id is the key, e.g. {"gems":"CANCELED"}.
		json.addProperty(iapId, userCanceled ? "CANCELED" : "FAILURE");

		String dataString = json.toString();
		EngineHelper.sendMessage("NativeInterface", "_OnBuyFail", dataString);
	}

	private void onBuyVerificationReceived(VerificationData verificationData) {
		JsonObject json = new JsonObject();

		// pI is included only when both amounts are real numbers; otherwise the message is just
		// {}.
		if (!Double.isNaN(verificationData.getMoneySpentInRequestedApp()) &&
				!Double.isNaN(verificationData.getMoneySpentInAllApps())) {
			JsonObject purchaseInfoJson = new JsonObject();
			purchaseInfoJson.addProperty("mSIRA", verificationData.getMoneySpentInRequestedApp());
			purchaseInfoJson.addProperty("mSIAAs", verificationData.getMoneySpentInAllApps());

			json.add("pI", purchaseInfoJson);
		}

		String dataJ = json.toString();
		EngineHelper.sendMessage("NativeInterface", "_OnBuyVerificationReceived", dataJ);
	}
	
	public void onStoreDataLoad(List<String> consumedSubscriptions) {
		JsonArray iapsDataJsonArray = new JsonArray();

		// Requires iapIds from startLoadingStoreData; a null array throws here.
		for (String iapId : this.iapIds) {
			JsonObject iapDataJson = new JsonObject();
			iapDataJson.addProperty("id", iapId);

			String formattedPrice = this.purchaseManager.getPrice(iapId);
			
			if (formattedPrice != null) {
				iapDataJson.addProperty("formattedPrice", formattedPrice);
			}

			// Marked subscribed only when the id appears in the list of held subscriptions.
			if (consumedSubscriptions != null && consumedSubscriptions.contains(iapId)) {
				iapDataJson.addProperty("subscribed", true);
			}

			Pair<Float, String> price = this.purchaseManager.getPricePair(iapId);
			// Ids without a price pair are left out of the array entirely, even when a formatted
			// price exists.
			if (price != null) {
				iapDataJson.addProperty("price", price.first);
				iapDataJson.addProperty("currencyId", price.second);
                Log.e("LCAO","------返回数据: "+iapDataJson);
				iapsDataJsonArray.add(iapDataJson);
			}
		}

		String dataJ = iapsDataJsonArray.toString();
		EngineHelper.sendMessage("NativeInterface", "_OnStoreDataLoad", dataJ);
	}

	@EngineCallback
	public boolean isStoreAvailable() {
		//忽略当前操作，保证直接调用开始购买
		return true;
	}

	@EngineCallback
	public void startLoadingStoreData(final String iapIdsS) {
		EngineHelper.runOnUiThreadCustom(new Runnable() {
			@Override
			public void run() {
				// The first load creates the manager lazily, on the UI thread.
				if (purchaseManager == null) {
					lateInit();
				}

				// Spaces are stripped before splitting, so "a, b ,c" becomes [a, b, c].
				String customJson = iapIdsS.replace(" ", "");
				iapIds = StringUtils.commaDelimitedListToStringArray(customJson);
				purchaseManager.checkBillingSupported(Arrays.asList(iapIds));
			}
		});

	}

	@EngineCallback
	public void startBuying(String id) {
		// Buys with a null developer payload.
		startBuying(id, null);
	}

	@EngineCallback
	public void startBuying(final String iapId, final String developerPayload) {
		// Shown before the UI-thread hop; both onBuyFail and onBuyComplete hide it again.
		PurchaseManager.Util.showProgressBar(this.activity);
		EngineHelper.runOnUiThreadCustom(new Runnable() {
			@Override
			public void run() {
					// When certification is required, no purchase starts and the attempt is
					// reported as a user cancel.
					if (PayStatistics.IsCertification()){
						purchaseManager.buy(iapId, developerPayload);
					}else {
						onBuyFail(iapId,true);
					}
			}
		});
	}

	@EngineCallback
	public void confirmPurchaseProcessed(final String iapId, String receipt) {
		// A null id is ignored; otherwise the item is consumed on the UI thread.
		if (iapId != null) {
			EngineHelper.runOnUiThreadCustom(new Runnable() {
				@Override
				public void run() {
					purchaseManager.consume(iapId);
				}
			});
		}
	}

	public boolean quitWithCustomAd() {
		// Returns false instead of throwing when called before lateInit.
		try {
			return purchaseManager.quitWithCustomAd();
		} catch (NullPointerException e) {
			Logger.error("Error: PurchaseManager is null.");
			return false;
		}
	}

	public void cancelSubscriptions(List<String> subscriptionIapIdsList) {
		// Before lateInit, the ids are queued and passed to the manager once it is created.
		if (this.purchaseManager != null) {
			this.purchaseManager.cancelSubscriptions(subscriptionIapIdsList);
		} else {
			this.lateCancelSubscriptions.addAll(subscriptionIapIdsList);
		}
	}
}
