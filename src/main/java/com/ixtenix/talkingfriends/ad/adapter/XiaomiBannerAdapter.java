/*
 * Banner ad adapter that asks a MiMo ad worker to load and show a banner inside a shared
 * container. In landscape that container is 320x50 dp, centred horizontally and attached to the
 * activity's decor view. setup must run before fetch, because it stores the activity, starts SDK
 * init and creates the container that fetchBanner and ShowBanner use. fetch reports load success
 * every time, but only requests a banner on the first load or after a close, and never within one
 * minute of a close. Worker callbacks are forwarded to the base adapter's show, click, close and
 * load-fail events.
 */
package com.ixtenix.talkingfriends.ad.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.text.format.DateUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;

import com.miui.zeus.mimo.sdk.ad.AdWorkerFactory;
import com.miui.zeus.mimo.sdk.ad.IAdWorker;
import com.miui.zeus.mimo.sdk.listener.MimoAdListener;
import com.ixtenix.ads.adapters.BannerAdapter;
import com.ixtenix.ads.adapters.BaseAdapter;
import com.ixtenix.ads.interfaces.O7AdType;
import com.ixtenix.ads.interfaces.O7LoadStatus;
import com.ixtenix.funnetworks.util.NonObfuscatable;
import com.xiaomi.ad.common.pojo.AdType;

public class XiaomiBannerAdapter extends BannerAdapter<XiaomiBannerAdapter.GridParams> {


    private IAdWorker mBannerAd;
    private FrameLayout mO7Container;
    /**
     * Static, like mActivity, so that the static ShowBanner can reach it; each setup call replaces
     * both for every instance.
     */
    private static FrameLayout mContainer;
    /**
     * Works with bannerClose to decide whether fetch requests a banner. It is true after setup and
     * false after the first show; bannerClose becomes true on close and false on show.
     */
    private boolean firstLoad;
    private final String TAG = "LIBADS_" + XiaomiBannerAdapter.class.getName();
    private FrameLayout activityFrameLayout;
    private static Activity mActivity;
    /**
     * Zero until the first close, so on the first request delay equals the current epoch time and
     * passes the one-minute check.
     */
    private long lastCloseTime; //关闭广告的时间
    private boolean bannerClose; //广告是否关闭
    private long delay; //距离上次关闭广告的时间，一分钟内不可以重复请求广告
    private Context context;

    public XiaomiBannerAdapter(Context context, String gridName, O7AdType type) {
        super(context, gridName, type);
        this.context = context;
        Log.d(TAG, "construct miui Banner adapter");
    }

   @Override
    public View getView() {
        // Returns mO7Container when it is set, otherwise a new empty layout built on the stored
        // activity, which requires setup to have run first.
        return mO7Container != null ? mO7Container : new FrameLayout(mActivity);
    }

    @Override
    public void setup(Activity activity) {
        super.setup(activity);
        mActivity = activity;
        Log.d(TAG, "Setup miui Banner AD provider");
        // SDK init receives the grid's appId, while the banner request itself uses bannerId
        // through getPlacementId.
        XiaomiInit.initXiaomi(activity,getChannelId());
        activityFrameLayout = (FrameLayout) activity.getWindow().getDecorView();
        mContainer = new FrameLayout(activity);
        firstLoad = true;

        // The container is only sized and attached in landscape; in portrait it is created but
        // never added to the window.
        setWidth();
    }

    @Override
    public void fetch(Activity activity) {
        try {
            Log.d(TAG, "Start fetch miui Banner");
            //即使没有广告也回调广告加载成功
            if (firstLoad || bannerClose) {
                fetchBanner(activity);
            }
            // Runs after every fetch that doesn't throw, including when the request was skipped or
            // is still in flight; a real failure arrives later through onAdFailed as
            // onAdLoadFailed.
            onAdBannerLoadSuccess();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void show(Activity activity) {
    }

    @Override
    public String getPlacementId() {
        return getGridParams().bannerId;
    }

    public String getChannelId() {
        return getGridParams().appId;
    }

    private void fetchBanner(Activity activity) {
        // Example: a close at time T followed by a fetch at T+30000 gives delay 30000, which is
        // below MINUTE_IN_MILLIS (60000), so nothing is requested; a fetch at T+60000 or later
        // goes ahead.
        delay = System.currentTimeMillis() - lastCloseTime;
        //策略1分钟内无法主动请求广告
        if (delay < DateUtils.MINUTE_IN_MILLIS) {
            Log.d(TAG, "距离上次展示不到一分钟: ");
            return;
        }
        try {
            MimoAdListener MiuiBannerAdListener = new MimoAdListener() {
                @Override
                public void onStimulateSuccess() {
                    Log.d(TAG, "miui Banner onStimulateSuccess");
                }

                @Override
                public void onAdLoaded(int size) {
                    Log.d(TAG, "miui Banner onAdLoaded, size=" + size);
                }

                @Override
                public void onAdFailed(String reason) {
                    Log.d(TAG, "miui Banner onAdFailed :" + reason);
                    onAdBannerLoadFail();
                }

                @Override
                public void onAdPresent() {
                    Log.d(TAG, "miui Banner Banner Show");
                    onAdBannerShow();
                }

                @Override
                public void onAdClick() {
                    Log.d(TAG, "miui Banner onAdClick");
                    onAdBannerClicked();
                }


                @Override
                public void onAdDismissed() {
                    Log.e(TAG, "miui Banner onAdDismissed");
                    onAdBannerClose();
                }
            };
            // Removes the previous banner's views before a new worker renders into the same
            // container.
            mContainer.removeAllViews();
            mBannerAd = AdWorkerFactory.getAdWorker(activity, mContainer, MiuiBannerAdListener, AdType.AD_BANNER);
            mContainer.setVisibility(View.VISIBLE);

            // Loading and display both happen here, so show() has nothing to do.
            mBannerAd.loadAndShow(getPlacementId());
            Log.d(TAG, "fetch " );
        } catch (Exception e) {

            e.printStackTrace();
        }
    }


    private void onAdBannerClicked() {
        super.onAdClicked();
    }

    /**
     * The first show ends the first-load state and clears the closed flag, so later fetches skip
     * requesting until the banner is closed again.
     */
    private void onAdBannerShow() {
        super.onAdShowSuccess();
        firstLoad = false;
        bannerClose = false;
    }

    private void onAdBannerLoadFail() {
        //加载失败
        super.onAdLoadFailed(O7LoadStatus.OTHER);
    }

    private void onAdBannerLoadSuccess() {
        super.onAdLoadSuccess();
    }

    /**
     * Records the close time that fetchBanner measures from, empties the container and drops the
     * worker. Setting bannerClose lets the next fetch made at least one minute later request a new
     * banner.
     */
    private void onAdBannerClose() {
        Log.d(TAG, "onAdBannerClose: 点击关闭 ");
        lastCloseTime = System.currentTimeMillis();
        mContainer.removeAllViews();
        bannerClose = true;
        if (mBannerAd != null) {
            mBannerAd = null;
        }
        super.onAdClosed(false);

    }

    /**
     * Converts dp to pixels. For example, 50 at density 3.0 gives 150.
     */
    public int toPixels(int dp, Activity activity) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                dp, activity.getResources().getDisplayMetrics());
    }

    @Override
    protected GridParams newGridParams() {
        return new GridParams();
    }

    /**
     * Switches the shared container on the UI thread and does nothing before setup has stored an
     * activity; GONE also takes the container out of layout.
     */
    public static void ShowBanner(final boolean isShow) {
        if (mActivity != null) {
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (isShow) {
                        mContainer.setVisibility(View.VISIBLE);
                    } else {
                        mContainer.setVisibility(View.GONE);
                    }
                }
            });
        }
    }

    /**
     * 横屏时设置 banner 容器大小并加入界面
     */
    private void setWidth() {
        if (mActivity != null && mContainer != null) {
            int orientation = mActivity.getResources().getConfiguration().orientation;
            if (orientation == Configuration.ORIENTATION_LANDSCAPE) {

                DisplayMetrics dm = mActivity.getResources().getDisplayMetrics();
                float density = dm.density;
                int width = 320;
                int height = 50;

                Log.d(TAG, "setWidth ");
                // Dp values are converted by rounding half up before truncation; at density 2.0,
                // 320 dp gives (int)640.5 = 640 px and 50 dp gives (int)100.5 = 100 px.
                FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams((int) (width * density + 0.5f),
                        (int) (height * density + 0.5f));
                layoutParams.gravity = Gravity.CENTER_HORIZONTAL;
                mContainer.setLayoutParams(layoutParams);
                // Attaching to the decor view places the banner over the activity's content rather
                // than inside its layout.
                activityFrameLayout.addView(mContainer);
            }
        }
    }

    /**
     * Holds the Xiaomi app id, used for SDK init, and the banner placement id; getParams reports
     * only the placement.
     */
    public static class GridParams extends BaseAdapter.GridParams implements NonObfuscatable {

        public String appId;
        public String bannerId;

        @Override
        protected String getParams() {
            return "placement=" + bannerId;
        }

    }
}
