package com.ixtenix.funnetworks.tracker;

/**
 * An analytics event logger that the ads code is given.
 */
public interface EventTracker {
}
