package com.ixtenix.talkingfriends.offers;

import android.app.Activity;

/** The app's side of the offer wall. */
public interface OffersCallback {
    /** Offer points are divided by this before they are granted. */
    int offersPointsDivisor();

    Activity getActivity();
}
