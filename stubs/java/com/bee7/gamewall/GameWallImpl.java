// Stand-in for the Bee7 SDK (com.bee7: game wall and ads service, not rebuilt); see the class comment.
package com.bee7.gamewall;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.bee7.gamewall.enums.BannerNotificationPosition;
import com.bee7.gamewall.interfaces.Bee7GameWallViewsInterface;
import com.bee7.gamewall.interfaces.Bee7InnerApp;
import com.bee7.gamewall.interfaces.GamewallHeaderCallbackInterface;
import com.bee7.gamewall.interfaces.OnRewardIconListener;
import com.bee7.gamewall.views.CustomGameWallHeader;
import com.bee7.sdk.common.Reward;
import com.bee7.sdk.publisher.OnOfferListener;
import com.bee7.sdk.publisher.Publisher;
import com.bee7.sdk.publisher.appoffer.AppOffer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * Stand-in for the Bee7 SDK's game wall (a game-wall service, not rebuilt). A plain view: a header,
 * the custom notifications, a native ad when the host has one, and the mini-games it was given (the
 * vault among them is its reward icon); a tap starts a mini-game and closes the wall. It has no app
 * offers of its own: rewards reach it through grantReward, it keeps those it can show for a banner
 * notification, and the settings the app gives it are listed by showDebugTools.
 */
public class GameWallImpl extends LinearLayout implements GamewallHeaderCallbackInterface {

    /** What the wall tells the app that hosts it. */
    public interface GameWallListener {
        void onGameWallAvailable(boolean available);

        void onGameWallShowRequest();

        boolean onGameWallWillClose();

        void onVisibleChange(boolean visible, boolean isGameWall);

        void onBannerNotificationShowRequest();

        void onBannerNotificationClick();

        void onBannerNotificationVisibilityChanged(boolean visible);

        void onReportingId(String reportingId, long reportingIdTs);

        void onReward(Reward reward);

        void startLoadingNativeAd();

        boolean isNativeAdValid();

        boolean showNativeAdInViews(Map<String, View> adViews, Map<String, Object> params);

        void closeNativeAd();
    }

    public interface ExternalOffersRefreshCallback {
        void refreshOffers(int count, String next);
    }

    private static final String TAG = "GameWallImpl";

    private final Activity activity;
    private final GameWallListener listener;
    private final String reportingId;
    private final Map<String, Object> settings = new LinkedHashMap<String, Object>();
    private final List<Bee7InnerAppImpl> apps = new ArrayList<Bee7InnerAppImpl>();
    private final List<Reward> pendingRewards = new ArrayList<Reward>();
    private final TextView notificationsView;
    private final LinearLayout list;
    private OnRewardIconListener rewardListener;
    private boolean available;
    private boolean notificationShowing;
    private int buttonImpressions;
    private View nativeAdView;
    private View banner;
    private Dialog loadingDialog;

    public GameWallImpl(Activity activity, GameWallListener listener, Bee7GameWallViewsInterface viewsInterface,
                        String apiKey, String scheme) {
        super(activity);
        this.activity = activity;
        this.listener = listener;
        setOrientation(VERTICAL);
        setBackgroundColor(Color.rgb(30, 30, 40));

        // One reporting id per install.
        SharedPreferences prefs = activity.getSharedPreferences("bee7", Context.MODE_PRIVATE);
        String id = prefs.getString("reportingId", null);
        if (id == null) {
            id = UUID.randomUUID().toString();
            prefs.edit().putString("reportingId", id).apply();
        }
        reportingId = id;
        settings.put("apiKey", apiKey);
        settings.put("scheme", scheme);

        View header = viewsInterface != null ? viewsInterface.provideHeaderView(this) : null;
        addView(header != null ? header : new CustomGameWallHeader(activity, this));
        notificationsView = new TextView(activity);
        notificationsView.setTextColor(Color.YELLOW);
        addView(notificationsView);
        ScrollView scrollView = new ScrollView(activity);
        list = new LinearLayout(activity);
        list.setOrientation(VERTICAL);
        scrollView.addView(list);
        addView(scrollView, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1));

        listener.startLoadingNativeAd();
    }

    public void show(Dialog dialog) {
        show((ViewGroup) dialog.findViewById(android.R.id.content));
    }

    /** Places the wall over the container's content. */
    public void show(ViewGroup container) {
        if (getParent() != null) {
            ((ViewGroup) getParent()).removeView(this);
        }
        container.addView(this, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        showNativeAd();
        listener.onVisibleChange(true, true);
        Bee7InnerAppImpl vault = getVault();
        if (vault != null && rewardListener != null) {
            rewardListener.onRewardShow(vault);
        }
    }

    public void hide() {
        if (getParent() == null) {
            return;
        }
        ((ViewGroup) getParent()).removeView(this);
        if (nativeAdView != null) {
            list.removeView(nativeAdView);
            nativeAdView = null;
            listener.closeNativeAd();
            listener.startLoadingNativeAd();
        }
        listener.onVisibleChange(false, true);
    }

    @Override
    public void onClose() {
        listener.onGameWallWillClose();
    }

    private void showNativeAd() {
        if (nativeAdView != null || !listener.isNativeAdValid()) {
            return;
        }
        LinearLayout container = new LinearLayout(activity);
        TextView title = new TextView(activity);
        title.setTextColor(Color.WHITE);
        Button callToAction = new Button(activity);
        container.addView(title, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        container.addView(callToAction);
        Map<String, View> adViews = new HashMap<String, View>();
        adViews.put("NativeAdsContainerView", container);
        adViews.put("NativeAdsTitleLabel", title);
        adViews.put("NativeAdsCtaButton", callToAction);
        if (listener.showNativeAdInViews(adViews, new HashMap<String, Object>())) {
            list.addView(container, 0);
            nativeAdView = container;
        }
    }

    public void updateMiniGames(List<AppOffer> miniGames) {
        apps.clear();
        for (AppOffer miniGame : miniGames) {
            apps.add((Bee7InnerAppImpl) miniGame);
        }
        list.removeAllViews();
        if (nativeAdView != null) {
            list.addView(nativeAdView);
        }
        for (final Bee7InnerAppImpl app : apps) {
            LinearLayout row = new LinearLayout(activity);
            row.setGravity(Gravity.CENTER_VERTICAL);
            ImageView icon = new ImageView(activity);
            icon.setImageDrawable(app.getIcon());
            row.addView(icon, new LayoutParams(96, 96));
            TextView label = new TextView(activity);
            label.setText(app.getLabel());
            label.setTextColor(app.isLocked() ? Color.GRAY : Color.WHITE);
            row.addView(label);
            row.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    onAppClick(app);
                }
            });
            list.addView(row);
        }

        boolean nowAvailable = !apps.isEmpty();
        if (nowAvailable != available) {
            available = nowAvailable;
            listener.onGameWallAvailable(available);
        }
        Bee7InnerAppImpl vault = getVault();
        if (vault != null && rewardListener != null) {
            rewardListener.onRewardActive(vault);
        }
    }

    /**
     * A tap on the active vault collects its reward; any other tap on an unlocked entry starts it
     * behind a loading dialog and closes the wall.
     */
    private void onAppClick(Bee7InnerAppImpl app) {
        if (app.isVault() && rewardListener != null) {
            rewardListener.onRewardClick(app);
            if (app.isActive()) {
                rewardListener.onRewardCollect(app);
                return;
            }
        }
        if (app.isLocked()) {
            return;
        }
        TextView loading = new TextView(activity);
        loading.setText(app.getLabel());
        loadingDialog = new Dialog(activity);
        loadingDialog.setContentView(loading);
        loadingDialog.show();
        try {
            app.getOnClick().call();
        } catch (Exception e) {
            Log.w(TAG, "Mini-game did not start", e);
        }
        listener.onGameWallWillClose();
    }

    private Bee7InnerAppImpl getVault() {
        for (Bee7InnerAppImpl app : apps) {
            if (app.isVault()) {
                return app;
            }
        }
        return null;
    }

    public void hideMinigameLoadingDialog() {
        if (loadingDialog != null) {
            loadingDialog.dismiss();
            loadingDialog = null;
        }
    }

    /** The vault's reward while it is active (the vault then closes), else null. */
    public Reward showFreeReward(Bee7InnerApp innerApp) {
        if (!innerApp.isActive()) {
            return null;
        }
        ((Bee7InnerAppImpl) innerApp).opened = false;
        updateMiniGames(new ArrayList<AppOffer>(apps));
        return new Reward(innerApp.getAmount(), !innerApp.isFree());
    }

    /**
     * Stands for the Bee7 backend granting a reward (for an offer the user completed elsewhere):
     * the host is given it, and the wall keeps it for a banner notification when it can show it.
     */
    public void grantReward(Reward reward) {
        listener.onReward(reward);
        if (canShowReward(reward, activity)) {
            pendingRewards.add(reward);
            listener.onBannerNotificationShowRequest();
        }
    }

    /** The wall shows rewards itself while notification showing is on. */
    public boolean canShowReward(Reward reward, Activity activity) {
        return notificationShowing;
    }

    public void toggleNotificationShowing(boolean show) {
        notificationShowing = show;
        if (show && !pendingRewards.isEmpty()) {
            listener.onBannerNotificationShowRequest();
        }
    }

    /**
     * Shows the oldest kept reward as a banner over the view (a FrameLayout such as the content
     * view) and returns it; null, with no banner, when no reward is kept. A tap on the banner asks
     * for the wall.
     */
    public Reward showBannerNotification(View view, BannerNotificationPosition position) {
        if (pendingRewards.isEmpty()) {
            return null;
        }
        closeBannerNotification();
        Reward reward = pendingRewards.remove(0);
        TextView bannerView = new TextView(activity);
        bannerView.setText("+" + reward.getVirtualCurrencyAmount());
        bannerView.setTextColor(Color.BLACK);
        bannerView.setBackgroundColor(Color.rgb(255, 200, 40));
        bannerView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onBannerNotificationClick();
                closeBannerNotification();
                listener.onGameWallShowRequest();
            }
        });
        ((ViewGroup) view).addView(bannerView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.TOP));
        banner = bannerView;
        listener.onBannerNotificationVisibilityChanged(true);
        return reward;
    }

    public void closeBannerNotification() {
        if (banner != null) {
            ((ViewGroup) banner.getParent()).removeView(banner);
            banner = null;
            listener.onBannerNotificationVisibilityChanged(false);
        }
    }

    /** Shows the reward in a dialog; the dialog counts as a view of the wall other than the wall. */
    public void showReward(Reward reward, Activity activity) {
        AlertDialog dialog = new AlertDialog.Builder(activity)
                .setMessage("+" + reward.getVirtualCurrencyAmount())
                .setPositiveButton(android.R.string.ok, null)
                .create();
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface d) {
                listener.onVisibleChange(false, false);
            }
        });
        dialog.show();
        listener.onVisibleChange(true, false);
    }

    /** The app's promo configuration: its arrival is the configuration time sent with the reporting id. */
    public void setPromoConfiguration(String config) {
        listener.onReportingId(reportingId, System.currentTimeMillis());
    }

    public void updateCustomNotifications(String notifications) {
        notificationsView.setText(notifications);
    }

    public void showDebugTools() {
        settings.put("reportingId", reportingId);
        settings.put("buttonImpressions", buttonImpressions);
        new AlertDialog.Builder(activity).setMessage(settings.toString()).show();
    }

    public void onGameWallButtonImpression() {
        buttonImpressions++;
    }

    /** The new listener is told the vault's state at once. */
    public void setRewardListener(OnRewardIconListener rewardListener) {
        this.rewardListener = rewardListener;
        Bee7InnerAppImpl vault = getVault();
        if (vault != null) {
            rewardListener.onRewardActive(vault);
        }
    }

    public void setOnOfferListener(OnOfferListener onOfferListener) {
        // no app offers of its own, so none connects
    }

    public void setExternalOffersRefresh(ExternalOffersRefreshCallback callback) {
        // no app offers of its own, so none is refreshed
    }

    public void requestAppOffersOfType(Publisher.AppOffersType appOffersType) {
        settings.put("appOffersType", appOffersType);
    }

    public void setVirtualCurrencyState(boolean lowCurrency) {
        settings.put("lowCurrency", lowCurrency);
    }

    public void setStoreId(String storeId) {
        settings.put("storeId", storeId);
    }

    public void setImmersiveMode(boolean immersiveMode) {
        settings.put("immersiveMode", immersiveMode);
    }

    public void setAgeGate(boolean hasPassed, int birthYear) {
        settings.put("ageGatePassed", hasPassed);
        settings.put("birthYear", birthYear);
    }

    public void setUserGender(int gender) {
        settings.put("gender", gender);
    }

    public void setTestVariant(String variant) {
        settings.put("testVariant", variant);
    }

    public void setTestVendorId(String vendorId) {
        settings.put("testVendorId", vendorId);
    }
}
