/*
 * Gender answers with stored int codes. fromValue maps a code back, so 1 gives MALE, and both 0
 * and an unknown 5 give UNKNOWN.
 */
package com.ixtenix.funnetworks.agegate;

public enum UserGender {
    UNKNOWN(0),
    MALE(1),
    FEMALE(2);

    private final int value;

    UserGender(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }

    public static UserGender fromValue(int value) {
        for (UserGender gender : values()) {
            if (gender.value == value) {
                return gender;
            }
        }
        return UNKNOWN;
    }
}
