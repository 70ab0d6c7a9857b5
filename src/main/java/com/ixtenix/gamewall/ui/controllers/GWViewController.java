/*
 * Builds the game wall's main scrolling content from the layout's unit configurations and keeps
 * its video player and impression tracking in step with the screen. The constructor only stores
 * its inputs; insertGameWallUnits must then be called to build the list, attach it to the nested
 * scroll view and wire the scroll listener. Video, icon grid and banner units are created in
 * configuration order, and each added unit takes the next row index. Visible items are reported
 * through trackImpressions, which shares the trackedImpressions set so that each item is reported
 * once until onResume clears it. Lifecycle calls and the more-screen flag pause or restart the
 * single video unit.
 */
package com.ixtenix.gamewall.ui.controllers;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.support.constraint.ConstraintSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.ixtenix.funnetworks.util.Logger;
import com.ixtenix.gamewall.GameWallInterface;
import com.ixtenix.gamewall.GameWallManager;
import com.ixtenix.gamewall.R;
import com.ixtenix.gamewall.configuration.BannerConfiguration;
import com.ixtenix.gamewall.configuration.GWConfiguration;
import com.ixtenix.gamewall.configuration.IconConfiguration;
import com.ixtenix.gamewall.configuration.UnitConfiguration;
import com.ixtenix.gamewall.data.GWAdData;
import com.ixtenix.gamewall.data.GWAppData;
import com.ixtenix.gamewall.data.GWBaseData;
import com.ixtenix.gamewall.data.GWData;
import com.ixtenix.gamewall.data.GWExternalData;
import com.ixtenix.gamewall.data.GWOfferData;
import com.ixtenix.gamewall.ui.GWView;
import com.ixtenix.gamewall.ui.views.GWBannerView;
import com.ixtenix.gamewall.ui.views.GWFooterUnit;
import com.ixtenix.gamewall.ui.views.GWListUnit;
import com.ixtenix.gamewall.ui.views.GWListUnitGrid;
import com.ixtenix.gamewall.ui.views.GWNestedScrollView;
import com.ixtenix.gamewall.ui.views.GWUnit;
import com.ixtenix.gamewall.ui.views.GWVideoUnit;
import com.ixtenix.gamewall.ui.views.GWVideoUnitExternal;
import com.ixtenix.gamewall.utils.BackendCommunication;
import com.ixtenix.gamewall.utils.CommonUtils;
import com.ixtenix.gamewall.utils.EventHelper;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

/**
 * Main Gamewall View Controller
 */
public class GWViewController implements GWNestedScrollView.GWNestedScrollViewScrollStateListener {

    private static final String TAG = GWViewController.class.getSimpleName();

    private GameWallInterface gameWallInterface;

    // App Context
    private Context context;

    /**
     * True while the more screen is shown; onResume then leaves the video paused, and onPause
     * reports the more screen as hidden.
     */
    private boolean isMoreScreenOpened = false;

    // Set of Impressions that has been tracked
    private HashSet<GWBaseData> trackedImpressions;

    // App data
    private GWData gwData;

    // All configurations
    private GWConfiguration gwConfiguration;

    // Reference to actual GW View
    private GWView gwView;

    /**
     * Shared by every icon grid and banner unit created here.
     */
    private GWListController gwListController;
    /**
     * Last video unit built by createVideoUnit, or null if none was built; the player methods do
     * nothing while it is null.
     */
    private GWVideoUnit gwVideoUnit;
    /**
     * Set in insertGameWallUnits; the scroll callback checks it for null before saving the offset.
     */
    private GWNestedScrollView nestedScrollView;

    /**
     * Only read in onPause, to name the more screen that the pause hides.
     */
    private IconConfiguration currentMoreConfiguration;

    public GWViewController(Context context, GWData data, GWConfiguration configuration, GameWallInterface gameWallInterface, final GWView gwView) {
        this.context = context;
        this.gwData = data;
        this.gwConfiguration = configuration;
        this.gameWallInterface = gameWallInterface;
        this.gwView = gwView;

        // Starts empty, so the first collection after the list is built reports every visible
        // item.
        trackedImpressions = new HashSet<>();
        gwListController = new GWListController(context, gwConfiguration);
    }

    /**
     * Expects gwView to be a ConstraintLayout holding the nested scroll view and the video place.
     * It builds the rows, re-anchors the scroll view, restores the saved scroll offset and then
     * reports the first visible impressions.
     */
    public void insertGameWallUnits(final GWView gwView) {
        List<UnitConfiguration> unitConfigurations = gwConfiguration.getLayoutConfiguration().getUnitConfigurationsList();

        nestedScrollView = gwView.findViewById(R.id.nestedscroll_gamewall_main);
        nestedScrollView.addView(createLinearLayout(gwView, unitConfigurations));
        // From here on, every stop of scrolling saves the offset and collects impressions again.
        nestedScrollView.setScrollListener(this);

        // Attach the scroll view below the locked video place, or stretch it over the parent
        ConstraintSet constraintSet = new ConstraintSet();
        // Cloning copies the view's current constraints, so only the connections made below change
        // when the set is applied.
        constraintSet.clone(gwView);
        // With a locked top video, the video unit sits in the video place, which
        // createLinearLayout filled. The list then scrolls below that place, and the video is
        // stretched between the view's left and right edges.
        if (gwConfiguration.isVideoLockTop()) {
            View videoView = gwView.findViewById(R.id.linear_gamewall_videoplace);
            constraintSet.connect(nestedScrollView.getId(), ConstraintSet.TOP, videoView.getId(), ConstraintSet.BOTTOM);

            constraintSet.connect(R.id.main_video_unit, ConstraintSet.LEFT, gwView.getId(), ConstraintSet.LEFT);
            constraintSet.connect(R.id.main_video_unit, ConstraintSet.RIGHT, gwView.getId(), ConstraintSet.RIGHT);
        }
        else {
            // Without a locked video, the scroll view is pinned to the parent's top and bottom and
            // the video scrolls with the list.
            constraintSet.connect(nestedScrollView.getId(), ConstraintSet.TOP, ConstraintSet.PARENT_ID, ConstraintSet.TOP);
            constraintSet.connect(nestedScrollView.getId(), ConstraintSet.BOTTOM, ConstraintSet.PARENT_ID, ConstraintSet.BOTTOM);
        }
        constraintSet.applyTo(gwView);

        // Posted, so the saved offset is applied after the newly added rows have been queued for
        // layout rather than against an empty scroll range.
        nestedScrollView.post(new Runnable() {
            @Override
            public void run() {
                nestedScrollView.scrollTo(0,
                        CommonUtils.getListScrollOffset(context, "mainScroll"));
            }
        });

        // A handler created here posts to the calling thread's looper. The first impressions are
        // collected 300 ms later, after the units have been placed.
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                trackImpressions(gwView.collectImpressions());
            }
        }, 300);
    }

    /**
     * Creates complete list of base data items
     * @return list of {@link GWBaseData} items
     */
    public List<GWBaseData> buildGWListBaseData() {
        // Items are added in a fixed order: apps, mini games, offers, then ads. Ads are added only
        // when the ad list exists.
        List<GWBaseData> gwBaseDataList = new ArrayList<>();
        gwBaseDataList.addAll(gwData.getGwAppDataList());
        gwBaseDataList.addAll(gwData.getGwMiniGamesList());
        gwBaseDataList.addAll(gwData.getGwOfferDataList());
        if (gwData.getGwAdsList() != null) {
          gwBaseDataList.addAll(gwData.getGwAdsList());
        }
        return gwBaseDataList;
    }

    public String getNativeAd() {
        return gwData.getNativeAdId();
    }

    /**
     * Apps in appList are passed to the view so that it can drop entries that are no longer
     * installed. Clearing the tracked set makes every item still on screen count as a new
     * impression for this visit.
     */
    public void onResume(List<GWAppData> appList) {
        if (gwView != null) {
            gwView.removeUninstalled(appList);
        }
        resetTrackedImpressions();
        // An open more screen keeps the video paused until it closes.
        if (!isMoreScreenOpened) {
            startPlayer();
        }
        if (gwView != null) {
            trackImpressions(gwView.collectImpressions());
        }
    }

    /**
     * The player is paused in every case. A hide-expand event with the reason "pause" is sent only
     * if a more screen is open and its configuration has been set.
     */
    public void onPause() {
        stopPlayer();
        if (isMoreScreenOpened && currentMoreConfiguration != null) {
            EventHelper.onHideExpand(currentMoreConfiguration, "pause");
        }
    }

    public void resetTrackedImpressions() {
        Logger.debug(TAG, "Tracked impression reset");
        trackedImpressions.clear();
    }

    public void trackImpressions(List<GWBaseData> items) {
        trackImpressions(items, false);
    }

    /**
     * Each item is reported once per tracking period. Membership in the tracked set decides this,
     * so a repeat in the same list or in a later collection is skipped. Every new item triggers an
     * impression event tagged with moreScreen. A CP offer is also posted to the configured
     * impressions URL, and an AD item is also passed to the game wall manager.
     */
    public void trackImpressions(List<GWBaseData> items, boolean moreScreen) {
        if (items != null) {
            BackendCommunication backendCommunication = new BackendCommunication();
            for (GWBaseData itemData : items) {
                if (!trackedImpressions.contains(itemData)) {
                    trackedImpressions.add(itemData);
                    Logger.debug(TAG, "Tracked impression for: " + itemData.getAppId());
                    EventHelper.onImpression(itemData, moreScreen);
                    if (itemData.getType() == GWBaseData.ItemType.CP &&
                            itemData instanceof GWOfferData) {
                        backendCommunication.postPromoImpression(gwConfiguration.getImpsUrl(),
                                (GWOfferData) itemData);
                    }
                    else if (itemData.getType() == GWBaseData.ItemType.AD &&
                            itemData instanceof GWAdData) {
                        // The cast holds because a GWAdData is returned wherever a GWOfferData is
                        // expected in getFirstUnitWithVideo.
                        GameWallManager.manager.onAdImpression((GWOfferData) itemData);
                    }
                }
            }
        }
    }

    /**
     * Returns a vertical column with one child per row that could be built, then an optional
     * spacer and footer, all on a gradient background. A row that yields no view is skipped and
     * does not use up a row index. For example, with configurations [VIDEO, ICONS] and no video
     * available, the icon grid gets row 0 and the header padding.
     */
    private LinearLayout createLinearLayout(final GWView gwView, List<UnitConfiguration> unitConfigurations) {
        LinearLayout linearLayout = new LinearLayout(gwView.getContext());
        linearLayout.setId(R.id.linearlayout_gamewall_list);
        linearLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT));
        linearLayout.setOrientation(LinearLayout.VERTICAL);

        // Target for video units when the video is locked to the top, instead of the scrolling
        // column.
        LinearLayout videoPlaceHolder = gwView.findViewById(R.id.linear_gamewall_videoplace);

        boolean nativeAdsAllowed = CommonUtils.isNativeAdAllowed(context);
        boolean isOnline = CommonUtils.isOnline(context);
        // Controls whether a divider is inflated before the first icon grid; a visible banner
        // added earlier also clears it, so the divider is skipped.
        boolean isFirstItemsList = true;
        int rowIdx = 0;

        for (int i = 0; i < unitConfigurations.size(); i++) {
            UnitConfiguration unitConfiguration = unitConfigurations.get(i);
            // The configuration receives the row index it would occupy before its unit is built,
            // so createVideoUnit can read it back for the item's row and unit id.
            unitConfiguration.setRowIdx(rowIdx);
            if (unitConfiguration.getUnitType() == UnitConfiguration.UnitType.VIDEO && isOnline) {
                // Slot plans are tried in order, and the first one that produces a view ends the
                // loop. A native-ad slot whose conditions fail, or whose ad is not shown, falls
                // through to the next slot.
                for (int y = 0; y < unitConfiguration.getSlotPlanList().size(); y++ ) {
                    UnitConfiguration.SlotPlan slotPlan = unitConfiguration.getSlotPlanList().get(y);

                    // Before the required number of game wall sessions, no slot is tried and no
                    // video row is added.
                    if (CommonUtils.getGameWallSessionCounter(context) < gwConfiguration.getBoardingVideoUnitSession()) {
                        break;
                    }

                    // The native ad is tried only if it is allowed, an id exists and the interface
                    // reports a valid native ad.
                    if (slotPlan.equals(UnitConfiguration.SlotPlan.NATIVE_AD) && nativeAdsAllowed &&
                            getNativeAd() != null && gameWallInterface.isNativeAdValid()) {
                        LinearLayout layoutToAdd = createVideoUnitExternal(linearLayout, rowIdx);
                        if (layoutToAdd != null) {
                            if (gwConfiguration.isVideoLockTop()) {
                                videoPlaceHolder.addView(layoutToAdd);
                            }
                            else {
                                linearLayout.addView(layoutToAdd);
                            }
                            rowIdx++;
                            break;
                        }
                    }
                    else if (slotPlan.equals(UnitConfiguration.SlotPlan.CP) ||
                            slotPlan.equals(UnitConfiguration.SlotPlan.AD)) {
                        GWUnit videoUnit = createVideoUnit(linearLayout, unitConfiguration, slotPlan);
                        if (videoUnit != null) {
                            if (gwConfiguration.isVideoLockTop()) {
                                videoPlaceHolder.addView(videoUnit);
                            }
                            else {
                                linearLayout.addView(videoUnit);
                            }
                            rowIdx++;
                            break;
                        }
                    }
                }
            }
            else if (unitConfiguration.getUnitType() == UnitConfiguration.UnitType.ICONS) {
                // The divider row takes no row index, so the grid that follows may still be row 0.
                if (isFirstItemsList) {
                    LayoutInflater inflater = (LayoutInflater) context
                            .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                    View view = inflater.inflate(R.layout.gw_divider_line, null);
                    linearLayout.addView(view);
                    isFirstItemsList = false;
                }
                GWListUnitGrid gwListUnitGrid = new GWListUnitGrid(context, (IconConfiguration) unitConfiguration, gwListController,
                        this, gwConfiguration);
                // On row 0 with the rounded header, the top padding is the header height divided
                // by 1.1, scaled for the activity. For example, a header of 110 px gives 100 px
                // before scaling.
                if (rowIdx == 0) {
                    if (context.getResources().getBoolean(R.bool.rounded_header)) {
                        float calculatePadding = (float) (context.getResources().getDimension(R.dimen.gw_header_height) / 1.1);
                        gwListUnitGrid.setPadding(
                                0, CommonUtils.calculateScaledSize((Activity) context, calculatePadding),
                                0, 0);
                    }
                }
                rowIdx++;
                linearLayout.addView(gwListUnitGrid);
            }
            else if (unitConfiguration.getUnitType() == UnitConfiguration.UnitType.BANNER) {
                // A banner that is built but not visible is dropped without using a row index.
                GWUnit bannerUnit = createBannerUnit(linearLayout, unitConfiguration);
                if (bannerUnit != null) {
                    if (rowIdx == 0) {
                        float calculatePadding = (float) (context.getResources().getDimension(R.dimen.gw_header_height) / 1.1);
                        bannerUnit.setPadding(
                                0, CommonUtils.calculateScaledSize((Activity) context, calculatePadding),
                                0, 0);
                    }
                    if (bannerUnit.getVisibility() == View.VISIBLE) {
                        rowIdx++;
                        linearLayout.addView(bannerUnit);
                        isFirstItemsList = false;
                    }
                }
            }
        }

        // The spacer has zero height and weight 1, so it takes any spare height the column is
        // given. This pushes the footer to the bottom on short lists.
        if (!CommonUtils.isZhCn()) {
            LinearLayout dummyLayout = new LinearLayout(gwView.getContext());
            dummyLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                    0, 1.0f));
            dummyLayout.setOrientation(LinearLayout.VERTICAL);
            linearLayout.addView(dummyLayout);
            linearLayout.addView(new GWFooterUnit(context));
        }

        linearLayout.setBackground(context.getResources().getDrawable(R.drawable.gw_scroll_gradient));

        return linearLayout;
    }

    /**
     * Creates new GameWall VideoUnit
     * @param mainLayout linearlayout which video unit is attached to
     * @param unitConfiguration virtual view object containing configuration of this render unit
     * @param slotPlan source of the video content (CP or AD)
     * @return video unit to be rendered on screen in {@link GWVideoUnit}
     */
    private GWUnit createVideoUnit(LinearLayout mainLayout, UnitConfiguration unitConfiguration, UnitConfiguration.SlotPlan slotPlan) {
        // Returns null when no offer or ad with a usable video exists for the slot plan.
        GWUnit unit;
        GWOfferData itemDataTemp = getFirstUnitWithVideo(slotPlan);

        if (itemDataTemp == null) {
            unit = null;
        }
        else {
            // The impression count is raised when the unit is built. This is the count that
            // getFirstUnitWithVideo compares with each item's video cap.
            CommonUtils.incrementVideoImpCount(context, itemDataTemp.getAppId());
            itemDataTemp.setRowIdx(unitConfiguration.getRowIdx());
            itemDataTemp.setColIdx(0);
            itemDataTemp.setUnitTypeStr("native");
            itemDataTemp.setUnitId("vid_" +unitConfiguration.getRowIdx());
            // The unit gets a copy of the chosen item, so the impression tracked below uses the
            // copy rather than the item in the data lists.
            GWOfferData itemData = new GWOfferData();
            itemData.copyItem(itemDataTemp);
            gwVideoUnit = new GWVideoUnit(mainLayout.getContext(), itemData, gwConfiguration);
            // A locked top video sits outside the scroll view, so its impression is tracked here
            // at build time rather than through scroll collection.
            if (gwConfiguration.isVideoLockTop()) {
                List<GWBaseData> imps = new ArrayList<>(1);
                imps.add(itemData);
                trackImpressions(imps);
            }
            unit = gwVideoUnit;
        }

        return unit;
    }

    /**
     * Creates new external VideoUnit
     * @param mainLayout linearlayout which video unit is attached to
     * @param rowIdx row index of the unit
     * @return video unit to be rendered on screen in {@link GWVideoUnitExternal}, or null if the native ad was not shown
     */
    private LinearLayout createVideoUnitExternal(LinearLayout mainLayout, int rowIdx) {
        // The native ad id is wrapped as a data item so it can be tracked like any other
        // impression.
        GWExternalData gwExternalData = new GWExternalData(gwData.getNativeAdId());
        GWVideoUnitExternal gwVideoUnitExternal = new GWVideoUnitExternal(mainLayout.getContext(),
                rowIdx, gwExternalData, gwConfiguration);
        Map<String, Object> params = gwVideoUnitExternal.getParams();
        // Orientation is passed with the other parameters to the interface that fills the ad
        // views.
        params.put("NativeAdsIsPortrait", CommonUtils.isPortrate(mainLayout.getContext()));

        gwVideoUnitExternal.scaleVideoUnit();
        if (context.getResources().getBoolean(R.bool.rounded_header)) {
            float calculatePadding = (float) (mainLayout.getContext().getResources().getDimension(R.dimen.gw_header_height) / 1.1);
            gwVideoUnitExternal.setPadding(
                    0, CommonUtils.calculateScaledSize((Activity) context, calculatePadding),
                    0, 0);
        }
        // On any row but the first, this replaces the header padding set above with a fixed top
        // padding of 5 px.
        if (rowIdx != 0) {
            gwVideoUnitExternal.setPadding(0, 5, 0, 0);
        }
        // If the interface does not show the native ad, null is returned. The caller then moves on
        // to the next slot plan.
        boolean nativeAdShown = gameWallInterface.showNativeAdInViews(gwVideoUnitExternal.getAdViews(), params);
        if (!nativeAdShown) {
            gwVideoUnitExternal = null;
        }
        else {
            // When the ad shows its call-to-action button, the label moves to the copy button,
            // which is shown instead, and the original is hidden.
            if (gwVideoUnitExternal.ctaBtn.getVisibility() == View.VISIBLE) {
                gwVideoUnitExternal.ctaBtnCopy.setText(gwVideoUnitExternal.ctaBtn.getText());
                gwVideoUnitExternal.ctaBtnCopy.setVisibility(View.VISIBLE);
                gwVideoUnitExternal.ctaBtn.setVisibility(View.GONE);
            }
            if (gwConfiguration.isVideoLockTop()) {
                List<GWBaseData> imps = new ArrayList<>(1);
                imps.add(gwExternalData);
                trackImpressions(imps);
            }
        }
        return gwVideoUnitExternal;
    }

    /**
     * Creates new gw ListUnit
     * @param mainLayout linearlayout which this unit is attached to
     * @param gwViewController {@link GWViewController}
     * @param iconConfiguration virtual view object containing configuration of this render unit
     * @return list game wall unit {@link GWListUnit}, or null if it has no items
     */
    private GWUnit createListUnit(LinearLayout mainLayout, GWViewController gwViewController, IconConfiguration iconConfiguration) {
        // Returns null when the list has no items. On anything but a fresh load, the unit restores
        // its saved horizontal offset.
        GWListUnit gwListUnit = new GWListUnit(mainLayout.getContext(), iconConfiguration, gwViewController, gwListController, gwConfiguration, gwView);
        if (gwListUnit.gwListItemAdapter.getItemCount() == 0) {
            gwListUnit = null;
        } else if (!CommonUtils.isFreshLoad(context)){
            gwListUnit.restoreScrollOffset();
        }
        return gwListUnit;
    }

    /**
     * Created Banner Unit
     * @param mainLayout linearlayout which video unit is attached to
     * @param unitConfiguration {@link UnitConfiguration}
     * @return banner unit to be rendered on screen in {@link GWBannerView}, or null if it is not ready
     */
    private GWUnit createBannerUnit(LinearLayout mainLayout, UnitConfiguration unitConfiguration) {
        // The banner receives the full combined item list from buildGWListBaseData and is
        // discarded if it reports that it is not ready.
        GWBannerView gwBannerView = new GWBannerView(mainLayout.getContext(), (BannerConfiguration) unitConfiguration, buildGWListBaseData(), gwListController);
        if (!gwBannerView.isViewReady()) {
            gwBannerView = null;
        }
        return gwBannerView;
    }

    private GWOfferData getFirstUnitWithVideo(UnitConfiguration.SlotPlan slotPlan) {
        return getFirstUnitWithVideo(slotPlan, false);
    }

    /**
     * For CP, it returns the first offer with a non-empty video URL whose stored impression count
     * is below its cap. When forceFirst is set, the cap check is skipped. For AD, it returns the
     * first ad that is not installed, has a video URL and is under its cap; otherwise it returns
     * null.
     */
    private GWOfferData getFirstUnitWithVideo(UnitConfiguration.SlotPlan slotPlan, boolean forceFirst) {
        if (slotPlan == UnitConfiguration.SlotPlan.CP) {
            boolean found = false;
            for (int i = 0; i < gwData.getGwOfferDataList().size(); i++) {
                GWOfferData data = gwData.getGwOfferDataList().get(i);
                if (data.getVideoUrl() != null && data.getVideoUrl().length() > 0) {
                    if (forceFirst) {
                        return data;
                    }
                    // Example: an offer with cap 3 and count 3 is skipped, and one with count 2 is
                    // returned.
                    int cnt = CommonUtils.getVideoImpCount(context, data.getAppId());
                    if (cnt < data.getVideoCap()) {
                        return data;
                    }
                }
            }
            // All video caps reached: reset the counters and take the first offer with a video
            if (!found && !forceFirst) {
                // The recursion runs at most once, because the forced call skips this branch. It
                // returns null only if no offer has a video at all.
                CommonUtils.resetVideoImpCnt(context);
                return getFirstUnitWithVideo(slotPlan, true);
            }
        }
        else if (slotPlan == UnitConfiguration.SlotPlan.AD) {
            List<GWAdData> ads = gwData.getGwAdsList();
            if (ads != null && !ads.isEmpty()) {
                for (GWAdData adData : ads) {
                    // Ads for apps already installed on the device are never chosen for the video
                    // unit.
                    if (!CommonUtils.isAppInstalled(context, adData.getAppId()) && adData.getVideoUrl() != null && adData.getVideoUrl().length() != 0) {
                        int cnt = CommonUtils.getVideoImpCount(context, adData.getAppId());
                        if (cnt < adData.getVideoCap() ) {
                            return adData;
                        }
                    }
                }
                return null;
            }
            else {
                return null;
            }
        }

        return null;
    }

    public void releaseVideoUnitPlayer() {
        if (gwVideoUnit != null) {
            gwVideoUnit.releasePlayer();
        }
    }

    @Override
    public void onGWNestedScrollViewStateChanged(int scrollState) {
        // A scroll state of 0 means scrolling has stopped. Only then is the offset saved under the
        // key that insertGameWallUnits reads on the next build, and impressions are collected 100
        // ms later.
        if (gwView != null) {
            // 0: scrolling has stopped
            if (scrollState == 0 && nestedScrollView != null) {
                CommonUtils.setListScrollOffset(context, "mainScroll", nestedScrollView.getScrollY());
                Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        trackImpressions(gwView.collectImpressions());
                    }
                }, 100);
            }
        }
    }

    public void stopPlayer() {
        if (gwVideoUnit != null) {
            gwVideoUnit.pausePlayer();
        }
    }

    public void startPlayer() {
        if (gwVideoUnit != null) {
            gwVideoUnit.startPlayer();
        }
    }

    /**
     * Hides the more screen, shows the header and main scroll view again, and restarts the player
     * through setMoreScreenOpened.
     */
    public void hideMoreScreen() {
        View moreView = gwView.findViewById(R.id.constraint_gamewall_more);
        View headerView = gwView.findViewById(R.id.constraint_gamewall_header);

        View gwScrollView = gwView.findViewById(R.id.nestedscroll_gamewall_main);
        moreView.setVisibility(View.GONE);
        headerView.setVisibility(View.VISIBLE);
        gwScrollView.setVisibility(View.VISIBLE);
        setMoreScreenOpened(false);
    }

    public boolean isMoreScreenOpened() {
        return isMoreScreenOpened;
    }

    /**
     * Every call also drives the player: opening the more screen pauses it, and closing it starts
     * it.
     */
    public void setMoreScreenOpened(boolean moreScreenOpened) {
        isMoreScreenOpened = moreScreenOpened;
        if (isMoreScreenOpened) {
            stopPlayer();
        }
        else {
            startPlayer();
        }
    }

    public void setCurrentMoreConfiguration(IconConfiguration iconConfiguration) {
        this.currentMoreConfiguration = iconConfiguration;
    }
}
