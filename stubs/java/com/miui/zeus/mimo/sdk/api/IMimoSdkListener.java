// Stand-in for the Xiaomi Mimo ads SDK (ad service, not served): the SDK init's answer.
package com.miui.zeus.mimo.sdk.api;

public interface IMimoSdkListener {
    void onSdkInitSuccess();

    void onSdkInitFailed();
}
