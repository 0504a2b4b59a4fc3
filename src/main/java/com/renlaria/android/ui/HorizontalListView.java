package com.renlaria.android.ui;

import android.content.Context;
import android.widget.ListView;

/** A ListView turned a quarter to the left, so its rows run from left to right; rows draw their content turned back. */
public class HorizontalListView extends ListView {

	public HorizontalListView(Context context) {
		super(context);
		setRotation(-90);
	}
}
