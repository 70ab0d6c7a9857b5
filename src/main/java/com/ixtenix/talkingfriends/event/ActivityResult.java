/*
 * Bundles the three arguments of an activity result into one immutable object, so they travel
 * through the EventBus as a single payload.
 */
package com.ixtenix.talkingfriends.event;

import android.content.Intent;

/**
 * The payload of the activity-result event (-9).
 */
public class ActivityResult {
    public final int requestCode;
    public final int resultCode;
    public final Intent data;

    public ActivityResult(int requestCode, int resultCode, Intent data) {
        this.requestCode = requestCode;
        this.resultCode = resultCode;
        this.data = data;
    }
}
