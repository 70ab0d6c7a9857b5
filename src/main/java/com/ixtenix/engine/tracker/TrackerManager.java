package com.ixtenix.engine.tracker;

/**
 * Install and event tracking, started once the age gate has a result.
 */
public abstract class TrackerManager {
    public abstract void startTracking();

    /** Applies the current device-tracking setting. */
    public abstract void setDeviceTracking();
}
