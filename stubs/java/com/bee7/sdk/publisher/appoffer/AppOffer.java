// Stand-in for the Bee7 SDK (com.bee7: game wall and ads service, not rebuilt); see the class comment.
package com.bee7.sdk.publisher.appoffer;

/**
 * Stand-in for the Bee7 SDK's app offer: an entry the game wall lists (here only the app's own
 * mini-games, com.bee7.gamewall.Bee7InnerAppImpl).
 */
public interface AppOffer {
}
