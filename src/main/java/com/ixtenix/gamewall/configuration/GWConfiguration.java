/*
 * Holds the game wall settings that GWConfigurationParser fills in through package-private fields;
 * the getters only read them. A new instance is disabled with a null layout, and video autoplay
 * starts on, so a missing key leaves it on.
 */
package com.ixtenix.gamewall.configuration;

/**
 * The wall's configuration from the grid (pc.gWC). The empty configuration is disabled and has
 * no layout.
 */
public class GWConfiguration {

    boolean gwEnabled;
    int boardingVideoUnitSession;
    boolean videoLockTop;
    boolean videoCpAddLabel;
    boolean videoAdAddLabel;
    boolean videoAutoPlay = true;
    String impsUrl;
    LayoutConfiguration layoutConfiguration;
    /**
     * The parser does not set it; only setActiveMiniGame writes it.
     */
    private String activeMiniGame;

    public boolean isGwEnabled() {
        return gwEnabled;
    }

    public int getBoardingVideoUnitSession() {
        return boardingVideoUnitSession;
    }

    public boolean isVideoLockTop() {
        return videoLockTop;
    }

    public boolean isVideoCpAddLabel() {
        return videoCpAddLabel;
    }

    public boolean isVideoAdAddLabel() {
        return videoAdAddLabel;
    }

    public boolean isVideoAutoPlay() {
        return videoAutoPlay;
    }

    public String getImpsUrl() {
        return impsUrl;
    }

    public LayoutConfiguration getLayoutConfiguration() {
        return layoutConfiguration;
    }

    public String getActiveMiniGame() {
        return activeMiniGame;
    }

    public void setActiveMiniGame(String activeMiniGame) {
        this.activeMiniGame = activeMiniGame;
    }
}
