// Stand-in for the Bee7 SDK (com.bee7: game wall and ads service, not rebuilt); see the class comment.
package com.bee7.gamewall;

import android.content.res.Resources;
import android.graphics.drawable.Drawable;

import com.bee7.gamewall.interfaces.Bee7InnerApp;
import com.bee7.sdk.publisher.appoffer.AppOffer;

import java.util.concurrent.Callable;

/**
 * Stand-in for the Bee7 SDK's inner app: one of the app's own mini-games that the game wall lists,
 * or (made with create) the vault that the wall shows as its reward icon. It only holds what it was
 * given; onClick starts it.
 */
public class Bee7InnerAppImpl implements Bee7InnerApp, AppOffer {
    private final String id;
    private final Drawable icon;
    private final String name;
    private final Callable<Boolean> onClick;
    private final boolean locked;
    private final int amount;
    private final String currency;

    // vault only
    private boolean vault;
    private long remainingTime;
    private String activeInnerApp;
    boolean opened;
    private boolean free;
    private int requiredKey;
    private int currentKey;

    public Bee7InnerAppImpl(String id, Drawable icon, String name, Callable<Boolean> onClick, boolean locked,
                            int amount, String currency) {
        this.id = id;
        this.icon = icon;
        this.name = name;
        this.onClick = onClick;
        this.locked = locked;
        this.amount = amount;
        this.currency = currency;
    }

    /**
     * Makes the vault: its picture is drawableRes, it is active (its reward can be collected) while
     * opened, activeMiniGame is the mini-game it holds and remainingTime its cool-down.
     */
    public static Bee7InnerApp create(String id, Resources resources, int drawableRes, String name,
                                      Callable<Boolean> onClick, int remainingTime, String activeMiniGame,
                                      boolean opened, boolean free, int requiredKey, int currentKey) {
        Bee7InnerAppImpl vault = new Bee7InnerAppImpl(id, resources.getDrawable(drawableRes, null), name, onClick,
                false, 0, null);
        vault.vault = true;
        vault.remainingTime = remainingTime;
        vault.activeInnerApp = activeMiniGame;
        vault.opened = opened;
        vault.free = free;
        vault.requiredKey = requiredKey;
        vault.currentKey = currentKey;
        return vault;
    }

    public String getId() {
        return id;
    }

    public String getActiveInnerApp() {
        return activeInnerApp;
    }

    @Override
    public boolean isActive() {
        return vault && opened;
    }

    @Override
    public int getAmount() {
        return amount;
    }

    @Override
    public long getCoolDownT() {
        return remainingTime;
    }

    @Override
    public String getCurrency() {
        return currency;
    }

    @Override
    public boolean isFree() {
        return free;
    }

    Drawable getIcon() {
        return icon;
    }

    /** The label the wall shows: the name, with the vault's keys or a locked mark. */
    String getLabel() {
        if (vault) {
            return name + " " + currentKey + "/" + requiredKey;
        }
        return locked ? name + " (locked)" : name;
    }

    Callable<Boolean> getOnClick() {
        return onClick;
    }

    boolean isLocked() {
        return locked;
    }

    boolean isVault() {
        return vault;
    }
}
