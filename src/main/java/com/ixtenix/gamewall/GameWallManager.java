/*
 * Runs a full-screen game wall: it holds parsed grid data and configuration, restores them from a
 * saved "grid" preference at construction, and refreshes them through updateGrid, updateAds and
 * updateMinigames. After each data change, checkState tells the host through GameWallInterface,
 * but only when availability flips. The wall view is built by GWViewController inside
 * prepareLayout and is shown either in an immersive dialog or over an activity's content; hide
 * tears it down and preloads ads for the next opening. EventBus events -1, -2 and -6 forward
 * resume, pause and video release to the view controller. The static manager and interface fields
 * let openMiniGame work without an instance, so a manager must be constructed before it is called.
 */
package com.ixtenix.gamewall;

import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.os.Build;
import android.support.constraint.ConstraintLayout;
import android.support.constraint.ConstraintSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.ixtenix.funnetworks.analytics.bigquery.BigQueryTracker;
import com.ixtenix.funnetworks.ui.dialog.ImmersiveDialog;
import com.ixtenix.funnetworks.ui.obstructions.DisplayObstructionsHelper;
import com.ixtenix.funnetworks.ui.obstructions.DisplayObstructionsInfo;
import com.ixtenix.funnetworks.util.Logger;
import com.ixtenix.gamewall.configuration.GWConfiguration;
import com.ixtenix.gamewall.configuration.GWConfigurationParser;
import com.ixtenix.gamewall.configuration.UnitConfiguration;
import com.ixtenix.gamewall.configuration.VideoConfiguration;
import com.ixtenix.gamewall.data.GWAppData;
import com.ixtenix.gamewall.data.GWData;
import com.ixtenix.gamewall.data.GWDataParser;
import com.ixtenix.gamewall.data.GWOfferData;
import com.ixtenix.gamewall.ui.GWView;
import com.ixtenix.gamewall.ui.controllers.GWViewController;
import com.ixtenix.gamewall.ui.dialogs.GWDialogNoInternet;
import com.ixtenix.gamewall.ui.dialogs.GWDialogSpinner;
import com.ixtenix.gamewall.utils.CommonUtils;
import com.ixtenix.gamewall.utils.EventHelper;
import com.ixtenix.gamewall.utils.OutlineTextView;
import com.ixtenix.talkingfriends.event.EventBus;
import com.ixtenix.talkingfriends.event.EventListener;

import java.io.IOException;
import java.io.InputStream;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GameWallManager implements EventListener {

    /**
     * Holds the most recently constructed instance; the static openMiniGame uses it to show the
     * spinner.
     */
    public static GameWallManager manager;
    private static final String TAG = GameWallManager.class.getSimpleName();
    /**
     * Set true when a mini game is opened from the wall and cleared on the next show call;
     * checkScrollRestore reads it so the list scroll offset survives a return from a mini game.
     */
    private static boolean miniGameOpening = false;
    /**
     * Non-null only while the wall is shown through showInDialog; hide uses it to choose between
     * dismissing the dialog and tearing down the inline view.
     */
    private static Dialog dialog;
    /**
     * Root view of the wall; isGwVisible treats non-null as visible, and both hide branches set it
     * back to null.
     */
    private GWView constraintLayout;
    private GWViewController gwViewController;
    private static GameWallInterface gameWallInterface;
    private Activity activity;
    private GWData gwData;
    private GWConfiguration gwConfiguration;
    /**
     * Last availability reported to the host; checkState compares against it so the callback fires
     * only on a change.
     */
    private boolean gwAvailable;
    private GWDataParser gwDataParser;
    private GWConfigurationParser gwConfigurationParser;
    private GWDialogNoInternet gwDialogNoInternet;
    private GWDialogSpinner dialogSpinner;
    private GameWallAdInterface gameWallAdInterface;
    /**
     * Forced true when the enable_new_gw resource is set, otherwise taken from the current
     * configuration; it gates ad loading and event handling.
     */
    private boolean isGwEnabled;

    /**
     * The saved grid is restored before enablement is decided, so a cached configuration can
     * enable the wall before fresh data arrives. Assigning the static interface and manager here
     * means the latest instance wins for openMiniGame.
     */
    public GameWallManager(Activity activity, GameWallInterface gameWallInterface, BigQueryTracker bigQTracker) {
        this.activity = activity;
        this.gameWallInterface = gameWallInterface;
        manager = this;

        gwDataParser = new GWDataParser();
        gwConfigurationParser = new GWConfigurationParser();

        // Empty defaults keep data and configuration non-null when there is no saved grid or it
        // fails to parse.
        gwAvailable = false;
        gwConfiguration = new GWConfiguration();
        gwData = new GWData();

        // Must run after the defaults above, because parseGWData merges into the current gwData
        // and a JSON failure leaves the defaults in place.
        checkGridSharedPref();


        if (activity.getResources().getBoolean(R.bool.enable_new_gw)) {
            isGwEnabled = true;
        } else {
            isGwEnabled = gwConfiguration.isGwEnabled();
        }
        EventHelper.init(bigQTracker, activity);

        // Listeners are added only when the bus exists; -1 drives the resume path, -2 the pause
        // path and -6 the video release, while -7 falls to the default branch of onEvent.
        if (EventBus.getInstance() != null) {
            EventBus.getInstance().addListener(-1, this);
            EventBus.getInstance().addListener(-7, this);
            EventBus.getInstance().addListener(-2, this);
            EventBus.getInstance().addListener(-6, this);
        }
    }

    /**
     * checkState runs first so the host learns availability from restored data, then ads start
     * loading if the plan needs them.
     */
    public void start() {
        checkState();
        startLoadingAd();
    }

    private void checkState() {

        // Example: enabled and data available gives true; if gwAvailable was false it becomes true
        // and the host is told once, and a later call with the same result sends no callback.
        boolean currentlyAvailable = isGwEnabled() && gwData.isDataAvailable();
        if (currentlyAvailable != gwAvailable) {
            gwAvailable = currentlyAvailable;
            if (gameWallInterface != null) {
                gameWallInterface.onGameWallAvailable(gwAvailable);
            }
        }
    }

    /**
     * Static entry point that relies on manager and gameWallInterface being set by a constructor.
     * The spinner is shown only when no dialog exists, that is in inline mode or when hidden.
     */
    public static void openMiniGame(String id) {
        miniGameOpening = true;
        if (dialog == null) {
            manager.showDialogSpinner();
        }
        // The host is told first, the close is logged with the "minigame" reason, then the dialog
        // is dismissed; the static dialog field is not cleared here.
        gameWallInterface.onMiniGameClick(id);
        EventHelper.onClose("minigame");
        if (dialog != null) {
            dialog.dismiss();
        }
    }

    /**
     * Replaces data and configuration from a fresh grid, passing true so the configuration parser
     * may update shared state, then recomputes enablement the same way the constructor does.
     */
    private void initialize(JSONObject gridJson) {
        gwData = parseGWData(gridJson);
        gwConfiguration = parseGWConfiguration(gridJson, true);
        if (activity.getResources().getBoolean(R.bool.enable_new_gw)) {
            isGwEnabled = true;
        } else {
            isGwEnabled = gwConfiguration.isGwEnabled();
        }

        //load only when needed
        startLoadingAd();
    }


    public void setGameWallAdInterface(GameWallAdInterface gameWallAdInterface) {
        this.gameWallAdInterface = gameWallAdInterface;
    }

    /**
     * checkScrollRestore must read miniGameOpening before it is reset on the next line. The passed
     * activity replaces the stored one, so the dialog, layout and later preferences all use it.
     */
    public void showInDialog(final Activity activity) {

        Logger.debug(TAG, "Show in dialog called");

        checkScrollRestore();

        miniGameOpening = false;
        this.activity = activity;

        // Back presses go to the manager's handler. On focus gain (KitKat and later), the dialog
        // copies the owner activity's system UI flags so it keeps the same immersive state.
        dialog = new ImmersiveDialog(activity, android.R.style.Theme_Black_NoTitleBar_Fullscreen) {

            @Override
            public void onBackPressed() {
                GameWallManager.this.onBackPressed();
            }

            @Override
            public void onWindowFocusChanged(boolean hasFocus) {
                super.onWindowFocusChanged(hasFocus);
                if (hasFocus && getOwnerActivity() != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                    getWindow().getDecorView().setSystemUiVisibility(getOwnerActivity().getWindow().getDecorView().getSystemUiVisibility());
                }
            }
        };

        // The session counter grows only on a fresh load and while it is at most the boarding
        // video session. Example with a value of 2: openings take the counter 0→1, 1→2, 2→3, and
        // then it stays at 3.
        if (CommonUtils.isFreshLoad(activity) && CommonUtils.getGameWallSessionCounter(activity) <= gwConfiguration.getBoardingVideoUnitSession()) {
            CommonUtils.setGameWallSessionCounter(activity, CommonUtils.getGameWallSessionCounter(activity) + 1);
        }

        constraintLayout = prepareLayout();
        dialog.setContentView(constraintLayout);
        dialog.setOwnerActivity(activity);
        // Not cancelable, so the dialog closes only through the close button, the back handler,
        // hide or openMiniGame.
        dialog.setCancelable(false);
        dialog.show();
        // Cleared after showing, so the counter above grows once per fresh opening; the close
        // button and back handler set it true again.
        CommonUtils.setFreshLoad(activity, false);
        EventHelper.onOpen();
    }

    /**
     * Same preparation as showInDialog, but dialog stays null so hide takes the inline teardown
     * branch.
     */
    public void showInActivity(final Activity activity) {

        Logger.debug(TAG, "Show in activity called");

        checkScrollRestore();

        miniGameOpening = false;
        this.activity = activity;

        if (CommonUtils.isFreshLoad(activity) && CommonUtils.getGameWallSessionCounter(activity) <= gwConfiguration.getBoardingVideoUnitSession()) {
            CommonUtils.setGameWallSessionCounter(activity, CommonUtils.getGameWallSessionCounter(activity) + 1);
        }
        constraintLayout = prepareLayout();
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        // The wall is layered over the activity's existing content at full size rather than
        // replacing it.
        activity.getWindow().addContentView(constraintLayout, layoutParams);
        CommonUtils.setFreshLoad(activity, false);
        EventHelper.onOpen();
    }

    /**
     * The spinner is always dismissed; the rest of the cleanup runs only if a dialog or inline
     * view existed, so calling hide twice is harmless.
     */
    public void hide() {

        hideDialogSpinner();

        boolean cleanup = false;

        if (dialog != null) {
            dialog.dismiss();
            dialog = null;
            constraintLayout = null;
            cleanup = true;
        } else if (constraintLayout != null) {
            cleanup = true;
            constraintLayout.removeAllViews();
            constraintLayout.setVisibility(View.GONE);
            constraintLayout = null;
        }

        // Closes the host's native ad, releases the video player and starts loading ads again so
        // they are ready for the next opening.
        if (cleanup) {
            gameWallInterface.closeNativeAd();
            if(gwViewController != null){
                gwViewController.releaseVideoUnitPlayer();
            }
            startLoadingAd();
        }
    }

    public void showDialogSpinner() {
        if (dialogSpinner == null) {
            dialogSpinner = new GWDialogSpinner(activity);
            dialogSpinner.show();
        }
    }

    public void hideDialogSpinner() {
        if (dialogSpinner != null) {
            dialogSpinner.dismiss();
            dialogSpinner = null;
        }
    }

    /**
     * Builds a GWView whose units come from a new GWViewController, adds the header, wires
     * constraints, sizes the header and close button, and pads for display cutouts.
     */
    private GWView prepareLayout() {
        Logger.debug(TAG, "Preparing layout...");

        /********************************************************************
         * Here is the HEART of the gamewall - preparing full layout
         ********************************************************************/
        GWView cLayout = new GWView(activity);
        cLayout.setId(R.id.constraint_gamewall_main);

        LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // The controller must insert its units before the constraint set is cloned, because the
        // constraints below look up the video place and scroll views it inserts.
        gwViewController = new GWViewController(activity, gwData, gwConfiguration, gameWallInterface, cLayout);
        gwViewController.insertGameWallUnits(cLayout);

        // Inflated without attaching and then added, so the header gets ConstraintLayout params
        // that can be cast and resized later.
        View headerView = inflater.inflate(R.layout.gw_header, cLayout, false);
        headerView.setId(R.id.constraint_gamewall_header);
        cLayout.addView(headerView);

        ImageView btnClose = headerView.findViewById(R.id.button_header_close);
        OutlineTextView headerTitle = headerView.findViewById(R.id.textview_header_title);

        final ConstraintSet constraintSet = new ConstraintSet();
        // Cloning captures the constraints already on the layout; the target 0 passed to connect
        // is the parent id, pinning the header to the parent's start, end and top.
        constraintSet.clone(cLayout);
        constraintSet.connect(headerView.getId(), ConstraintSet.START, 0, ConstraintSet.START);
        constraintSet.connect(headerView.getId(), ConstraintSet.END, 0, ConstraintSet.END);
        constraintSet.connect(headerView.getId(), ConstraintSet.TOP, 0, ConstraintSet.TOP);
        // An empty listener consumes taps on the header so they do not reach the scrolling units
        // underneath.
        headerView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // DO NOTHING!!
            }
        });
        // For a left-aligned title, the right padding and the end constraint keep the text clear
        // of the close button.
        if (!activity.getResources().getBoolean(R.bool.header_text_center)) {
            headerTitle.setPadding(0, 0, CommonUtils.calculateHeaderCloseSize(activity), 0);
            constraintSet.connect(headerTitle.getId(), ConstraintSet.END, btnClose.getId(), ConstraintSet.START);
        }
        // Without a rounded header, content starts below the header: the video place is pinned
        // when the video is locked to the top and the device is online, otherwise the scroll view
        // is pinned.
        if (!cLayout.getResources().getBoolean(R.bool.rounded_header)) {
            if (gwConfiguration.isVideoLockTop() && CommonUtils.isOnline(cLayout.getContext())) {
                View linearGamewallPlace = cLayout.findViewById(R.id.linear_gamewall_videoplace);
                constraintSet.connect(linearGamewallPlace.getId(), ConstraintSet.TOP, headerView.getId(), ConstraintSet.BOTTOM);
            } else {
                View nestedGamewallMain = cLayout.findViewById(R.id.nestedscroll_gamewall_main);
                constraintSet.connect(nestedGamewallMain.getId(), ConstraintSet.TOP, headerView.getId(), ConstraintSet.BOTTOM);
            }
        }

        // Applied once, after all connections have been added.
        constraintSet.applyTo(cLayout);


        /********************************************************************
         * Here we adjust layout according to screen size - any overrides
         * should be done here.
         ********************************************************************/
        //Fonts
        headerTitle.setTypeface(CommonUtils.getFont(activity, true));
        headerTitle.setIncludeFontPadding(activity.getResources().getBoolean(R.bool.button_font_padding));

        //Header
        ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams) headerView.getLayoutParams();
        // Header height is the dimension resource scaled for the screen by calculateScaledSize.
        layoutParams.height = CommonUtils.calculateScaledSize(activity, (int) activity.getResources().getDimension(R.dimen.gw_header_height));
        headerView.setLayoutParams(layoutParams);

        //Size settings for Close button
        btnClose.getLayoutParams().width = CommonUtils.calculateHeaderCloseSize(activity);
        btnClose.getLayoutParams().height = CommonUtils.calculateHeaderCloseSize(activity);
        btnClose.setSoundEffectsEnabled(false);
        // Notifies the host, marks the next opening as fresh and logs the close. It dismisses only
        // a dialog; in inline mode it does not remove the view itself.
        btnClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gameWallInterface.onGameWallWillClose();
                CommonUtils.setFreshLoad(activity, true);
                EventHelper.onClose("close");
                if (activity.getResources().getBoolean(R.bool.enable_sound_effects)) {
                    CommonUtils.playClickSound(activity);
                }
                if (dialog != null) {
                    dialog.dismiss();
                }
            }
        });

        // A centered title drops its margins and is centered; otherwise its text outline is turned
        // off.
        if (activity.getResources().getBoolean(R.bool.header_text_center)) {
            ConstraintLayout.LayoutParams titleLayoutParams = (ConstraintLayout.LayoutParams) headerTitle.getLayoutParams();
            titleLayoutParams.setMargins(0, 0, 0, 0);
            headerTitle.setLayoutParams(titleLayoutParams);
            headerTitle.setGravity(Gravity.CENTER);
        } else {
            headerTitle.setOutlineWidth(0);
        }

        // keep content below display cutouts
        DisplayObstructionsInfo displayObstructionsInfo = DisplayObstructionsHelper.getDisplayObstructionsInfo();

        // With a cutout, the top padding pushes content into the safe area, and the layout
        // background colours the strip above the header.
        if (displayObstructionsInfo != null && displayObstructionsInfo.hasObstructions()) {
            int safeAreaTop = DisplayObstructionsHelper.getSafeAreaTop();

            cLayout.setBackgroundColor(activity.getResources().getColor(R.color.gw_header_notch_color));
            cLayout.setPadding(0, safeAreaTop, 0, 0);
        }

        return cLayout;
    }

    /**
     * Nothing loads while the wall is disabled. A native ad loads when any video unit plans a
     * native slot, and other ads load when an ad interface is set and any unit plans an ad slot.
     */
    public void startLoadingAd() {
        if (isGwEnabled) {
            if (isNativeAdInPlan()) {
                gameWallInterface.startLoadingNativeAd();
            }
            if (gameWallAdInterface != null && isAdInPlan()) {
                gameWallAdInterface.loadAds();
            }
        }
    }

    /**
     * Invalid JSON leaves data unchanged. Availability is rechecked either way, and the active
     * mini game is copied into the configuration so both stay in step.
     */
    public void updateMinigames(String miniGamesString) {
        Logger.debug(TAG, "Updating minigames data");
        JSONArray minigamesJsonArray = getMiniGamesFromJson(miniGamesString);

        if (minigamesJsonArray != null) {
            GWDataParser gwParser = new GWDataParser();
            gwData = gwParser.parseMiniGame(gwData, minigamesJsonArray, activity);
            gwConfiguration.setActiveMiniGame(gwData.getActiveMiniGame());
        }
        checkState();
    }

    /**
     * Returns null instead of throwing when the string is not a JSON array.
     */
    private JSONArray getMiniGamesFromJson(String value) {
        JSONArray minigamesJson = null;
        try {
            minigamesJson = new JSONArray(value);
        } catch (JSONException e) {
            Logger.debug(TAG, "Failed to parse", e);
        }
        return minigamesJson;
    }

    /**
     * A null grid skips parsing and only rechecks availability. Both initialize and the following
     * line parse the grid and save it to preferences.
     */
    public void updateGrid(JSONObject gridJson) {
        Logger.debug(TAG, "Updating grid data");
        if (gridJson != null) {
            initialize(gridJson);
            gwData = parseGWData(gridJson);
        }
        checkState();
    }

    /**
     * Any exception, including a malformed string, keeps the previous gwData; availability is
     * rechecked either way.
     */
    public void updateAds(String ad) {

        Logger.debug(TAG, "Updating ads");

        try {
            JSONArray adsJ = new JSONArray(ad);
            gwData = gwDataParser.parseAds(gwData, adsJ, activity);

        } catch (Exception e) {
            Logger.debug(TAG, "Failed to update ads", e);
        }
        checkState();
    }

    /**
     * Empty or null URLs are ignored and failures are only logged. The spinner shown by onAdClick
     * is hidden in every case.
     */
    public void openAdUrl(String url) {
        if (url != null && url.length() > 0) {
            try {
                CommonUtils.openUrl(activity, url);
            } catch (Exception e) {
                Logger.debug(TAG, "Failed to open url", e);
            }
        }

        hideDialogSpinner();
    }

    /**
     * An installed advertiser app is opened directly and the method returns; if launching it
     * fails, the method falls through to the online or offline handling below.
     */
    public void onAdClick(GWOfferData gwOfferData, boolean moreScreen) {
        if (CommonUtils.isAppInstalled(activity, gwOfferData.getAppId())) {
            try {
                CommonUtils.openApp(activity, gwOfferData.getAppId(), "");
                return;
            } catch (ActivityNotFoundException exception) {
                Logger.debug(TAG, "Cannot open presumably installed advertiser " + gwOfferData.getAppId());
            }
        }
        // Offline: the no-internet dialog is reused or created once. If it is already showing, the
        // method returns early without logging the dialog event.
        if (!CommonUtils.isOnline(activity)) {

            if (gwDialogNoInternet != null && !gwDialogNoInternet.isShowing()) {
                gwDialogNoInternet.show();
            } else {

                if (gwDialogNoInternet == null) {
                    gwDialogNoInternet = new GWDialogNoInternet(activity);
                }
                if (gwDialogNoInternet.isShowing())
                    return;

                gwDialogNoInternet.show();
            }

            EventHelper.onDialogWithId("no-connection", gwOfferData);
        } else {
            //block should be sent always when online
            EventHelper.onClick(gwOfferData, moreScreen);

            if (gameWallAdInterface != null) {
                showDialogSpinner();
                gameWallAdInterface.onAdClick(gwOfferData.getAppId());
            }
        }
    }

    public void onAdImpression(GWOfferData gwOfferData) {
        if (gameWallAdInterface != null) {
            gameWallAdInterface.onAdImpression(gwOfferData.getAppId());
        }
    }

    /**
     * Saves the raw grid under "grid" before parsing so the next construction can restore it, then
     * merges into the current gwData. Returns null for a null grid.
     */
    private GWData parseGWData(JSONObject grid) {
        Logger.debug(TAG, "Parsing GWData");
        GWData parsedData = null;
        if (grid != null) {
            // save json to sharedPreferences
            CommonUtils.setStringPreference(activity, "grid", grid.toString());

            parsedData = gwDataParser.parseData(gwData, grid, activity);

        } else {
            Logger.debug(TAG, "Input parameter at parseGWData is null");
        }

        return parsedData;
    }

    /**
     * updateShared is false when restoring from preferences and true for a fresh grid from
     * initialize; a null grid yields null.
     */
    private GWConfiguration parseGWConfiguration(JSONObject grid, boolean updateShared) {
        Logger.debug(TAG, "Parsing GWConfiguration");
        GWConfiguration config = null;

        if (grid != null) {
            config = gwConfigurationParser.parseData(grid, updateShared);

        } else {
            Logger.debug(TAG, "Input parameter at parseGWConfiguration is null");
        }

        return config;
    }

    /**
     * With no saved grid the constructor defaults stay. On malformed JSON, data or configuration
     * already replaced before the failure stays replaced.
     */
    private void checkGridSharedPref() {
        String jsonGrid = CommonUtils.getStringPreference(activity, "grid");
        if (jsonGrid != null) {
            try {
                JSONObject jo = new JSONObject(jsonGrid);

                gwData = parseGWData(jo);
                gwConfiguration = parseGWConfiguration(jo, false);
            } catch (JSONException e) {
                Logger.debug(TAG, "Failed to parse configuration", e);
            }
        }
    }

    /**
     * Reads the raw layout resource into a UTF-8 string sized by available(), returning null on an
     * IO failure.
     */
    private String loadDummyLayoutFromAsset() {
        String json = null;
        try {
            InputStream is = activity.getResources().openRawResource(R.raw.layout);

            int size = is.available();
            byte[] buffer = new byte[size];
            is.read(buffer);
            is.close();
            json = new String(buffer, "UTF-8");
        } catch (IOException ex) {
            Logger.debug(TAG, "Dummy failed", ex);
            return null;
        }
        return json;
    }

    private JSONObject addDummyLayoutToGrid(String grid) {
        // get JSON of dummy layout, convert it to JSONObj
        // get JSON of grid, convert it to JSONObj
        // get PC object from grid JSONObj
        // get GWC object from PC object
        // set L object (from dummy layout)
        // set GWC --> PC --> grid
        JSONObject mainJSON = null;
        // The result is null when the grid string does not parse. When "pc" is missing, the parsed
        // grid is returned without the layout.
        JSONArray layoutJSON = null;
        try {
            mainJSON = new JSONObject(grid);
            layoutJSON = new JSONArray(loadDummyLayoutFromAsset());
        } catch (JSONException e) {
            Logger.debug(TAG, "", e);
        }

        if (mainJSON != null && layoutJSON != null) {
            JSONObject pcJSON = mainJSON.optJSONObject("pc");
            if (pcJSON != null) {
                JSONObject gwcJSON = pcJSON.optJSONObject("gWC");
                try {
                    gwcJSON.put("l", layoutJSON);
                    pcJSON.put("gWC", gwcJSON);
                    mainJSON.put("pc", pcJSON);
                } catch (JSONException e) {
                    Logger.debug(TAG, "", e);
                }
            }
        }

        return mainJSON;
    }

    /**
     * Scans only video units and returns true on the first one whose slot plan contains NATIVE_AD;
     * a missing layout configuration gives false.
     */
    boolean isNativeAdInPlan() {
        if (gwConfiguration.getLayoutConfiguration() != null) {
            for (int i = 0; i < gwConfiguration.getLayoutConfiguration().getUnitConfigurationsList().size(); i++) {
                if (gwConfiguration.getLayoutConfiguration().getUnitConfigurationsList().get(i).getUnitType() == UnitConfiguration.UnitType.VIDEO) {
                    VideoConfiguration videoConfiguration = (VideoConfiguration) gwConfiguration.getLayoutConfiguration().getUnitConfigurationsList().get(i);
                    if (videoConfiguration.getSlotPlanList().contains(UnitConfiguration.SlotPlan.NATIVE_AD)) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * Unlike isNativeAdInPlan, every unit type is checked and a null unit list is tolerated; true
     * on the first unit that plans an AD slot.
     */
    boolean isAdInPlan() {
        if (gwConfiguration.getLayoutConfiguration() != null && gwConfiguration.getLayoutConfiguration().getUnitConfigurationsList() != null) {
            for (int i = 0; i < gwConfiguration.getLayoutConfiguration().getUnitConfigurationsList().size(); i++) {
                UnitConfiguration unitConfiguration = gwConfiguration.getLayoutConfiguration().getUnitConfigurationsList().get(i);
                if (unitConfiguration.getSlotPlanList().contains(UnitConfiguration.SlotPlan.AD)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * A failed load clears the id instead of keeping a stale provider; availability is rechecked
     * because it depends on the data.
     */
    public void setNativeAdLoaded(boolean loaded, String providerId) {
        if (loaded) {
            gwData.setNativeAdId(providerId);
        } else {
            gwData.setNativeAdId(null);
        }
        checkState();
    }

    public void setNativeAdClose() {
    }

    public void setNativeAdAllowed(boolean allowed) {
        CommonUtils.setNativeAdAllowed(activity, allowed);
    }

    public boolean isGwEnabled() {
        return isGwEnabled;
    }

    /**
     * Tied to constraintLayout, which both show methods set and hide clears.
     */
    public boolean isGwVisible() {
        return constraintLayout != null;
    }

    /**
     * Requires prepareLayout to have run, since gwViewController is dereferenced unguarded. An
     * open more screen is closed first; otherwise a visible wall is closed. It always returns
     * true, so the press counts as consumed.
     */
    public boolean onBackPressed() {
        if (gwViewController.isMoreScreenOpened()) {
            gwViewController.hideMoreScreen();
        } else {
            if (isGwVisible() && !gwViewController.isMoreScreenOpened()) {
                gameWallInterface.onGameWallWillClose();
                CommonUtils.setFreshLoad(activity, true);
                if (dialog != null) {
                    dialog.dismiss();
                }
            }
        }
        return true;
    }

    public void toggleGameSoundSetting(boolean soundEnabled) {
        CommonUtils.setBooleanPreference(activity, "soundEnabled", soundEnabled);
    }

    /**
     * The saved scroll offset is reset unless the wall is reopening after a mini game.
     */
    private void checkScrollRestore() {
        if (!miniGameOpening) {
            CommonUtils.resetListScrollOffset(activity);
        }
    }

    @Override
    public void onEvent(int type, Object data) {
        switch (type) {
            // Refreshes item states and syncs offers with apps even when hidden; only a visible,
            // enabled wall logs an open and passes the tracked items to the controller.
            case -1:
                List<GWAppData> itemsToTrack = null;
                if (gwData != null) {
                    itemsToTrack = gwData.checkItemsState(activity);
                    gwData.syncOffersAndApps();
                }
                if (isGwEnabled && isGwVisible()) {
                    EventHelper.onOpen();
                    if (gwViewController != null) {
                        gwViewController.onResume(itemsToTrack);
                    }
                }
                break;
            // Releases the video player whether or not the wall is visible.
            case -6:
                if (gwViewController != null) {
                    gwViewController.releaseVideoUnitPlayer();
                }
                break;
            // Pauses a visible, enabled wall and logs a "pause" close unless the more screen is
            // open.
            case -2:
                if (isGwEnabled && isGwVisible()) {
                    if (gwViewController != null) {
                        gwViewController.onPause();

                        if (!gwViewController.isMoreScreenOpened()) {
                            EventHelper.onClose("pause");
                        }
                    }
                }
                break;
            default:
                //NOP
        }
    }
}
