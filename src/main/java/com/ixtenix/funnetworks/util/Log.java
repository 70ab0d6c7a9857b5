package com.ixtenix.funnetworks.util;

/** Short-named log calls of the ad and SDK code; each is handed on to Logger. */
public class Log {

    public static void i(String tag, String msg) {
        Logger.info(tag, msg);
    }

    public static void d(String tag, String msg) {
        Logger.debug(tag, msg);
    }

    public static void d(String tag, String msg, Throwable t) {
        Logger.debug(tag, msg, t);
    }

    public static void e(String tag, String msg) {
        Logger.error(tag, msg);
    }
}
