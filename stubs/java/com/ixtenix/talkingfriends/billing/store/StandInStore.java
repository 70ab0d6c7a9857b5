// Stand-in for the store's billing service behind PurchaseManager in the Xiaomi build. It knows
// the items and their prices in yuan from items.json beside it (stubs/resources) and answers at
// once through the EventBus: -200 on checkBillingSupported with the consumed subscriptions, -202
// ERROR for an item it does not know or still holds unconsumed, and -202 CANCELED (unpaid) for
// every other buy, unless a test has called payNextPurchase(): that one buy is paid and gives
// -202 PURCHASED, -204 and -203 true. A buy of a known item first gives -208 with the money paid
// so far. consume forgets a purchase (a subscription is kept as consumed until cancelled).
package com.ixtenix.talkingfriends.billing.store;

import android.util.Pair;

import com.ixtenix.talkingfriends.billing.PurchaseManager;
import com.ixtenix.talkingfriends.billing.PurchaseStateChangeData;
import com.ixtenix.talkingfriends.billing.PurchaseStateChangeData.PurchaseState;
import com.ixtenix.talkingfriends.billing.VerificationData;
import com.ixtenix.talkingfriends.event.EventBus;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Scanner;
import java.util.Set;
import java.util.UUID;

public class StandInStore implements PurchaseManager {

    private static final String CURRENCY = "CNY";

    private final Map<String, Integer> prices = new HashMap<>();
    private final Set<String> subscriptionItems = new HashSet<>();
    private final Set<String> unconsumed = new HashSet<>();
    private final Set<String> consumedSubscriptions = new HashSet<>();
    private boolean nextPurchasePaid;
    private double moneySpent;

    public StandInStore() {
        try (InputStream in = StandInStore.class.getResourceAsStream("items.json")) {
            JSONArray items = new JSONArray(new Scanner(in, "UTF-8").useDelimiter("\\A").next());
            for (int i = 0; i < items.length(); i++) {
                JSONObject item = items.getJSONObject(i);
                prices.put(item.getString("id"), item.getInt("price"));
                if (item.optBoolean("subscription")) {
                    subscriptionItems.add(item.getString("id"));
                }
            }
        } catch (IOException | JSONException e) {
            throw new IllegalStateException("The store's items.json cannot be read", e);
        }
    }

    /** Called by a test only: the next buy of a known item is paid. */
    public void payNextPurchase() {
        nextPurchasePaid = true;
    }

    @Override
    public String getStoreName() {
        return "xiaomi";
    }

    @Override
    public String getPrice(String iapId) {
        Integer price = prices.get(iapId);
        return price == null ? null : price + "元";
    }

    @Override
    public Pair<Float, String> getPricePair(String iapId) {
        Integer price = prices.get(iapId);
        return price == null ? null : new Pair<>(price.floatValue(), CURRENCY);
    }

    @Override
    public void checkBillingSupported(List<String> productIds) {
        List<String> held = new ArrayList<>();
        for (String id : productIds) {
            if (consumedSubscriptions.contains(id)) {
                held.add(id);
            }
        }
        EventBus.getInstance().fireEvent(-200, held);
    }

    @Override
    public void buy(String iapId, String developerPayload) {
        EventBus bus = EventBus.getInstance();
        if (!prices.containsKey(iapId) || unconsumed.contains(iapId) || consumedSubscriptions.contains(iapId)) {
            bus.fireEvent(-202, new PurchaseStateChangeData(PurchaseState.ERROR, iapId, null, null, developerPayload));
            return;
        }
        bus.fireEvent(-208, new VerificationData(moneySpent, moneySpent));
        if (!nextPurchasePaid) {
            bus.fireEvent(-202, new PurchaseStateChangeData(PurchaseState.CANCELED, iapId, null, null, developerPayload));
            return;
        }
        nextPurchasePaid = false;
        unconsumed.add(iapId);
        moneySpent += prices.get(iapId);
        bus.fireEvent(-202, new PurchaseStateChangeData(PurchaseState.PURCHASED, iapId,
                UUID.randomUUID().toString(), UUID.randomUUID().toString(), developerPayload));
        bus.fireEvent(-204, iapId);
        bus.fireEvent(-203, true);
    }

    @Override
    public void consume(String iapId) {
        if (unconsumed.remove(iapId) && subscriptionItems.contains(iapId)) {
            consumedSubscriptions.add(iapId);
        }
    }

    @Override
    public void consumeDebug() {
        unconsumed.clear();
        consumedSubscriptions.clear();
    }

    @Override
    public void cancelSubscriptions(List<String> iapIds) {
        consumedSubscriptions.removeAll(iapIds);
    }

    @Override
    public boolean quitWithCustomAd() {
        return false;
    }
}
