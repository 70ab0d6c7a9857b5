// Stand-in for the Bee7 SDK (com.bee7: game wall and ads service, not rebuilt); see the class comment.
package com.bee7.gamewall.interfaces;

/**
 * Stand-in for the Bee7 SDK's reward icon listener: GameWallImpl reports the vault's state, its
 * showing, a tap on it and the collection of its reward.
 */
public interface OnRewardIconListener {

    void onRewardActive(Bee7InnerApp innerApp);

    void onRewardShow(Bee7InnerApp innerApp);

    void onRewardClick(Bee7InnerApp innerApp);

    void onRewardCollect(Bee7InnerApp innerApp);
}
