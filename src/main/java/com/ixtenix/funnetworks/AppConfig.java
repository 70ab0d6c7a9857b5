package com.ixtenix.funnetworks;

import com.ixtenix.starliteengine.BuildConfig;

/**
 * Build-wide switches. RC is a release-candidate build (debug and test features off), DEVEL one
 * that talks to the devel servers; STORE_GROUP names the store the build is made for.
 */
public class AppConfig {
    public static boolean RC = !BuildConfig.DEBUG;
    public static boolean DEVEL = false;
    public static String STORE_GROUP = "xiaomi";
}
