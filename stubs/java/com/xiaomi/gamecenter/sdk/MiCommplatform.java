// Stand-in for the Xiaomi game center SDK (sign-in service, not served). Init keeps the app's
// ids and answers on the main thread: the init process finishes (the sign-in methods it
// offers, game config 0), then its splash ends.
package com.xiaomi.gamecenter.sdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.xiaomi.gamecenter.sdk.entry.MiAppInfo;

import java.util.Arrays;

public class MiCommplatform {
    private static MiAppInfo appInfo;

    public static void Init(Context context, MiAppInfo info, final OnInitProcessListener listener) {
        appInfo = info;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.finishInitProcess(Arrays.asList("mi_account"), 0);
                listener.onMiSplashEnd();
            }
        });
    }
}
