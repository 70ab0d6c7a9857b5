// Stand-in for the Bee7 SDK (com.bee7: game wall and ads service, not rebuilt); see the class comment.
package com.bee7.sdk.publisher;

/**
 * Stand-in for the Bee7 SDK's publisher: only the kinds of app offers a game wall may request.
 */
public interface Publisher {

    enum AppOffersType {
        ANY, XPROMO, OTHER, NONE
    }
}
