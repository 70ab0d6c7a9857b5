// Stand-in for the Xiaomi Mimo ads SDK (ad service, not served): init answers through its
// listener on the main thread, as the SDK does once it has started. The debug and staging
// switches change nothing about the placeholder ads.
package com.miui.zeus.mimo.sdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.miui.zeus.mimo.sdk.api.IMimoSdkListener;

public class MimoSdk {
    /** How many times init was called (what a run can check). */
    public static int initCalls;

    public static void setDebug(boolean on) {
    }

    public static void setStaging(boolean on) {
    }

    public static void init(Context context, String appId, String appKey, String appToken,
                            final IMimoSdkListener listener) {
        initCalls++;
        final boolean ok = appId != null && !appId.isEmpty();
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (ok) {
                    listener.onSdkInitSuccess();
                } else {
                    listener.onSdkInitFailed();
                }
            }
        });
    }
}
