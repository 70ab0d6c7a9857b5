/*
 * Starts the MiMo ad SDK with at most one request pending. isInitOver blocks new calls while a
 * request is pending, and isInited blocks all calls after a success. A failure reopens the gate,
 * so the next call retries. The debug setting follows AppConfig.RC and is applied on every call,
 * even when init is skipped.
 */
package com.ixtenix.talkingfriends.ad.adapter;

import android.content.Context;

import com.miui.zeus.mimo.sdk.MimoSdk;
import com.miui.zeus.mimo.sdk.api.IMimoSdkListener;
import com.ixtenix.funnetworks.AppConfig;
import com.ixtenix.funnetworks.util.Log;

public class XiaomiInit {
    private static String TAG = "LIBADS_" + XiaomiInit.class.getName();
    public static boolean isInited = false;
    /**
     * Starts true so the first call can begin init, and stays false from the start of a request
     * until either callback fires.
     */
    private static boolean isInitOver = true;
    
    public static void initXiaomi(Context context, String APP_ID){
        boolean debug = AppConfig.RC;
        MimoSdk.setDebug(debug);
        MimoSdk.setStaging(false);
        
        if(isInited){
            Log.i(TAG, "Xiaomi SDK already inited, return");
        } else if (isInitOver) {
            isInitOver = false;
            Log.i(TAG, "XiaomiInit start init Xiaomi SDK, id: " + APP_ID);
            MimoSdk.init(context, APP_ID, "fake_app_key", "fake_app_token", new IMimoSdkListener() {
                @Override
                public void onSdkInitSuccess() {
                    Log.d(TAG, "Xiaomi SDK inited succ");
                    isInited = true;
                    isInitOver = true;
                }

                @Override
                public void onSdkInitFailed() {
                    Log.d(TAG, "Xiaomi SDK inited failed");
                    isInited = false;
                    isInitOver = true;
                } });
        } else {
            Log.e(TAG, "Xiaomi SDK is initting, plz wait");
        }
    }
}
