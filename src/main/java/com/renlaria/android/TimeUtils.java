/*
 * Converts between Unix seconds and calendar values.
 */
package com.renlaria.android;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class TimeUtils {

	public static int getCurrentTime() {
		return (int) (System.currentTimeMillis() / 1000);
	}

	public static String langDate(int time) {
		// Multiplying as long keeps large times from overflowing int: 1,500,000,000 × 1000 exceeds
		// the int range. The pattern is fixed to Russian month names.
		return new SimpleDateFormat("d MMM yyyy 'в' HH:mm", new Locale("ru")).format(new Date(time * 1000L));
	}

	/** Full years since the given birthday (month 1..12). */
	public static int getAge(int day, int month, int year) {
		Calendar now = Calendar.getInstance();
		int age = now.get(Calendar.YEAR) - year;
		int m = now.get(Calendar.MONTH) + 1;
		// A birthday not yet reached this year drops a year: born 15.03.2000, on 10.03.2024 gives
		// 24 − 1 = 23. Calendar months count from 0, hence the +1 above.
		if (m < month || (m == month && now.get(Calendar.DAY_OF_MONTH) < day))
			age--;
		return age;
	}
}
