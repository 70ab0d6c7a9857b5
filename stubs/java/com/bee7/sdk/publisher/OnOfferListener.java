// Stand-in for the Bee7 SDK (com.bee7: game wall and ads service, not rebuilt); see the class comment.
package com.bee7.sdk.publisher;

/**
 * Stand-in for the Bee7 SDK's offer listener (installed, uninstalled and opened offers). The
 * stand-in wall has no app offers of its own, so it never calls it.
 */
public interface OnOfferListener {

    void onOfferConnected(String appId);

    void onOfferDisconnected(String appId);

    void onConnectedOfferClick(String appId);
}
