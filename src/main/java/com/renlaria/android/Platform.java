/*
 * Shows a single-choice dialog of client platform ids for either posting or online status, stores
 * the choice through PlatformData, and then sends the CHANGE_PLATFORM broadcast. getNamePlatform
 * turns an id into its display name, with an "ID n" fallback for unlisted ids.
 */
package com.renlaria.android;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;

import java.util.ArrayList;

public class Platform {

	public static final String CHANGE_PLATFORM = "com.renlaria.android.CHANGE_PLATFORM";

	/**
	 * Defaults to choosing the posting platform, without the dev entries.
	 */
	public static void ModalPlatform(Activity act) {
		ModalPlatform(act, true, false);
	}

	public static void ModalPlatform(final Activity act, final boolean posting, boolean dev) {
		final ArrayList<Integer> ids = new ArrayList<>();
		ids.add(PlatformData.ANDROID);
		ids.add(PlatformData.IPHONE);
		ids.add(PlatformData.IPAD);
		ids.add(PlatformData.WIN_PH);
		ids.add(PlatformData.WIN_PC);
		ids.add(PlatformData.SNAPSTER);
		ids.add(PlatformData.BLACK_BERRY);
		ids.add(PlatformData.SYMBIAN);
		// Dev mode adds three more entries at the end of the list.
		if (dev) {
			ids.add(PlatformData.KATE);
			ids.add(PlatformData.LYNT);
			ids.add(PlatformData.API_CONSOLE);
		}
		// checked stays -1 when the current id is not in the list, so no row is preselected.
		int current = posting ? PlatformData.getCurrentPlatform() : PlatformData.getCurrentPlatformOnline();
		String[] names = new String[ids.size()];
		int checked = -1;
		for (int i = 0; i < ids.size(); i++) {
			names[i] = getNamePlatform(ids.get(i));
			// The Integer is unboxed, so the ids are compared as numbers, not as object
			// references.
			if (ids.get(i) == current)
				checked = i;
		}
		new VKAlertDialog.Builder(act)
				.setTitle(posting ? "Идентификатор для постинга" : "Идентификатор для Online")
				.setSingleChoiceItems(names, checked, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						if (posting)
							PlatformData.changePlatformNow(ids.get(which));
						else
							PlatformData.changeOnlinePlatformNow(ids.get(which));
						// The broadcast reaches only receivers that hold the named permission.
						act.sendBroadcast(new Intent(CHANGE_PLATFORM), "com.renlaria.android.permission.ACCESS_DATA");
						dialog.dismiss();
					}
				})
				.setNegativeButton(R.string.cancel, null)
				.show();
	}

	public static String getNamePlatform(int p) {
		if (p == PlatformData.ANDROID) return "Android";
		if (p == PlatformData.SNAPSTER) return "Snapster";
		if (p == PlatformData.IPHONE) return "iPhone";
		if (p == PlatformData.IPAD) return "iPad";
		if (p == PlatformData.WIN_PC) return "Windows";
		if (p == PlatformData.WIN_PH) return "Windows Phone";
		if (p == PlatformData.BLACK_BERRY) return "BlackBerry";
		if (p == PlatformData.KATE) return "Kate Mobile";
		if (p == PlatformData.LYNT) return "Lynt";
		if (p == PlatformData.API_CONSOLE) return "API Console";
		if (p == PlatformData.SYMBIAN) return "Symbian";
		// Unlisted ids are shown as "ID " plus the number, such as "ID 5".
		return "ID " + p;
	}
}
