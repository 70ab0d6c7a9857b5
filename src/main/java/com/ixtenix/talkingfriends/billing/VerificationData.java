package com.ixtenix.talkingfriends.billing;

/** The data of event -208: money the user has spent, NaN where it is unknown. */
public class VerificationData {

    private final double moneySpentInRequestedApp;
    private final double moneySpentInAllApps;

    public VerificationData(double moneySpentInRequestedApp, double moneySpentInAllApps) {
        this.moneySpentInRequestedApp = moneySpentInRequestedApp;
        this.moneySpentInAllApps = moneySpentInAllApps;
    }

    public double getMoneySpentInRequestedApp() {
        return moneySpentInRequestedApp;
    }

    public double getMoneySpentInAllApps() {
        return moneySpentInAllApps;
    }
}
