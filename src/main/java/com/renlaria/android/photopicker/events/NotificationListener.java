/*
 * Callback for NotificationCenter events: the event type, a per-delivery id and optional
 * arguments, which may be null.
 */
package com.renlaria.android.photopicker.events;

public interface NotificationListener {
    void onNotification(int eventType, int eventId, Object[] args);
}
