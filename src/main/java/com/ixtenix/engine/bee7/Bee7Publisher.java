/*
 * Connects the game engine to two game walls: a Bee7 wall driven by an anonymous
 * GameWallPublisherManagerV3, and a GameWallManager wall that takes over whenever its
 * isGwEnabled() is true. Engine calls marked @EngineCallback mostly move onto the UI thread
 * through EngineHelper.runOnUiThreadCustom and call into one or both managers, while manager and
 * SDK callbacks go back to the engine through EngineHelper.sendMessage under the "Bee7Publisher"
 * name. The o7GwOpened flag records which wall was opened, so closing, back presses and visibility
 * checks reach that same wall; shownDialog holds the fullscreen dialog that hosts the Bee7 wall
 * outside Unity. StartPublisher must run first: it parses the minigames, starts both managers and
 * replays events queued before the Bee7 wall existed, so setImmersiveMode and
 * setBee7GameWallViewsInterface have an effect only when called before it.
 */
package com.ixtenix.engine.bee7;

import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;

import com.bee7.gamewall.Bee7InnerAppImpl;
import com.bee7.gamewall.GameWallImpl;
import com.bee7.gamewall.enums.BannerNotificationPosition;
import com.bee7.gamewall.interfaces.Bee7GameWallViewsInterface;
import com.bee7.gamewall.interfaces.Bee7InnerApp;
import com.bee7.gamewall.interfaces.OnRewardIconListener;
import com.bee7.sdk.ads.Bee7Ads;
import com.bee7.sdk.common.Reward;
import com.bee7.sdk.common.RewardCollection;
import com.bee7.sdk.publisher.OnOfferListener;
import com.bee7.sdk.publisher.Publisher;
import com.bee7.sdk.publisher.appoffer.AppOffer;
import com.ixtenix.engine.EngineCallback;
import com.ixtenix.engine.EngineHelper;
import com.ixtenix.engine.EventPair;
import com.ixtenix.engine.R;
import com.ixtenix.funnetworks.analytics.bigquery.BigQueryEvent;
import com.ixtenix.funnetworks.analytics.bigquery.BigQueryTracker;
import com.ixtenix.funnetworks.ui.dialog.ImmersiveDialog;
import com.ixtenix.funnetworks.util.Log;
import com.ixtenix.funnetworks.util.Logger;
import com.ixtenix.gamewall.GameWallAdInterface;
import com.ixtenix.gamewall.GameWallInterface;
import com.ixtenix.gamewall.GameWallManager;
import com.ixtenix.gamewall.publisher.GameWallPublisherManager;
import com.ixtenix.gamewall.publisher.GameWallPublisherManagerV3;
import com.ixtenix.talkingfriends.event.EventBus;
import com.ixtenix.talkingfriends.event.EventListener;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Bee7Publisher implements EventListener, GameWallInterface, GameWallAdInterface, Bee7Ads.Bee7AdsCallbacks {
    /**
     * Engine host, used as the Context and as the source of resources, views, the ad manager and
     * the BigQuery tracker.
     */
    private EngineHelper main;

    /**
     * Bee7 wall manager. It is assigned only in the constructor, and getGameWall() on it stays
     * null until startPublisher has created the wall.
     */
    private GameWallPublisherManager gameWallPublisherManager;
    private GameWallManager gameWallManager;
    /**
     * Set only when checkAndOpenSoftView opens the GameWallManager wall and cleared when
     * checkAndCloseSoftView closes it. It picks the wall that back presses and isGameWallVisible
     * talk to.
     */
    private boolean o7GwOpened;

    // minigame fields
    private LinkedList<Bee7InnerAppImpl> minigames;
    /**
     * Set by openMinigame so that the next hideView skips the CloseGameWall message; hideView then
     * clears it on every call.
     */
    private boolean closeToMinigame = false;

    private boolean immersiveMode = false;
    /**
     * Multiplier for the virtual currency of non-video rewards, cut to int after multiplying; for
     * example 1.5 × 40 gives 60 and 0.5 × 15 gives 7.5, stored as 7.
     */
    private float gameRewardFactor = 1.f;

    /**
     * Events that arrive while the Bee7 wall is not yet created. The set keeps their arrival
     * order, drops entries that EventPair's equality treats as equal, and is replayed once in
     * StartPublisher.
     */
    private LinkedHashSet<EventPair> preSetupEvents = new LinkedHashSet<EventPair>();
    
    private Bee7GameWallViewsInterface bee7GameWallViewsInterface;

    /**
     * Age-gate values are cached here so initializeBee7Gamewall can pass them on when SetAgeGate*
     * was called before the wall existed; ageGateYear is -1 when no birth year was given.
     */
    private boolean ageGateInfoSet;
    private boolean ageGateHasPassed;
    private int ageGateYear;
    private int ageGateGender;

    private String bee7ApiKey;
    private String bee7Scheme;
    private String storeId;

    /**
     * Builds both managers and registers for three EventBus ids; onEvent throws on any other id,
     * so new registrations need a matching case there.
     */
    public Bee7Publisher(EngineHelper main, String bee7ApiKey, String bee7Scheme, String storeId) {
        this.main = main;
        this.bee7ApiKey = bee7ApiKey;
        this.bee7Scheme = bee7Scheme;
        this.storeId = storeId;
        ageGateInfoSet = false;
        o7GwOpened = false;

        // The GameWallManager receives this object both as its GameWallInterface and as its ad
        // interface, so its callbacks land in the methods at the end of the class.
        gameWallManager = new GameWallManager(main, this, main.getBqTracker());
        gameWallManager.setGameWallAdInterface(this);

        // The Bee7 manager draws into the softViewPlaceholder view, and its overridden callbacks
        // forward each wall event to the engine as a message.
        gameWallPublisherManager = new GameWallPublisherManagerV3(main, (ViewGroup) main.findViewById(R.id.softViewPlaceholder)) {
            @Override
            public void onGameWallShowRequest() {
                Log.d("", "debug bee7gamewall onGameWallShowRequest()");
                EngineHelper.sendMessage("Bee7Publisher", "OnGameWallShowRequest", "");
            }

            @Override
            public void onBannerNotificationShowRequest() {
                Log.d("", "debug bee7gamewall onBannerNotificationShowRequest()");
                // If the wall is already on screen the banner is shown straight away; otherwise
                // the engine is asked and can answer with ShowBannerNotification.
                if (gameWallPublisherManager.isGameWallVisible()) {
                    showBannerNotification();
                } else {
                    EngineHelper.sendMessage("Bee7Publisher", "OnBannerNotificationShowRequest", "");
                }
            }

            @Override
            public void onBannerNotificationClick() {
                Log.d("", "debug bee7gamewall onBannerNotificationClick()");
                EngineHelper.sendMessage("Bee7Publisher", "OnBannerNotificationClick", "");
            }

            @Override
            public void onBannerNotificationVisibilityChanged(boolean visible) {
                Log.d("", "debug bee7gamewall onBannerNotificationVisibilityChanged()");
                EngineHelper.sendMessage("Bee7Publisher", "OnBannerNotificationVisibilityChanged", visible ? "true" : "false");
            }

            @Override
            public boolean onGameWallWillClose() {
                // Closing goes through hideView, so the engine message and the dialog teardown
                // happen the same way as when the manager itself hides the view.
                hideView();
                return false;
            }

            @Override
            public void onReportingId(String reportingId, long reportingIdTs) {
                // Sends both values as JSON, with the timestamp as a string; for example id "abc"
                // and timestamp 12345 give {"reportingId":"abc","configTimestamp":"12345"}. A JSON
                // error is only printed.
                JSONObject report = new JSONObject();

                try {
                    report.put("reportingId", reportingId);
                    report.put("configTimestamp", String.valueOf(reportingIdTs));

                    EngineHelper.sendMessage("Bee7Publisher", "OnTrackingInfoReceived", report.toString());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void hideView() {
                // CloseGameWall is skipped when the wall closes because a minigame was opened; the
                // flag is reset right after, so only that one close is silenced.
                if (!closeToMinigame) {
                    EngineHelper.sendMessage("Bee7Publisher", "CloseGameWall", "");
                }
                closeToMinigame = false;
                // The dialog is set only on the non-Unity path in checkAndOpenSoftView, so on
                // Unity HideGameWall is not called from here.
                if (getDialog() != null) {
                    HideGameWall();
                }
            }

            @Override
            public void onVisibleChange(boolean visible, boolean isGameWall) {
                super.onVisibleChange(visible, isGameWall);
                // When a view that is not the game wall becomes hidden, the engine receives the
                // same cancellation message that openGameWall sends when no manager exists.
                if(!visible && !isGameWall) {
                    EngineHelper.runOnUiThreadCustom(new Runnable() {
                        @Override
                        public void run() {
                            EngineHelper.sendMessage("_NativeDialogCancelled", "");
                        }
                    });
                }
            }

            @Override
            protected void showInternal() {
                // Shows the wall inside the dialog when both exist; otherwise it falls back to the
                // base class's way of showing.
                if (getGameWall() != null && getDialog() != null) {
                    getGameWall().show(getDialog());
                } else {
                    super.showInternal();
                }
            }

            @Override
            public void startLoadingNativeAd() {
                // Each native-ad callback hands off to the engine's ad manager and does nothing,
                // or returns false, when there is no ad manager.
                if (main.getAdManager() != null) {
                    main.getAdManager().fetchNativeAd(main);
                }
            }

            @Override
            public boolean isNativeAdValid() {
                return main.getAdManager() != null ? main.getAdManager().isNativeAdLoaded() : false;
            }

            @Override
            public boolean showNativeAdInViews(Map<String, View> adViews, Map<String, Object> params) {
                return main.getAdManager() != null ? main.getAdManager().showNativeAd(main, adViews, params) : false;
            }

            @Override
            public void closeNativeAd() {
                if (main.getAdManager() != null) {
                    main.getAdManager().closeNativeAd();
                }
            }
        };

        // Subscribes to the back-press event (-10), the event queued before setup (-1) and the
        // availability event (12001), all handled in onEvent.
        EventBus.getInstance().addListener(-10, this);
        EventBus.getInstance().addListener(-1, this);
        EventBus.getInstance().addListener(12001, this);
    }

    /**
     * Passes an empty store id. It is non-null, so initializeBee7Gamewall still forwards it to the
     * wall.
     */
    public Bee7Publisher(EngineHelper main, String bee7ApiKey, String bee7Scheme) {
        this(main, bee7ApiKey, bee7Scheme, "");
    }

    public void updateExternalOffers() {
    }

    /**
     * Uses the GameWallManager wall when it is enabled, showing it in a dialog or an activity
     * depending on the engine type. Otherwise the Bee7 wall is used; outside Unity its dialog must
     * open first, and a failure there returns false before anything is shown. Returns false also
     * when neither wall is available.
     */
    private boolean checkAndOpenSoftView(int id) {
        if (gameWallManager.isGwEnabled()) {
            o7GwOpened = true;
            if (!main.isUnityEngine()) {
                gameWallManager.showInDialog(main);
            } else {
                gameWallManager.showInActivity(main);
            }
        } else if (gameWallPublisherManager != null) {
            if (!main.isUnityEngine()) {
                boolean res = openGameWallDialog();
                if (!res) {
                    return false;
                }
                // The dialog is handed over before show() so that the overridden showInternal
                // draws the wall into it.
                gameWallPublisherManager.setDialog(shownDialog);
            }
            // Banner notifications are turned on as the wall opens and turned off again in
            // checkAndCloseSoftView.
            toggleNotificationShowing(true);
            gameWallPublisherManager.show();
        } else {
            return false;
        }

        return true;
    }

    /**
     * Mirrors checkAndOpenSoftView, using o7GwOpened to pick the wall. On the Bee7 path a failed
     * dismiss is only logged, and shownDialog is cleared either way so the next open builds a new
     * dialog.
     */
    private void checkAndCloseSoftView(int id) {
        if (o7GwOpened) {
            o7GwOpened = false;
            gameWallManager.hide();
        } else {
            if (gameWallPublisherManager != null) {
                toggleNotificationShowing(false);
                gameWallPublisherManager.hide();

                if (!main.isUnityEngine() && shownDialog != null) {
                    try {
                        shownDialog.dismiss();
                    } catch (Exception e) {
                        Logger.debug("Bee7Publisher", "Failed to dismiss dialog", e);
                    }
                    shownDialog = null;
                }
            }
        }
    }
    //***********************/
    //**** Engine calls   ***/
    //***********************/

    @EngineCallback
    public void StartPublisher(final String minigameConfiguration) {
        // Parsing runs on the calling thread. Starting the managers must run on the UI thread, and
        // it assumes minigames is already set, because initializeBee7Gamewall reads it.
        minigames = parseJSONtoMinigameList(minigameConfiguration);

        //run initialisation of publisher manager on ui thread
        EngineHelper.runOnUiThreadCustom(new Runnable() {
            @Override
            public void run() {
                // Minigames are given to GameWallManager before start(), and
                // initializeBee7Gamewall runs before the replay, so the queued events find a
                // started wall.
                gameWallManager.updateMinigames(minigameConfiguration);
                gameWallManager.start();
                initializeBee7Gamewall();
                //execute events which were deferred until init
                for (EventPair eventPair : preSetupEvents) {
                    Bee7Publisher.this.onEvent(eventPair.eventId, eventPair.data);
                }
                // Clearing the queue means each queued event is replayed only once.
                preSetupEvents.clear();
            }
        });
    }

    @EngineCallback
    public void UpdateMinigames(final String minigameConfiguration) {
        //update list of active minigames
        minigames = parseJSONtoMinigameList(minigameConfiguration);
        gameWallManager.updateMinigames(minigameConfiguration);
        //pass value to game wall
        updateMinigames(minigames);
    }

    @EngineCallback
    public void SetOfferTypes(final int offerType) {
        //run logic on ui thread
        EngineHelper.runOnUiThreadCustom(new Runnable() {
            @Override
            public void run() {
                // Maps the engine's codes 0 to 3 to ANY, XPROMO, OTHER and NONE; any other code
                // keeps ANY. For example, 2 asks the Bee7 wall for OTHER offers.
                Publisher.AppOffersType appOffersType = Publisher.AppOffersType.ANY;
                switch (offerType) {
                    case 0:
                        appOffersType = Publisher.AppOffersType.ANY;
                        break;
                    case 1:
                        appOffersType = Publisher.AppOffersType.XPROMO;
                        break;
                    case 2:
                        appOffersType = Publisher.AppOffersType.OTHER;
                        break;
                    case 3:
                        appOffersType = Publisher.AppOffersType.NONE;
                        break;
                }

                if (gameWallPublisherManager.getGameWall() != null) {
                    gameWallPublisherManager.getGameWall().requestAppOffersOfType(appOffersType);
                }

                if (gameWallManager != null && gameWallManager.isGwEnabled()) {
                    // Native ads in the GameWallManager wall are allowed only for code 0 (ANY);
                    // codes 1, 2 and 3 turn them off.
                    gameWallManager.setNativeAdAllowed(offerType == 0);
                }
            }
        });
    }

    @EngineCallback
    public void ToggleNotificationShowing(final boolean show) {
        toggleNotificationShowing(show);
    }

    /**
     * Runs on the UI thread and does nothing until the Bee7 wall exists, so a call made before
     * StartPublisher is lost.
     */
    public void toggleNotificationShowing(final boolean show) {
        EngineHelper.runOnUiThreadCustom(new Runnable() {
            @Override
            public void run() {
                Log.d("", "debug bee7gamewall ToggleNotificationShowing() 1" + show);
                if (gameWallPublisherManager.getGameWall() != null) {
                    Log.d("", "debug bee7gamewall ToggleNotificationShowing() 2" + show);
                    gameWallPublisherManager.getGameWall().toggleNotificationShowing(show);
                }
            }
        });

    }

    @EngineCallback
    public void SetVirtualCurrencyState(final boolean lowCurrency) {
        EngineHelper.runOnUiThreadCustom(new Runnable() {
            @Override
            public void run() {
                if (gameWallPublisherManager.getGameWall() != null) {
                    Log.d("", "debug bee7gamewall setVirtualCurrencyState() " + lowCurrency);
                    gameWallPublisherManager.getGameWall().setVirtualCurrencyState(lowCurrency);
                }
            }
        });
    }

    @EngineCallback
    public void ShowBannerNotification() {
        showBannerNotification();
    }

    public void showBannerNotification() {
        EngineHelper.runOnUiThreadCustom(new Runnable() {
            @Override
            public void run() {
                Log.d("", "debug bee7gamewall showBannerNotification() 1");
                if (gameWallPublisherManager.getGameWall() != null) {
                    Log.d("", "debug bee7gamewall showBannerNotification() 2");
                    // The banner is anchored to the activity's content view and slides from the
                    // top.
                    View view = main.findViewById(android.R.id.content);
                    BannerNotificationPosition position = BannerNotificationPosition.TOP_DOWN;

                    Reward reward = gameWallPublisherManager.getGameWall().showBannerNotification(view, position);

                    // The wall returns a reward only when the banner carries one. A non-video
                    // reward is scaled by gameRewardFactor, for example 25 × 2.0 = 50, and is then
                    // sent as a one-item collection claimed on the spot.
                    if (reward != null) {
                        if (!reward.isVideoReward()) {
                            reward.setVirtualCurrencyAmount((int) (reward.getVirtualCurrencyAmount() * gameRewardFactor));
                        }

                        RewardCollection rewardCollection = new RewardCollection(new ArrayList<Reward>());
                        rewardCollection.add(reward);

                        EngineHelper.sendMessage("Bee7Publisher", "OnInstantRewardClaim", rewardCollection.toJson().toString());
                    }
                }
            }
        });
    }

    @EngineCallback
    public void CloseBannerNotification() {
        closeBannerNotification();
    }

    public void closeBannerNotification() {
        EngineHelper.runOnUiThreadCustom(new Runnable() {
            @Override
            public void run() {
                Log.d("", "debug bee7gamewall CloseBannerNotification()");
                if (gameWallPublisherManager.getGameWall() != null) {
                    gameWallPublisherManager.getGameWall().closeBannerNotification();
                }
            }
        });
    }

    /**
     * method for parsing minigames JSON
     *
     * @param json - JSON with minigames and vault data
     * @return - list of minigames
     */
    private LinkedList<Bee7InnerAppImpl> parseJSONtoMinigameList(String json) {
        // Returns an empty list for null or "" input. The vault, if there is one, goes first; the
        // other entries follow in array order, with the vault's own id skipped. A failure while
        // building one entry skips only that entry, but invalid JSON or a missing "id" or "name"
        // ends parsing and returns what was gathered so far. For example, entries vault "v", "a"
        // and "b" give [v, a, b].
        LinkedList<Bee7InnerAppImpl> parsedGames = new LinkedList<Bee7InnerAppImpl>();
        if (json == null || "".equals(json)) {
            return parsedGames;
        }
        Log.d("Bee7Publisher", json);
        try {
            JSONArray jsonArray = new JSONArray(json);
            // The vault is parsed in a separate pass over the same string, so it can come first no
            // matter where it sits in the array.
            Bee7InnerAppImpl vault = parseMinigameVault(json);
            if (vault != null) {
                parsedGames.add(vault);
            }
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jsonObject = jsonArray.getJSONObject(i);
                final String id = jsonObject.getString("id");
                String name = jsonObject.getString("name");
                // exclude Vault
                if (vault != null) {
                    if (id.equals(vault.getId())) {
                        continue;
                    }
                }

                boolean locked = false;
                if (vault != null) {
                    // An entry whose id equals the vault's active inner app is marked locked;
                    // without a vault nothing is locked.
                    if (id.equals(vault.getActiveInnerApp())) {
                        locked = true;
                    }
                }
                try {
                    // The icon comes from a drawable resource named by the entry's id and may be
                    // null. Tapping the entry calls openMinigame with that id; the callable
                    // returns null for its Boolean.
                    Bee7InnerAppImpl minigame = new Bee7InnerAppImpl(id, getDrawableFromName(id),
                            name,
                            new Callable<Boolean>() {
                                @Override
                                public Boolean call() {
                                    openMinigame(id);
                                    return null;
                                }
                            }, locked, 0, null);
                    parsedGames.add(minigame);
                } catch (Exception ex) {
                    Log.d("Bee7Publisher", "debug parseJSONtoMinigameList failed", ex);
                } catch (OutOfMemoryError e) {
                    Log.d("Bee7Publisher", "debug parseJSONtoMinigameList out of memory");
                }
            }
        } catch (JSONException e) {
            Log.d("Bee7Publisher", "debug parseJSONtoMinigameList failed", e);
        }

        return parsedGames;
    }

    /**
     * Returns the first entry whose "type" is "vault". Missing optional fields default to 0, "" or
     * false, and the opened flag picks the opened or closed vault picture. If building one vault
     * throws, the search goes on with the later entries; a JSON error, such as a missing "id" or
     * "name" in any entry read before it, leaves the result null.
     */
    private Bee7InnerAppImpl parseMinigameVault(final String json) {
        Bee7InnerAppImpl vault = null;
        try {
            JSONArray jsonArray = new JSONArray(json);
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jsonObject = jsonArray.getJSONObject(i);
                final String id = jsonObject.getString("id");
                final String name = jsonObject.getString("name");

                String type = jsonObject.optString("type", "");
                if(!"vault".equals(type)){
                    continue;
                }

                try {
                    int remainingTime = jsonObject.optInt("remainingTime", 0);
                    String activeMiniGame = jsonObject.optString("activeMiniGame", "");
                    boolean opened = jsonObject.optBoolean("opened", false);
                    int requiredKey = jsonObject.optInt("requiredKey", 0);
                    int currentKey = jsonObject.optInt("currentKey", 0);

                    int secondLayer = opened
                            ? com.bee7.gamewall.R.drawable.bee7_vault_opened
                            : com.bee7.gamewall.R.drawable.bee7_vault_closed;

                    vault = (Bee7InnerAppImpl) Bee7InnerAppImpl.create(id,
                            main.getResources(),
                            secondLayer,
                            name,
                            new Callable<Boolean>() {
                                @Override
                                public Boolean call() {
                                    openMinigame(id);
                                    return null;
                                }
                            }, remainingTime, activeMiniGame, opened, true, requiredKey, currentKey);
                    return vault;
                } catch (Exception e) {
                    Log.d("Bee7Publisher", "debug parseMinigameVault failed");
                } catch (OutOfMemoryError e) {
                    Log.d("Bee7Publisher", "debug parseMinigameVault out of memory");
                }
            }
        } catch (JSONException e) {
            Log.d("Bee7Publisher", "debug parseMinigameVault failed", e);
        }
        return vault;
    }

    //***********************/
    //**** Event handling ***/
    //***********************/

    @Override
    public void onEvent(int eventId, Object eventData) {
        // Dispatches the three subscribed ids; any other id throws IllegalStateException.
        switch (eventId) {
            case -10:
                Log.d("", "debug bee7gamewall MAIN_ACTIVITY_ON_BACK_PRESSED called");
                // The back press goes to GameWallManager only when it is enabled and its wall was
                // opened here; in every other case the Bee7 manager receives it, even when nothing
                // is shown.
                if(gameWallManager.isGwEnabled() && o7GwOpened){
                    gameWallManager.onBackPressed();
                }else{
                    gameWallPublisherManager.onBackPressed();
                }
                
                break;
            case -1:
                // Only queued while the Bee7 wall is not yet created; once it exists this event is
                // ignored here.
                if (gameWallPublisherManager.getGameWall() == null) {
                    //saving events which would been executed before publisher is ready
                    preSetupEvents.add(new EventPair(eventId, eventData));
                }
                break;

            case 12001:
                // Only a Boolean true gives "true"; false, or any other object such as the string
                // "true", gives "false".
                if(eventData.equals(true)){
                    EngineHelper.sendMessage("Bee7Publisher", "GameWallAvailable", "true");
                }else{
                    EngineHelper.sendMessage("Bee7Publisher", "GameWallAvailable", "false");
                }
                break;
            default:
                throw new IllegalStateException("Unhandeled action: " + eventId);
        }
    }

    /**
     * will pass reward info from banner notificaion or game wall to engine
     *
     * @param reward - should contain info from  of user earned
     */
    public void onRewardClaim(final Reward reward) {
        // Acts only when the wall says it cannot show the reward itself. Non-video amounts are
        // scaled by gameRewardFactor; with the wall visible the reward is also shown in the wall
        // and sent as OnInstantRewardClaim, otherwise it is sent as OnRewardClaim.
        if (!gameWallPublisherManager.getGameWall().canShowReward(reward, main)) {
            if (!reward.isVideoReward()) {
                reward.setVirtualCurrencyAmount((int) (reward.getVirtualCurrencyAmount() * gameRewardFactor));
            }
            RewardCollection rewardCollection = new RewardCollection(new ArrayList<Reward>());
            rewardCollection.add(reward);
            if (isGameWallVisible()) {
                EngineHelper.runOnUiThreadCustom(new Runnable() {
                    @Override
                    public void run() {
                        if (gameWallPublisherManager != null) {
                            gameWallPublisherManager.getGameWall().showReward(reward, main);
                        }
                    }
                });
                EngineHelper.sendMessage("Bee7Publisher", "OnInstantRewardClaim", rewardCollection.toJson().toString());
            } else {
                EngineHelper.sendMessage("Bee7Publisher", "OnRewardClaim", rewardCollection.toJson().toString());
            }
        }
    }

    @EngineCallback
    public void SetRewardFactor(final float gameRewardFactor) {
        // The factor applies only to rewards handled after this call, and only in onRewardClaim
        // and showBannerNotification; ShowReward and collected free rewards are not scaled.
        this.gameRewardFactor = gameRewardFactor;
    }

    /**
     * @param data reward data
     */
    @EngineCallback
    public void ShowReward(final String data) {
        EngineHelper.runOnUiThreadCustom(new Runnable() {
            @Override
            public void run() {
                // The Reward is built from the engine's data string on the UI thread and shown in
                // the Bee7 wall.
                Reward reward = new Reward(data);
                if (gameWallPublisherManager != null) {
                    gameWallPublisherManager.getGameWall().showReward(reward, main);
                }
            }
        });
    }

    @EngineCallback
    public void OnGameWallButtonImpression() {
        EngineHelper.runOnUiThreadCustom(new Runnable() {
            @Override
            public void run() {
                if (gameWallPublisherManager != null) {
                    gameWallPublisherManager.onGameWallButtonImpression();
                }
            }
        });
    }

    @EngineCallback
    public void SetAgeGate(final boolean hasPassed) {
        // Caches the result with birth year -1 so initializeBee7Gamewall can repeat it, and
        // forwards it right away if the manager exists.
        ageGateInfoSet = true;
        ageGateHasPassed = hasPassed;
        ageGateYear = -1;
        EngineHelper.runOnUiThreadCustom(new Runnable() {
            @Override
            public void run() {
                if (gameWallPublisherManager != null) {
                    gameWallPublisherManager.setAgeGate(hasPassed);
                }
            }
        });
    }

    @EngineCallback
    public void SetAgeGateWithBirthYear(final boolean hasPassed, final int birthYear) {
        // Same as SetAgeGate, but it caches and forwards the given birth year.
        ageGateInfoSet = true;
        ageGateHasPassed = hasPassed;
        ageGateYear = birthYear;
        EngineHelper.runOnUiThreadCustom(new Runnable() {
            @Override
            public void run() {
                if (gameWallPublisherManager != null) {
                    gameWallPublisherManager.setAgeGate(hasPassed, birthYear);
                }
            }
        });
    }

    public void setAgeGateGender(final int userGender) {
        // The gender is cached, but initializeBee7Gamewall passes it on only if one of the
        // SetAgeGate calls came first.
        ageGateGender = userGender;
        EngineHelper.runOnUiThreadCustom(new Runnable() {
            @Override
            public void run() {
                if (gameWallPublisherManager != null) {
                    gameWallPublisherManager.setUserGender(userGender);
                }
            }
        });
    }

    @EngineCallback
    public void SetTestVariant(final String variant) {
        EngineHelper.runOnUiThreadCustom(new Runnable() {
            @Override
            public void run() {
                if (gameWallPublisherManager != null) {
                    gameWallPublisherManager.setTestVariant(variant);
                }
            }
        });
    }

    @EngineCallback
    public void ShowGameWall() {
        Log.d("", "debug bee7gamewall Bee7Publisher.ShowGameWall() called");
        // Opening runs on the UI thread because it may build a dialog and show views.
        EngineHelper.runOnUiThreadCustom(new Runnable() {
            @Override
            public void run() {
                openGameWall();
            }
        });
    }

    // close game wall
    @EngineCallback
    public void HideGameWall() {
        Log.d("", "debug bee7gamewall Bee7Publisher.HideGameWall() called");
        EngineHelper.runOnUiThreadCustom(new Runnable() {
            @Override
            public void run() {
                // The Bee7 banner is closed only while GameWallManager is disabled, so a banner on
                // the Bee7 path does not outlive its wall.
                if (!gameWallManager.isGwEnabled() && gameWallPublisherManager.getGameWall() != null) {
                    gameWallPublisherManager.getGameWall().closeBannerNotification();
				}
                checkAndCloseSoftView(19873568);
            }
        });
    }


    @EngineCallback
    public void ExternalMiniGameWillOpen() {
        Log.d("", "debug bee7gamewall Bee7Publisher.ExternalMiniGameWillOpen() called");
        EngineHelper.runOnUiThreadCustom(new Runnable() {
            @Override
            public void run() {
                // Closes the Bee7 wall's minigame loading dialog once the engine says the external
                // minigame is about to open.
                gameWallPublisherManager.getGameWall().hideMinigameLoadingDialog();
            }
        });
    }

    @EngineCallback
    public void ShowBee7Settings() {
        EngineHelper.runOnUiThreadCustom(new Runnable() {
            @Override
            public void run() {
                // Does nothing until the Bee7 wall exists.
                if (gameWallPublisherManager == null || gameWallPublisherManager.getGameWall() == null) {
                    return;
                }
                gameWallPublisherManager.getGameWall().showDebugTools();
            }
        });
    }

    @EngineCallback
    public void Bee7ShowGameWallWithNotifications(final String notifications) {
        Log.d("", "debug bee7gamewall Bee7Publisher.Bee7ShowGameWallWithNotifications() called    notifications = " + notifications);
        EngineHelper.runOnUiThreadCustom(new Runnable() {
            @Override
            public void run() {
                if (gameWallPublisherManager == null || gameWallPublisherManager.getGameWall() == null) {
                    return;
                }
                // Notifications are updated before opening so the wall shows them when it appears.
                gameWallPublisherManager.getGameWall().updateCustomNotifications(notifications);
                openGameWall();
            }
        });
    }

    @EngineCallback
    public void ToggleSfxSound(final boolean enabled) {
        EngineHelper.runOnUiThreadCustom(new Runnable() {
            @Override
            public void run() {
                // Affects only the GameWallManager wall, and only while it is enabled.
                if (gameWallManager != null && gameWallManager.isGwEnabled()) {
                    gameWallManager.toggleGameSoundSetting(enabled);
                }
            }
        });
    }

    private void openGameWall() {
        Log.d("", "debug bee7gamewall Bee7Publisher.openGameWall() called");
        // Without a Bee7 manager the engine gets a cancellation message instead of an opened wall.
        if(gameWallPublisherManager != null){
            checkAndOpenSoftView(19873568);
        }else{
            EngineHelper.sendMessage("_NativeDialogCancelled", "");
        }
    }

    //***********************/
    //**** Minigames      ***/
    //***********************/
    public void openMinigame(String id) {
        Log.d("", "debug bee7gamewall Bee7Publisher.openMinigame() called");
        // The flag is set before the message so the close that follows in hideView does not also
        // send CloseGameWall.
        closeToMinigame = true;
        EngineHelper.sendMessage("Bee7Publisher", "OpenMinigame", id);
    }

    /**
     * Looks up a drawable whose resource name equals the given string; identifier 0 means no such
     * resource, and both that and a failed crop give a null icon.
     */
    private Drawable getDrawableFromName(String name) {
        //load resource
        int resourceId = main.getResources().getIdentifier(name, "drawable", main.getPackageName());
        if (resourceId != 0) {
            Bitmap croppedIcon = cropImage(resourceId);
            if (croppedIcon != null) {
                return new BitmapDrawable(main.getResources(), croppedIcon);
            }
        }

        return null;
    }

    /**
     * Builds a bitmap the size of the mask. The icon is drawn at the origin, then the mask is
     * drawn with DST_IN, which keeps icon pixels only where the mask is opaque, scaling their
     * alpha by the mask's alpha. Parts of the icon beyond the mask are cut off, and areas the icon
     * does not reach stay transparent. A resource that does not decode gives null.
     */
    private Bitmap cropImage(int minigameIcon) {
        // Load the minigame icon bitmap
        Bitmap input = BitmapFactory.decodeResource(main.getResources(), minigameIcon);
        if(input == null){
            return null;
        }

        Bitmap mask = BitmapFactory.decodeResource(main.getResources(), R.drawable.minigame_icon_mask);
        if(mask == null){
            return null;
        }

        //Create the bitmap for processing the images
        Bitmap output = Bitmap.createBitmap(mask.getWidth(), mask.getHeight(), Bitmap.Config.ARGB_8888);
        if(output == null){
            return null;
        }
        // Copies the icon's density so the result is scaled on screen like the original resource.
        output.setDensity(input.getDensity());

        Canvas canvas = new Canvas(output);

        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
        //Draw both bitmaps on the canvas where only the intersection of the two will be drawn
        canvas.drawBitmap(input, 0, 0, null);
        canvas.drawBitmap(mask, 0, 0, paint);
        paint.setXfermode(null);

        return output;
    }

    //***********************/
    //**** Configuration  ***/
    //***********************/
    private void initializeBee7Gamewall() {
           // The local minigames, the views interface and the reward route must all be set before
           // startPublisher. Rewards from the wall go to onRewardClaim. If no wall exists after
           // startPublisher, the age gate, store id, listeners and immersive mode are not applied.
           gameWallPublisherManager.setTestVendorId("");

        //we have to pass it here to have map with minigames for Reward Dialog
        gameWallPublisherManager.setLocalMinigames(minigames);

        gameWallPublisherManager.setBee7GameWallViewsInterface(bee7GameWallViewsInterface);

        gameWallPublisherManager.startPublisher(bee7ApiKey, bee7Scheme, EventBus.getInstance(),
                new GameWallPublisherManager.RewardInterface() {
                    @Override
                    public void giveReward(Reward reward) {
                        onRewardClaim(reward);
                    }
                });

        if (gameWallPublisherManager != null && gameWallPublisherManager.getGameWall() != null) {
            if (ageGateInfoSet) {
                // Repeats any age gate cached before startup; a year of -1 comes from SetAgeGate
                // without a birth year.
                gameWallPublisherManager.setAgeGate(ageGateHasPassed, ageGateYear);
                gameWallPublisherManager.setUserGender(ageGateGender);
            }

            if (storeId != null) {
                gameWallPublisherManager.getGameWall().setStoreId(storeId);
            }
            // Offer connect, disconnect and click events are only written to the log.
            gameWallPublisherManager.getGameWall().setOnOfferListener(new OnOfferListener() {
                //GA purpose only
                @Override
                public void onOfferConnected(String appId) {
                    Log.d("", "debug bee7gamewall GA: Installed " + appId);
                }

                @Override
                public void onOfferDisconnected(String appId) {
                    Log.d("", "debug bee7gamewall GA: Uninstalled " + appId);
                }

                @Override
                public void onConnectedOfferClick(String appId) {
                    Log.d("", "debug bee7gamewall GA: Open " + appId);
                }
            });

            gameWallPublisherManager.getGameWall().setExternalOffersRefresh(
                    Bee7GamewallFacebookAds.getExternalOffersRefreshCallback(main, gameWallPublisherManager));

            // Active-state changes go to the engine as GameWallRewardAvailable. Shows and clicks
            // are reported to BigQuery without forcing. A collected free reward is sent unscaled
            // as an instant claim and reported with force; any exception there is logged.
            gameWallPublisherManager.getGameWall().setRewardListener(new OnRewardIconListener() {
                @Override
                public void onRewardActive(Bee7InnerApp innerApp) {
                    if (innerApp != null) {
                        Log.d("Bee7Publisher", "onRewardActive " + innerApp.isActive());
                        try {
                            EngineHelper.sendMessage("Bee7Publisher", "GameWallRewardAvailable", innerApp.isActive() ? "true" : "false");
                        } catch (Exception e) {
                            Log.d("Bee7Publisher", "onRewardActive failed ", e);
                        }
                    }
                }

                @Override
                public void onRewardShow(Bee7InnerApp innerApp) {
                    if (innerApp != null) {
                        Log.d("Bee7Publisher", "onRewardShow " + innerApp.isActive());
                        reportGWEvent("show", "gw", false, innerApp);
                    }
                }

                @Override
                public void onRewardClick(Bee7InnerApp innerApp) {
                    if (innerApp != null) {
                        Log.d("Bee7Publisher", "onRewardClick " + innerApp.isActive());
                        reportGWEvent("click", "gw", false, innerApp);
                    }
                }

                @Override
                public void onRewardCollect(Bee7InnerApp innerApp) {
                    if (innerApp != null) {
                        Log.d("Bee7Publisher", "onRewardCollect " + innerApp.getAmount());
                        try {
                            Reward reward = gameWallPublisherManager.getGameWall().showFreeReward(innerApp);
                            if (reward != null) {
                                RewardCollection rewardCollection = new RewardCollection(new ArrayList<Reward>());
                                rewardCollection.add(reward);
                                EngineHelper.sendMessage("Bee7Publisher", "OnInstantRewardClaim", rewardCollection.toJson().toString());
                            }
                            reportGWEvent("reward-gw", "gc", true, innerApp);

                        } catch (Exception e) {
                            Log.d("Bee7Publisher", "onRewardShow failed", e);
                        }
                    }
                }
            });

            // Immersive mode is applied only here, so setImmersiveMode must be called before
            // StartPublisher to take effect.
            gameWallPublisherManager.getGameWall().setImmersiveMode(immersiveMode);
        }
    }

    /**
     * Does nothing without a tracker. Elapsed time is set only for an inactive reward with a
     * positive cooldown; for example, inactive with cooldown 30 records 30, and active records
     * none. p1 is the currency when it is non-null, p2 is "free" or "video", and p3 is the amount.
     * force goes unchanged to addEvent, and failures are logged.
     */
    private void reportGWEvent(String eventId, String groupId, boolean force, Bee7InnerApp innerApp) {
        BigQueryTracker bqTracker = main.getBqTracker();
        if (bqTracker != null) {
            Log.d("Bee7Publisher", "reportGWEvent " + eventId + " " + innerApp.isActive() + " " + innerApp.getAmount());
            try {
                BigQueryEvent.Builder eventBuilder = new BigQueryEvent.Builder(groupId, eventId);
                if (innerApp.getCoolDownT() > 0 && !innerApp.isActive()) {
                    eventBuilder.setElapsedTime(innerApp.getCoolDownT());
                    Log.d("Bee7Publisher", "reportGWEvent coolDT " + innerApp.getCoolDownT());
                }

                if (innerApp.getCurrency() != null) {
                    eventBuilder.setP1(innerApp.getCurrency());
                    Log.d("Bee7Publisher", "reportGWEvent curr " + innerApp.getCurrency());
                }
                eventBuilder.setP2(innerApp.isFree() ? "free" : "video");

                eventBuilder.setP3(innerApp.getAmount());
                bqTracker.addEvent(eventBuilder.build(main), force);
            } catch (Exception e) {
                Log.d("Bee7Publisher", "reportGWEvent failed", e);
            }
        }
    }

    private void updateMinigames(final List<Bee7InnerAppImpl> updatedMinigames) {
        // The check runs on the calling thread, so lists sent before the Bee7 wall exists are
        // dropped; the wall gets the list only through setLocalMinigames at init.
        if (gameWallPublisherManager.getGameWall() != null) {
            EngineHelper.runOnUiThreadCustom(new Runnable() {
                @Override
                public void run() {
                    List<AppOffer> appOffers = new ArrayList<AppOffer>();
                    if (updatedMinigames != null) {
                        for (Bee7InnerAppImpl minigame : updatedMinigames) {
                            // Each minigame is added as an AppOffer, so the whole list, vault
                            // included, goes to the wall in parsing order; a null list sends
                            // nothing.
                            appOffers.add(minigame);
                        }
                        gameWallPublisherManager.getGameWall().updateMiniGames(appOffers);
                    }
                }
            });
        }
    }

    /**
     * checks if game wall is visible
     *
     * @return visibility of game wall
     */
    public boolean isGameWallVisible() {
        // Asks the wall that was opened: GameWallManager when o7GwOpened is set, otherwise the
        // Bee7 manager, and false when it is missing.
        return o7GwOpened ? gameWallManager.isGwVisible() :
                gameWallPublisherManager != null ? gameWallPublisherManager.isGameWallVisible() : false;
    }

    /**
     * sets interface, which allow external class operating on views from Bee7 Game Wall
     *
     * @param bee7GameWallViewsInterface - intarface
     */
    public void setBee7GameWallViewsInterface(Bee7GameWallViewsInterface bee7GameWallViewsInterface) {
        this.bee7GameWallViewsInterface = bee7GameWallViewsInterface;
    }

    /**
     * sets immersive mode, applied when the game wall is initialized
     *
     * @param immersiveMode - true for immersive mode, false otherwise
     */
    public void setImmersiveMode(boolean immersiveMode) {
        this.immersiveMode = immersiveMode;
    }

    /**
     * used for forcing configuration of promo from outside.
     *
     * @param config - promo confguration
     */
    public void updatePromoConfiguration(final String config) {
        // Both walls get the configuration on the UI thread. Invalid JSON skips only the
        // GameWallManager grid update; the raw string still reaches the Bee7 manager.
        if (gameWallPublisherManager != null) {
            //sending call on main thread
            EngineHelper.runOnUiThreadCustom(new Runnable() {
                @Override
                public void run() {
                    try {
                        gameWallManager.updateGrid(new JSONObject(config));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    gameWallPublisherManager.updatePromoConfiguration(config);
                }
            });

        }
    }

    /**
     * The fullscreen dialog hosting the Bee7 wall outside Unity; it is replaced on each open and
     * cleared on close.
     */
    private Dialog shownDialog;

    /**
     * Builds a dialog only when GameWallManager is disabled; otherwise it returns true without
     * touching shownDialog. Any exception while building or showing is logged and gives false, so
     * checkAndOpenSoftView stops before showing the wall.
     */
    protected boolean openGameWallDialog() {
        if (!gameWallManager.isGwEnabled()) {
            try {
                // A dialog left open by an earlier show is closed before it is replaced.
                if (shownDialog != null) {
                    shownDialog.dismiss();
                }
                // In the fullscreen theme a back press goes to the Bee7 manager, which decides
                // whether to close.
                shownDialog = new ImmersiveDialog(main, android.R.style.Theme_Black_NoTitleBar_Fullscreen) {
                    @Override
                    public void onBackPressed() {
                        // handling back button click
                        gameWallPublisherManager.onBackPressed();
                    }

                    @Override
                    public void onWindowFocusChanged(boolean hasFocus) {
                        super.onWindowFocusChanged(hasFocus);
                        // When the dialog gains focus on API 19 and later, it copies the owner
                        // activity's system UI flags, so the dialog matches the activity's
                        // fullscreen state.
                        if (hasFocus && getOwnerActivity() != null) {
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                                getWindow().getDecorView().setSystemUiVisibility(getOwnerActivity().getWindow().getDecorView().getSystemUiVisibility());
                            }
                        }
                    }
                };
                shownDialog.setContentView(R.layout.soft_view_placeholder);
                // Not cancelable, so the dialog is dismissed only by checkAndCloseSoftView or by
                // the next openGameWallDialog.
                shownDialog.setCancelable(false);
                shownDialog.setOwnerActivity(main);
                shownDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
                    @Override
                    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                        // intercept search key event
                        if (keyCode == KeyEvent.KEYCODE_SEARCH && event.getRepeatCount() == 0) {
                            return true;
                        }
                        return false;
                    }
                });

                // A transparent window background lets areas the wall leaves undrawn show the game
                // beneath.
                shownDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                shownDialog.show();
            } catch (Exception e) {
                Logger.debug("Bee7Publisher", "Failed to open dialog", e);
                return false;
            }
        }
        return true;
    }

    public void nativeAdLoaded(String adapterName) {
        // Tells GameWallManager that a native ad is ready, with the adapter name; nativeAdLoadFail
        // reports the opposite with no name.
        gameWallManager.setNativeAdLoaded(true, adapterName);
    }

    public void nativeAdLoadFail() {
        gameWallManager.setNativeAdLoaded(false, null);
    }

    public void nativeAdClosed() {}


    @Override
    public void onGameWallAvailable(boolean available) {
        // Availability from GameWallManager reaches the engine only while that wall is enabled.
        if(gameWallManager.isGwEnabled()){
            EngineHelper.sendMessage("Bee7Publisher", "GameWallAvailable", String.valueOf(available));
        }
    }

    @Override
    public void onGameWallShowRequest() { }

    @Override
    public boolean onGameWallWillClose() {
        // Unlike the Bee7 hideView, this close always sends CloseGameWall, because closeToMinigame
        // is not checked here.
        EngineHelper.sendMessage("Bee7Publisher", "CloseGameWall", "");
        return false;
    }

    @Override
    public boolean onMiniGameClick(String miniGameId) {
        // Sends OpenMinigame directly without setting closeToMinigame, which only the Bee7 path
        // reads.
        EngineHelper.sendMessage("Bee7Publisher", "OpenMinigame", miniGameId);
        return false;
    }

    @Override
    public void startLoadingNativeAd() {
        if (main.getAdManager() != null) {
            main.getAdManager().fetchNativeAd(main);
        }
    }

    @Override
    public boolean isNativeAdValid() {
        return main.getAdManager() != null ? main.getAdManager().isNativeAdLoaded() : false;
    }

    @Override
    public boolean showNativeAdInViews(Map<String, View> adViews, Map<String, Object> params) {
        return main.getAdManager() != null ? main.getAdManager().showNativeAd(main, adViews, params) : false;
    }

    @Override
    public void closeNativeAd() {
        if (main.getAdManager() != null) {
            main.getAdManager().closeNativeAd();
        }
    }
    
    @Override
    public void loadAds() {
        // Passes this object as the callbacks, so loaded ads come back through onAdsLoaded.
        Bee7Ads.loadAds(main, bee7ApiKey, this);
    }

    @Override
    public void onAdImpression(String appId) {
        Bee7Ads.onAdImpression(appId);
    }

    @Override
    public void onAdClick(String appId) {
        Bee7Ads.onAdClick(appId);
    }

    @Override
    public void onAdsLoaded(String data) {
        // Loaded ad data and ad URLs reach GameWallManager only while it is enabled; otherwise
        // they are dropped.
        if(gameWallManager != null && gameWallManager.isGwEnabled()){
            gameWallManager.updateAds(data);
        }
    }

    @Override
    public void onOpenAdUrl(String url) {
        if(gameWallManager != null && gameWallManager.isGwEnabled()){
            gameWallManager.openAdUrl(url);
        }
    }

    
}
