/*
 * Supplies an EventTracker to code that logs analytics events.
 */
package com.ixtenix.funnetworks.tracker;

public interface EventTrackerProvider {
    EventTracker getEventTracker();
}
