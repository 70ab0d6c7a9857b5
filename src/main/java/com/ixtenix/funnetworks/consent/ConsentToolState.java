package com.ixtenix.funnetworks.consent;

/**
 * Whether the consent screen must be shown, as the engine's int.
 */
public enum ConsentToolState {
    DONT_SHOW(0),
    SHOW(1);

    private final int value;

    ConsentToolState(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
