// Stand-in for the Bee7 SDK (com.bee7: game wall and ads service, not rebuilt); see the class comment.
package com.bee7.gamewall.interfaces;

/**
 * Stand-in for the Bee7 SDK's inner app (a mini-game or the vault shown as the wall's reward icon).
 */
public interface Bee7InnerApp {

    boolean isActive();

    int getAmount();

    long getCoolDownT();

    String getCurrency();

    boolean isFree();
}
