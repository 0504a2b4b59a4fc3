package com.renlaria.android.ui;

import android.app.Activity;
import android.content.res.Resources;
import android.view.View;

public class ActionBarHacks {

	public static View getActionBar(Activity activity) {
		View decor = activity.getWindow().getDecorView();
		View bar = decor.findViewById(Resources.getSystem().getIdentifier("action_bar", "id", "android"));
		if (bar == null)
			bar = decor.findViewById(activity.getResources().getIdentifier("action_bar", "id", activity.getPackageName()));
		return bar;
	}
}
