/*
 * Stands in for the tab strip under the package the code imports (com.astuetz.viewpager.extensions):
 * hands on to com.astuetz.PagerSlidingTabStrip of com.astuetz:pagerslidingtabstrip:1.0.1.
 */
package com.astuetz.viewpager.extensions;

import android.content.Context;
import android.util.AttributeSet;

public class PagerSlidingTabStrip extends com.astuetz.PagerSlidingTabStrip {

	public PagerSlidingTabStrip(Context context) {
		super(context);
	}

	public PagerSlidingTabStrip(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
