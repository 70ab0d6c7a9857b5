package com.ixtenix.talkingfriends.billing;

import android.app.Activity;
import android.app.ProgressDialog;
import android.util.Pair;

import java.util.List;

/**
 * A store's billing. Results come back through the EventBus: -200 billing available (the list of
 * consumed subscriptions), -202 purchase state change ({@link PurchaseStateChangeData}), -203 IAP
 * verified (Boolean), -204 analytics purchase (iap id), -208 buy verification
 * ({@link VerificationData}).
 */
public interface PurchaseManager {

    String getStoreName();

    /** The price as the store formats it, e.g. "6元"; null when the item is unknown. */
    String getPrice(String iapId);

    /** The price and its currency code, e.g. 6.0 and "CNY"; null when the item is unknown. */
    Pair<Float, String> getPricePair(String iapId);

    void checkBillingSupported(List<String> productIds);

    void buy(String iapId, String developerPayload);

    void consume(String iapId);

    void consumeDebug();

    void cancelSubscriptions(List<String> iapIds);

    /** True when the store shows its own ad on quit. */
    boolean quitWithCustomAd();

    /** The progress dialog shown over the activity while a purchase runs. */
    class Util {
        private static ProgressDialog progressDialog;

        public static void showProgressBar(final Activity activity) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (progressDialog == null) {
                        progressDialog = ProgressDialog.show(activity, null, null, true);
                    }
                }
            });
        }

        public static void hideProgressBar(Activity activity) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (progressDialog != null) {
                        progressDialog.dismiss();
                        progressDialog = null;
                    }
                }
            });
        }
    }
}
