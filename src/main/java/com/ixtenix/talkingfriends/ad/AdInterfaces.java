package com.ixtenix.talkingfriends.ad;

public class AdInterfaces {

    /** Hears the height of the label shown above a banner. */
    public interface AdLabelListener {
        void adLabelHeightChanged(int adLabelHeight);
    }

    /** Hears a floater ad appear and go. */
    public interface FloaterListener {
        void floaterShown();

        void floaterHidden();
    }
}
