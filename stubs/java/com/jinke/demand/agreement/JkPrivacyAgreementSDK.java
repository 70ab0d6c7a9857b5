// Stand-in for the Jinke publisher SDK (China publisher service, not served): the privacy
// agreement. It keeps the app's settings and listener; accept() stands for the user's tap on
// "agree" in the SDK's dialog and calls the listener's agreementAccept.
package com.jinke.demand.agreement;

import android.app.Application;

import com.jinke.demand.agreement.util.PrivacyAgreementBuild;

public class JkPrivacyAgreementSDK {
    private static Application application;
    private static PrivacyAgreementBuild build;
    private static JkPrivacyAgreement.ApplicationListener listener;
    private static boolean accepted;

    public static void registerInit(Application app, PrivacyAgreementBuild agreementBuild) {
        application = app;
        build = agreementBuild;
    }

    public static void registerApplicationListener(JkPrivacyAgreement.ApplicationListener l) {
        listener = l;
    }

    public static PrivacyAgreementBuild getBuild() {
        return build;
    }

    /** The user accepts the agreement. */
    public static void accept() {
        accepted = true;
        if (listener != null) {
            listener.agreementAccept();
        }
    }
}
