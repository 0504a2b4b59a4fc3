package com.renlaria.android;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class TimeUtils {

	public static int getCurrentTime() {
		return (int) (System.currentTimeMillis() / 1000);
	}

	public static String langDate(int time) {
		return new SimpleDateFormat("d MMM yyyy 'в' HH:mm", new Locale("ru")).format(new Date(time * 1000L));
	}
}
