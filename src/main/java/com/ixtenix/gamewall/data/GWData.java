package com.ixtenix.gamewall.data;

import android.content.Context;

import com.ixtenix.gamewall.utils.CommonUtils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * What the wall shows: our installed apps and the CP offers (from the grid), the mini-games (from
 * the engine), the ads (from the ad interface) and the loaded native ad's provider id.
 */
public class GWData {

    List<GWAppData> gwAppDataList = new ArrayList<>();
    List<GWOfferData> gwOfferDataList = new ArrayList<>();
    List<GWBaseData> gwMiniGamesList = new ArrayList<>();
    List<GWAdData> gwAdsList;
    String activeMiniGame;
    private String nativeAdId;

    public boolean isDataAvailable() {
        return !gwAppDataList.isEmpty() || !gwOfferDataList.isEmpty() || !gwMiniGamesList.isEmpty()
                || (gwAdsList != null && !gwAdsList.isEmpty()) || nativeAdId != null;
    }

    public String getActiveMiniGame() {
        return activeMiniGame;
    }

    public String getNativeAdId() {
        return nativeAdId;
    }

    public void setNativeAdId(String nativeAdId) {
        this.nativeAdId = nativeAdId;
    }

    /**
     * Refreshes the installed state of apps and offers; returns the apps that are no longer
     * installed, which the shown wall then removes.
     */
    public List<GWAppData> checkItemsState(Context context) {
        List<GWAppData> uninstalled = new ArrayList<>();
        for (GWAppData app : gwAppDataList) {
            app.setInstalled(CommonUtils.isAppInstalled(context, app.getAppId()));
            if (!app.isInstalled()) {
                uninstalled.add(app);
            }
        }
        for (GWOfferData offer : gwOfferDataList) {
            offer.setInstalled(CommonUtils.isAppInstalled(context, offer.getAppId()));
        }
        return uninstalled;
    }

    /** Drops the apps found uninstalled by checkItemsState. */
    public void syncOffersAndApps() {
        for (Iterator<GWAppData> it = gwAppDataList.iterator(); it.hasNext(); ) {
            if (!it.next().isInstalled()) {
                it.remove();
            }
        }
    }

    public List<GWAppData> getGwAppDataList() {
        return gwAppDataList;
    }

    public List<GWBaseData> getGwMiniGamesList() {
        return gwMiniGamesList;
    }

    public List<GWOfferData> getGwOfferDataList() {
        return gwOfferDataList;
    }

    public List<GWAdData> getGwAdsList() {
        return gwAdsList;
    }
}
