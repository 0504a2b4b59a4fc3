// Stands in for the MyTracker analytics library (ru.mail.android.mytracker): not served by any registry; records nothing.
package ru.mail.android.mytracker;

import java.util.Map;

public class MRMyTracker {

	public static void trackLoginEvent(Map<String, String> params) {
	}
}
