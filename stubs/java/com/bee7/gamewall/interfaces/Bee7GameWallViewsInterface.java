// Stand-in for the Bee7 SDK (com.bee7: game wall and ads service, not rebuilt); see the class comment.
package com.bee7.gamewall.interfaces;

import android.view.View;

/**
 * Stand-in for the Bee7 SDK's views interface: lets the app give the game wall its header view.
 */
public interface Bee7GameWallViewsInterface {

    View provideHeaderView(GamewallHeaderCallbackInterface callback);
}
