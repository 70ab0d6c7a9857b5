// Stand-in for the maker's relocated copy of Guava: hands on to the served Guava Preconditions.
package com.ixtenix.funnetworks.repackaged.com.google.common.base;

public final class Preconditions {
    private Preconditions() {
    }

    public static void checkArgument(boolean expression, Object errorMessage) {
        com.google.common.base.Preconditions.checkArgument(expression, errorMessage);
    }

    public static <T> T checkNotNull(T reference, Object errorMessage) {
        return com.google.common.base.Preconditions.checkNotNull(reference, errorMessage);
    }
}
