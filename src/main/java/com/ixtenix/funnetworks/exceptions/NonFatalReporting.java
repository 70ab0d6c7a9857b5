package com.ixtenix.funnetworks.exceptions;

import com.ixtenix.funnetworks.util.Logger;

/** Reports a caught exception that the app survives; it goes to the log with its stack trace. */
public class NonFatalReporting {

    private static final String TAG = "NonFatalReporting";

    public static void postNonFatalException(Exception e) {
        Logger.error(TAG, "Non-fatal exception: " + e, e);
    }
}
