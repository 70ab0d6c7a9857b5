// Stand-in for the Jinke publisher SDK (China publisher service, not served): the privacy
// agreement's listener type.
package com.jinke.demand.agreement;

public class JkPrivacyAgreement {

    public interface ApplicationListener {
        void agreementAccept();
    }
}
