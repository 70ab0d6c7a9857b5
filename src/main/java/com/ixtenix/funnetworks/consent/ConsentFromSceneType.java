package com.ixtenix.funnetworks.consent;

/**
 * Where the engine shows the consent screen: at start (only unanswered providers) or in the
 * settings (every provider).
 */
public enum ConsentFromSceneType {
    STARTUP,
    SETTINGS;

    public static ConsentFromSceneType fromInt(int value) {
        return value == 1 ? SETTINGS : STARTUP;
    }
}
