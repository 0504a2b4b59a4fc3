/*
 * Builder-style calls: track creates an Event, and addParam records name-value pairs in insertion
 * order and returns the same event for chaining. sendNow ends the chain.
 */
package com.renlaria.android.data;

import java.util.LinkedHashMap;

/** Usage events. Nothing is sent: an event is built and dropped. */
public class Analytics {

	public static Event track(String name) {
		return new Event(name);
	}

	public static class Event {
		final String name;
		final LinkedHashMap<String, Object> params = new LinkedHashMap<String, Object>();

		Event(String name) {
			this.name = name;
		}

		public Event addParam(String key, String value) {
			params.put(key, value);
			return this;
		}

		public Event addParam(String key, int value) {
			params.put(key, value);
			return this;
		}

		public void sendNow() {
		}
	}
}
