// Stand-in for the IQzone postitial ads SDK (ad service, not served): a listener of its ad steps.
package com.IQzone.postitial.launcher;

public interface OnAdSuitableListener {
    void onSuitable();
}
