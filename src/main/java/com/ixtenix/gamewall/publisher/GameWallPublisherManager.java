package com.ixtenix.gamewall.publisher;

import android.app.Activity;
import android.app.Dialog;

import com.bee7.gamewall.Bee7InnerAppImpl;
import com.bee7.gamewall.GameWallImpl;
import com.bee7.gamewall.interfaces.Bee7GameWallViewsInterface;
import com.bee7.sdk.common.Reward;
import com.bee7.sdk.publisher.appoffer.AppOffer;
import com.ixtenix.funnetworks.util.Logger;
import com.ixtenix.talkingfriends.event.EventBus;

import java.util.ArrayList;
import java.util.List;

/**
 * Runs the Bee7 game wall for the app: startPublisher builds it with the local mini-games, show and
 * hide open and close it, settings are handed on to it, its availability is fired as event 12001 on
 * the given EventBus and its rewards go to the RewardInterface. Its other callbacks are left to the
 * subclass.
 */
public abstract class GameWallPublisherManager implements GameWallImpl.GameWallListener {

    public interface RewardInterface {
        void giveReward(Reward reward);
    }

    private static final String TAG = GameWallPublisherManager.class.getSimpleName();

    protected final Activity activity;
    private GameWallImpl gameWall;
    private Dialog dialog;
    private boolean gameWallVisible;
    private EventBus eventBus;
    private RewardInterface rewardInterface;
    private List<Bee7InnerAppImpl> localMinigames;
    private Bee7GameWallViewsInterface bee7GameWallViewsInterface;
    private String promoConfiguration;
    private String testVariant;
    private String testVendorId;

    public GameWallPublisherManager(Activity activity) {
        this.activity = activity;
    }

    /**
     * Builds the wall. Mini-games, views interface, test settings and a promo configuration given
     * before are handed to it here.
     */
    public void startPublisher(String apiKey, String scheme, EventBus eventBus, RewardInterface rewardInterface) {
        Logger.debug(TAG, "Starting publisher");
        this.eventBus = eventBus;
        this.rewardInterface = rewardInterface;
        gameWall = new GameWallImpl(activity, this, bee7GameWallViewsInterface, apiKey, scheme);
        if (testVariant != null) {
            gameWall.setTestVariant(testVariant);
        }
        if (testVendorId != null) {
            gameWall.setTestVendorId(testVendorId);
        }
        if (localMinigames != null) {
            gameWall.updateMiniGames(new ArrayList<AppOffer>(localMinigames));
        }
        if (promoConfiguration != null) {
            gameWall.setPromoConfiguration(promoConfiguration);
        }
    }

    /** Null until startPublisher. */
    public GameWallImpl getGameWall() {
        return gameWall;
    }

    public Dialog getDialog() {
        return dialog;
    }

    /** The dialog that the next show places the wall in; hide drops it. */
    public void setDialog(Dialog dialog) {
        this.dialog = dialog;
    }

    public void show() {
        showInternal();
    }

    protected abstract void showInternal();

    public void hide() {
        if (gameWall != null) {
            gameWall.hide();
        }
        dialog = null;
    }

    public boolean isGameWallVisible() {
        return gameWallVisible;
    }

    /** Back closes the wall while it shows or its dialog is up. */
    public void onBackPressed() {
        if (gameWallVisible || dialog != null) {
            onGameWallWillClose();
        }
    }

    @Override
    public void onVisibleChange(boolean visible, boolean isGameWall) {
        if (isGameWall) {
            gameWallVisible = visible;
        }
    }

    @Override
    public void onGameWallAvailable(boolean available) {
        eventBus.fireEvent(12001, available);
    }

    @Override
    public void onReward(Reward reward) {
        rewardInterface.giveReward(reward);
    }

    public void onGameWallButtonImpression() {
        if (gameWall != null) {
            gameWall.onGameWallButtonImpression();
        }
    }

    /** Without a birth year (-1). */
    public void setAgeGate(boolean hasPassed) {
        setAgeGate(hasPassed, -1);
    }

    public void setAgeGate(boolean hasPassed, int birthYear) {
        if (gameWall != null) {
            gameWall.setAgeGate(hasPassed, birthYear);
        }
    }

    public void setUserGender(int gender) {
        if (gameWall != null) {
            gameWall.setUserGender(gender);
        }
    }

    public void setTestVariant(String variant) {
        testVariant = variant;
        if (gameWall != null) {
            gameWall.setTestVariant(variant);
        }
    }

    public void setTestVendorId(String vendorId) {
        testVendorId = vendorId;
        if (gameWall != null) {
            gameWall.setTestVendorId(vendorId);
        }
    }

    public void setLocalMinigames(List<Bee7InnerAppImpl> localMinigames) {
        this.localMinigames = localMinigames;
    }

    public void setBee7GameWallViewsInterface(Bee7GameWallViewsInterface bee7GameWallViewsInterface) {
        this.bee7GameWallViewsInterface = bee7GameWallViewsInterface;
    }

    public void updatePromoConfiguration(String config) {
        promoConfiguration = config;
        if (gameWall != null) {
            gameWall.setPromoConfiguration(config);
        }
    }
}
