/*
 * Age gate outcomes with the int codes stored in prefs. Reading maps a code back, so 2 gives
 * AGE_GATE_FAILED and an unknown 7 gives AGE_GATE_NEVER_USED.
 */
package com.ixtenix.funnetworks.agegate;

public enum AgeGateState {
    AGE_GATE_NEVER_USED(0),
    AGE_GATE_PASSED(1),
    AGE_GATE_FAILED(2);

    private final int value;

    AgeGateState(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }

    /** Unknown values count as never used. */
    public static AgeGateState getAgeGateStateByValue(int value) {
        for (AgeGateState state : values()) {
            if (state.value == value) {
                return state;
            }
        }
        return AGE_GATE_NEVER_USED;
    }
}
