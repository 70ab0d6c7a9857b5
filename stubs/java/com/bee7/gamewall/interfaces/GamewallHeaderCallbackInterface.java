// Stand-in for the Bee7 SDK (com.bee7: game wall and ads service, not rebuilt); see the class comment.
package com.bee7.gamewall.interfaces;

/**
 * Stand-in for the Bee7 SDK's header callback: the header view tells the game wall that its close
 * button was tapped.
 */
public interface GamewallHeaderCallbackInterface {

    void onClose();
}
