// Stand-in for the Xiaomi Mimo ads SDK (ad service, not served): makes ad workers that serve
// a plain placeholder ad into their container.
package com.miui.zeus.mimo.sdk.ad;

import android.content.Context;
import android.view.ViewGroup;

import com.miui.zeus.mimo.sdk.listener.MimoAdListener;
import com.xiaomi.ad.common.pojo.AdType;

public class AdWorkerFactory {
    public static IAdWorker getAdWorker(Context context, ViewGroup container, MimoAdListener listener,
                                        AdType type) throws Exception {
        return new PlaceholderAdWorker(context, container, listener, type);
    }
}
