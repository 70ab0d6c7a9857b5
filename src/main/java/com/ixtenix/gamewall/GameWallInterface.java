package com.ixtenix.gamewall;

import android.view.View;

import java.util.Map;

/**
 * What the game wall asks of the app that hosts it: availability, mini-game clicks, closing and the
 * native ad that a video unit may show.
 */
public interface GameWallInterface {

    void onGameWallAvailable(boolean available);

    void onGameWallShowRequest();

    boolean onGameWallWillClose();

    boolean onMiniGameClick(String miniGameId);

    void startLoadingNativeAd();

    boolean isNativeAdValid();

    boolean showNativeAdInViews(Map<String, View> adViews, Map<String, Object> params);

    void closeNativeAd();
}
