// Stand-in for the Jinke publisher SDK (China publisher service, not served): the privacy
// agreement's settings.
package com.jinke.demand.agreement.util;

public class PrivacyAgreementBuild {
    private boolean debug;
    private String toastText;
    private String[] permissions = new String[0];

    public void setDebug(boolean debug) {
        this.debug = debug;
    }

    public void setToastText(String text) {
        toastText = text;
    }

    public void setPermissions(String[] permissions) {
        this.permissions = permissions;
    }

    public String[] getPermissions() {
        return permissions;
    }
}
