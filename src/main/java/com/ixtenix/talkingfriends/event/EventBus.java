package com.ixtenix.talkingfriends.event;

import android.util.SparseArray;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Process-wide event bus: listeners are added per event id and an event is handed to each of them,
 * in the order they were added, on the thread that fires it.
 */
public class EventBus {
    private static final EventBus instance = new EventBus();

    private final SparseArray<List<EventListener>> listeners = new SparseArray<>();

    public static EventBus getInstance() {
        return instance;
    }

    public synchronized void addListener(int eventId, EventListener listener) {
        List<EventListener> forId = listeners.get(eventId);
        if (forId == null) {
            forId = new CopyOnWriteArrayList<>();
            listeners.put(eventId, forId);
        }
        if (!forId.contains(listener)) {
            forId.add(listener);
        }
    }

    public synchronized void removeAllListeners() {
        listeners.clear();
    }

    public void fireEvent(int eventId) {
        fireEvent(eventId, null);
    }

    public void fireEvent(int eventId, Object data) {
        List<EventListener> forId;
        synchronized (this) {
            forId = listeners.get(eventId);
        }
        if (forId == null) {
            return;
        }
        for (EventListener listener : forId) {
            listener.onEvent(eventId, data);
        }
    }
}
