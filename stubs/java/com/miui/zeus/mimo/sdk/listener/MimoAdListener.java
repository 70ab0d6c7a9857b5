// Stand-in for the Xiaomi Mimo ads SDK (ad service, not served): what an ad worker reports.
package com.miui.zeus.mimo.sdk.listener;

public interface MimoAdListener {
    void onAdPresent();

    void onAdClick();

    void onAdDismissed();

    void onAdFailed(String reason);

    void onAdLoaded(int size);

    void onStimulateSuccess();
}
