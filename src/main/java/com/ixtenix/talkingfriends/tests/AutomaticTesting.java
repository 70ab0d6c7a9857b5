package com.ixtenix.talkingfriends.tests;

/** The providers an automated test run picked for the legacy ads; this build has none to pick. */
public class AutomaticTesting {
    public static void setSelectedBannerProvider(String provider) {
    }

    public static void setSelectedInterstitialProvider(String provider) {
    }
}
