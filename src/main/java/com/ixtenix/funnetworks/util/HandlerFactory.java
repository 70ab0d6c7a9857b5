package com.ixtenix.funnetworks.util;

import android.os.Handler;
import android.os.Looper;

public class HandlerFactory {
    /** A handler on the main looper for the given owner's posted work. */
    public static Handler createHandler(Class<?> owner) {
        return new Handler(Looper.getMainLooper());
    }
}
