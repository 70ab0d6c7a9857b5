/*
 * Runs the parent's ad and agreement startup first, then initialises the Xiaomi game-center SDK
 * with an app info object kept in a static field. The init listener logs completion and sets the
 * static miSplashEnd flag once the SDK reports that its splash has ended.
 */
package com.ixtenix.talkingfriends;

import android.util.Log;

import com.xiaomi.gamecenter.sdk.MiCommplatform;
import com.xiaomi.gamecenter.sdk.OnInitProcessListener;
import com.xiaomi.gamecenter.sdk.entry.MiAppInfo;

import java.util.List;

public class XiaomiApplication extends ChinaAdApplication {
    //是否已经播放过小米闪屏
    public static boolean miSplashEnd=false;
    public static MiAppInfo appInfo;

    @Override
    public void onCreate() {
        super.onCreate();
        appInfo=new MiAppInfo();
        appInfo.setAppId("YOUR_MI_APP_ID");
        appInfo.setAppKey("YOUR_MI_APP_KEY");
        MiCommplatform.Init(this, appInfo, new OnInitProcessListener() {
            @Override
            public void finishInitProcess(List<String> loginMethod, int gameConfig) {
                Log.i("XiaomiApplication", "Init success");
            }

            @Override
            public void onMiSplashEnd() {
                miSplashEnd=true;
            }
        });
    }

}
