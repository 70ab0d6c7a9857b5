// Stand-in for the Xiaomi Mimo ads SDK (ad service, not served): one ad slot's worker.
package com.miui.zeus.mimo.sdk.ad;

public interface IAdWorker {
    void loadAndShow(String positionId) throws Exception;

    void load(String positionId) throws Exception;

    boolean isReady() throws Exception;

    void show() throws Exception;
}
