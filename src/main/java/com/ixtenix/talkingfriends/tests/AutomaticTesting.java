/*
 * Keeps, in static fields shared across the process, the provider name that a test run picked for
 * each legacy ad type. Each setter overwrites the earlier choice, and a null is stored as given.
 */
package com.ixtenix.talkingfriends.tests;

/** The providers an automated test run picked for the legacy ads. */
public class AutomaticTesting {
    private static String selectedBannerProvider;
    private static String selectedInterstitialProvider;
    private static String selectedVideoProvider;

    public static void setSelectedBannerProvider(String provider) {
        selectedBannerProvider = provider;
    }

    public static void setSelectedInterstitialProvider(String provider) {
        selectedInterstitialProvider = provider;
    }

    public static void setSelectedVideoProvider(String provider) {
        selectedVideoProvider = provider;
    }
}
