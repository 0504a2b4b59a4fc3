/*
 * Delivers integer-typed events to listeners registered per event type, through one shared
 * instance created lazily. Registration and lookup hold the instance lock. fireEvent copies the
 * listener list while it holds the lock, then calls the listeners after releasing it, on the
 * firing thread, and numbers each delivery with a fresh id.
 */
package com.renlaria.android.photopicker.events;

import android.util.SparseArray;

import java.util.ArrayList;

/**
 * Events of the picker: 1 selected, 2 deselected, 3 edited, 4 albums tile, 6 selection limit
 * reached, 7 albums loaded. Listeners run on the thread that fires.
 */
public class NotificationCenter {
    private static NotificationCenter instance;

    private final SparseArray<ArrayList<NotificationListener>> listeners = new SparseArray<ArrayList<NotificationListener>>();
    private int lastEventId;

    public static synchronized NotificationCenter getInstance() {
        if (instance == null) {
            instance = new NotificationCenter();
        }
        return instance;
    }

    public synchronized void addListener(int eventType, NotificationListener listener) {
        ArrayList<NotificationListener> list = listeners.get(eventType);
        if (list == null) {
            list = new ArrayList<NotificationListener>();
            listeners.put(eventType, list);
        }
        // A listener registered twice for one type is kept once, so it is called once per event.
        if (!list.contains(listener)) {
            list.add(listener);
        }
    }

    /**
     * Removes the listener from every event type; emptied lists stay in the map, and fireEvent
     * skips them.
     */
    public synchronized void removeListener(NotificationListener listener) {
        for (int i = 0; i < listeners.size(); i++) {
            listeners.valueAt(i).remove(listener);
        }
    }

    public void fireEvent(int eventType) {
        fireEvent(eventType, null);
    }

    public void fireEvent(int eventType, Object[] args) {
        ArrayList<NotificationListener> copy;
        int eventId;
        synchronized (this) {
            ArrayList<NotificationListener> list = listeners.get(eventType);
            // With no listeners nothing is delivered and no event id is used up.
            if (list == null || list.isEmpty()) {
                return;
            }
            // Iterating a copy lets listeners add or remove listeners during dispatch without
            // touching the list being walked, and keeps the lock free while callbacks run.
            copy = new ArrayList<NotificationListener>(list);
            // Ids rise by one for each event that has listeners, across all types, starting at 1.
            eventId = ++lastEventId;
        }
        for (NotificationListener listener : copy) {
            listener.onNotification(eventType, eventId, args);
        }
    }
}
