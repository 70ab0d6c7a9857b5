/*
 * Interstitial adapter that creates a MiMo ad worker over the activity's decor view, loads an ad
 * into it on fetch and displays it on show. setup starts SDK init with the grid's appId and
 * schedules worker creation 1.5 seconds later. A fetch made before the worker exists creates it
 * and reports failure at once. Later fetches either start a load or report the ad that is already
 * ready. Worker callbacks forward show, click, close, failure and load events to the base adapter.
 */
package com.ixtenix.talkingfriends.ad.adapter;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.view.ViewGroup;

import com.miui.zeus.mimo.sdk.ad.AdWorkerFactory;
import com.miui.zeus.mimo.sdk.ad.IAdWorker;
import com.miui.zeus.mimo.sdk.listener.MimoAdListener;
import com.ixtenix.ads.adapters.BaseAdapter;
import com.ixtenix.ads.adapters.FullpageAdapter;
import com.ixtenix.ads.interfaces.O7AdType;
import com.ixtenix.ads.interfaces.O7LoadStatus;
import com.ixtenix.funnetworks.util.Log;
import com.ixtenix.funnetworks.util.NonObfuscatable;
import com.xiaomi.ad.common.pojo.AdType;

public class XiaomiInterstitialAdapter extends FullpageAdapter<XiaomiInterstitialAdapter.GridParams> {

    private final String TAG = "LIBADS_" + XiaomiInterstitialAdapter.class.getName();
    private IAdWorker mAdWorker;
    private Context context;

    public XiaomiInterstitialAdapter(Context context, String gridName, O7AdType type) {
        super(context, gridName, type);
        this.context = context;
        Log.i(TAG, "construct Miui interstitial adapter");
    }

    @Override
    public void setup(final Activity activity) {
        super.setup(activity);
        // SDK init uses appId through getPlacementId, while loads use interstitialId through
        // getChannelId.
        XiaomiInit.initXiaomi(activity, getPlacementId());
        Log.i(TAG, "Setup Miui Intertsitial AD provider");
        // new Handler() binds to the calling thread's looper, so setup needs a thread that has
        // one. The null check in the runnable keeps a worker that a fetch created during the 1500
        // ms delay.
        Handler handler = new Handler();
        Runnable runable = new Runnable() {
            @Override
            public void run() {
                if (mAdWorker == null) {
                    MiInterstitialAdInit(activity);
                }
            }
        };
        handler.postDelayed(runable, 1500);
    }

    @Override
    public void fetch(final Activity activity) {
        android.util.Log.i(TAG, "Start fetch Miui Intertstitial ");
        if (mAdWorker == null) {
            android.util.Log.i(TAG, "Miui Intertstitial mAdWorker == null");
            // Creates the worker and reports failure right away because no load has started yet;
            // the next fetch finds the worker and loads.
            MiInterstitialAdInit(activity);
            adLoadFailed();
        } else {
            try {
                Log.d(TAG, "fetch miui: " + mAdWorker.isReady());
                // Skipping load when the worker is ready keeps an already loaded ad instead of
                // requesting another, and reports that ad as loaded.
                if (!mAdWorker.isReady()) { //广告未准备好时加载广告
                    mAdWorker.load(getChannelId());
                } else {
                    adReady();
                }
            } catch (Exception e) {

                e.printStackTrace();
            }
        }
    }
    //展示广告
    @Override
    public void show(Activity activity) {
        Log.i(TAG, "Let's show Miui Interstitial");
        try {
            // With no worker yet this throws, the catch only prints it, and the base adapter
            // receives no event.
            mAdWorker.show();  //展示请求成功的广告
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public String getPlacementId() {
        return getGridParams().appId;
    }

    public String getChannelId() {
        return getGridParams().interstitialId ;
    }

    @Override
    protected GridParams newGridParams() {
        return new GridParams();
    }

    private void adLoadFailed() {
        Log.d(TAG, "Miui interstitial SDK onAdFailed");
        super.onAdLoadFailed(O7LoadStatus.OTHER);
    }

    private void adShowSuccess() {
        Log.d(TAG, "Miui interstitial onAdShow");
        super.onAdShowSuccess();
    }

    private void adReady() {
        android.util.Log.d(TAG, "Miui interstitial SDK onAdReady");
        super.onAdLoadSuccess();
    }

    private void adClicked() {
        Log.d(TAG, "Miui interstitial SDK onAdClick");
        super.onAdClicked();
    }

    private void adClosed() {
        Log.d(TAG, "Miui interstitial SDK onAdClose");
        super.onAdClosed(false);
    }

    /**
     * @describe 完成插页广告初始化
     */
    private void MiInterstitialAdInit(final Activity activity) {
        // If the factory throws, mAdWorker keeps its previous value, so a worker that was null
        // stays null and the next fetch tries to create it again.
        try {
            mAdWorker = AdWorkerFactory.getAdWorker(
                    activity, // 上下文实例
                    (ViewGroup) activity.getWindow().getDecorView(),
                    new MimoAdListener() {
                        //广告展示事件
                        @Override
                        public void onAdPresent() {
                            adShowSuccess();
                        }

                        //点击广告回调
                        @Override
                        public void onAdClick() {
                            adClicked();
                        }

                        //广告关闭事件
                        @Override
                        public void onAdDismissed() {
                            adClosed();
                        }

                        //广告失败事件
                        @Override
                        public void onAdFailed(String errorMsg) {
                            android.util.Log.d(TAG, "onAdFailed : " + errorMsg);
                            // Failures from this callback and the immediate one in fetch both
                            // reach the base adapter as O7LoadStatus.OTHER.
                            adLoadFailed();
                        }

                        @Override
                        public void onStimulateSuccess() {
                        }

                        //广告加载事件
                        @Override
                        public void onAdLoaded(int size) {
                            // Load success of a load that fetch started is reported from here.
                            adReady();
                        }
                    }, //广告监听器
                    AdType.AD_INTERSTITIAL //广告类型
            );
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Unlike the banner's grid parameters, getParams here reports appId as the placement, not the
     * interstitial id.
     */
    public static class GridParams extends BaseAdapter.GridParams implements NonObfuscatable {
        public String appId;
        public String interstitialId;

        @Override
        protected String getParams() {
            return "placement=" + appId;
        }


    }
}
