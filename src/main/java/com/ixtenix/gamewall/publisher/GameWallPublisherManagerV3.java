package com.ixtenix.gamewall.publisher;

import android.app.Activity;
import android.view.ViewGroup;

import com.ixtenix.funnetworks.util.Logger;

/**
 * The publisher manager that places the Bee7 game wall in a placeholder view group of the activity.
 * The wall's callbacks and hideView, which closes its view, are the subclass's.
 */
public abstract class GameWallPublisherManagerV3 extends GameWallPublisherManager {

    private static final String TAG = GameWallPublisherManagerV3.class.getSimpleName();

    private final ViewGroup placeholder;

    public GameWallPublisherManagerV3(Activity activity, ViewGroup placeholder) {
        super(activity);
        this.placeholder = placeholder;
    }

    @Override
    protected void showInternal() {
        if (getGameWall() == null) {
            Logger.debug(TAG, "No game wall to show before startPublisher");
            return;
        }
        getGameWall().show(placeholder);
    }

    public abstract void hideView();
}
