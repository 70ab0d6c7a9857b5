package com.ixtenix.talkingfriends.event;

/** Receives the events of the ids it was added for on the {@link EventBus}. */
public interface EventListener {
    void onEvent(int eventId, Object eventData);
}
