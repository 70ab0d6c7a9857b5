/*
 * An immutable record that a store's billing builds for each finished purchase attempt and posts
 * as event -202. Listeners read the outcome and the store's identifiers through getters; all
 * fields are final, so one instance can be handed to several listeners.
 */
package com.ixtenix.talkingfriends.billing;

/** The data of event -202: how a purchase of one item ended. */
public class PurchaseStateChangeData {

    /**
     * The three outcomes a purchase attempt can end in.
     */
    public enum PurchaseState {
        PURCHASED, CANCELED, ERROR
    }

    private final PurchaseState purchaseState;
    private final String itemId;
    private final String orderId;
    private final String purchaseToken;
    private final String developerPayload;

    /**
     * No argument is checked, so a null passes straight through to its getter.
     */
    public PurchaseStateChangeData(PurchaseState purchaseState, String itemId, String orderId,
                                   String purchaseToken, String developerPayload) {
        this.purchaseState = purchaseState;
        this.itemId = itemId;
        this.orderId = orderId;
        this.purchaseToken = purchaseToken;
        this.developerPayload = developerPayload;
    }

    public PurchaseState getPurchaseState() {
        return purchaseState;
    }

    public String getItemId() {
        return itemId;
    }

    public String getOrderId() {
        return orderId;
    }

    public String getPurchaseToken() {
        return purchaseToken;
    }

    public String getDeveloperPayload() {
        return developerPayload;
    }
}
