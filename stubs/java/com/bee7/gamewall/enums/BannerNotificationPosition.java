// Stand-in for the Bee7 SDK (com.bee7: game wall and ads service, not rebuilt); see the class comment.
package com.bee7.gamewall.enums;

/**
 * Stand-in for the Bee7 SDK's banner notification position: where GameWallImpl places a banner.
 */
public enum BannerNotificationPosition {
    TOP_DOWN
}
