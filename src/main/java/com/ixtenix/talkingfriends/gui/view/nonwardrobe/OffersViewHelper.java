package com.ixtenix.talkingfriends.gui.view.nonwardrobe;

/** The offers view shown outside the wardrobe. */
public class OffersViewHelper {

    /** The app closes an open offers view when asked. */
    public interface NonWardrobeOffersCallback {
        void checkAndCloseOffersView();
    }
}
