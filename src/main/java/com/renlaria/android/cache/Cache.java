/*
 * Derives today's and upcoming birthdays from the friend list. Each friend's bdate extra is parsed
 * into a BirthdayEntry copy holding the days left until the next occurrence. Both public lists
 * call getBirthdays, which recomputes everything on each call.
 */
package com.renlaria.android.cache;

import com.renlaria.android.UserProfile;
import com.renlaria.android.data.Friends;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class Cache {

	private static final int UPCOMING_DAYS = 30;

	public static class BirthdayEntry extends UserProfile {
		public int bDay, bMonth, bYear;
		/**
		 * Days from today's midnight to the next birthday; 0 means today.
		 */
		int daysLeft;
	}

	public static List<BirthdayEntry> getTodayBirthdays() {
		ArrayList<BirthdayEntry> r = new ArrayList<>();
		for (BirthdayEntry e : getBirthdays())
			if (e.daysLeft == 0)
				r.add(e);
		return r;
	}

	public static List<BirthdayEntry> getUpcomingBirthdays() {
		ArrayList<BirthdayEntry> r = new ArrayList<>();
		for (BirthdayEntry e : getBirthdays())
			if (e.daysLeft > 0 && e.daysLeft <= UPCOMING_DAYS)
				r.add(e);
		// Sorted nearest first. The window runs from 1 to 30 days, so today's birthdays are left
		// out.
		Collections.sort(r, new Comparator<BirthdayEntry>() {
			public int compare(BirthdayEntry a, BirthdayEntry b) {
				return a.daysLeft - b.daysLeft;
			}
		});
		return r;
	}

	private static List<BirthdayEntry> getBirthdays() {
		Friends.ensureLoaded();
		ArrayList<UserProfile> friends = new ArrayList<>();
		Friends.getFriends(friends);
		Calendar today = Calendar.getInstance();
		today.set(Calendar.HOUR_OF_DAY, 0);
		today.set(Calendar.MINUTE, 0);
		today.set(Calendar.SECOND, 0);
		today.set(Calendar.MILLISECOND, 0);
		ArrayList<BirthdayEntry> r = new ArrayList<>();
		for (UserProfile p : friends) {
			// bdate is day.month or day.month.year. With fewer than two parts or a non-numeric
			// part the friend is skipped, and a missing year leaves bYear 0.
			String[] bdate = p.extra.getString("bdate", "").split("\\.");
			if (bdate.length < 2)
				continue;
			BirthdayEntry e = new BirthdayEntry();
			try {
				e.bDay = Integer.parseInt(bdate[0]);
				e.bMonth = Integer.parseInt(bdate[1]);
				e.bYear = bdate.length > 2 ? Integer.parseInt(bdate[2]) : 0;
			} catch (NumberFormatException x) {
				continue;
			}
			if (e.bMonth < 1 || e.bMonth > 12 || e.bDay < 1 || e.bDay > 31)
				continue;
			Calendar next = (Calendar) today.clone();
			next.set(Calendar.MONTH, e.bMonth - 1);
			next.set(Calendar.DAY_OF_MONTH, e.bDay);
			// A date equal to today stays at 0 days, and one already passed moves to next year. On
			// 10 March, 12.3 gives 2 days and 5.3 gives about 360.
			if (next.before(today))
				next.add(Calendar.YEAR, 1);
			// Dividing by a day's milliseconds and rounding keeps the count whole when a daylight
			// saving change makes a day 23 or 25 hours long.
			e.daysLeft = (int) Math.round((next.getTimeInMillis() - today.getTimeInMillis()) / 86400000.0);
			// Profile fields are copied one by one, and any other UserProfile field keeps its
			// default.
			e.uid = p.uid;
			e.fullName = p.fullName;
			e.firstName = p.firstName;
			e.lastName = p.lastName;
			e.photo = p.photo;
			e.university = p.university;
			e.online = p.online;
			e.f = p.f;
			e.isFriend = p.isFriend;
			r.add(e);
		}
		return r;
	}
}
