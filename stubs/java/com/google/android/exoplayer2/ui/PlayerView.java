// Stand-in for ExoPlayer 2 (com.google.android.exoplayer2), the video player library, which no
// registry this project uses serves: only the members the game wall's video unit calls.
package com.google.android.exoplayer2.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;

import com.google.android.exoplayer2.Player;

/**
 * Holds the player and inflates the app's controller layout (exo_player_control_view) over it;
 * draws no video, and the controller always shows, so its timeout, hide-on-touch and resize mode
 * change nothing.
 */
public class PlayerView extends FrameLayout {

    private Player player;

    public PlayerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        int controllerLayout = context.getResources().getIdentifier("exo_player_control_view", "layout", context.getPackageName());
        if (controllerLayout != 0) {
            LayoutInflater.from(context).inflate(controllerLayout, this);
        }
    }

    public void setPlayer(Player player) {
        this.player = player;
    }

    public Player getPlayer() {
        return player;
    }

    public void setControllerShowTimeoutMs(int controllerShowTimeoutMs) {
    }

    public void setControllerHideOnTouch(boolean controllerHideOnTouch) {
    }

    public void setResizeMode(int resizeMode) {
    }
}
