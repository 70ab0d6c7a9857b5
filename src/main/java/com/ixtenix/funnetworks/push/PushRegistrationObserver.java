/*
 * Callbacks PushHandler makes after register, unregister, or a failed register.
 */
package com.ixtenix.funnetworks.push;

public interface PushRegistrationObserver {
    void onUnregistered();

    void onRegistered(String regId);

    void onError(String errorId);
}
