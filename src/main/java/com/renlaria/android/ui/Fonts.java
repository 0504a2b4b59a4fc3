package com.renlaria.android.ui;

import android.graphics.Typeface;

public class Fonts {

	public static Typeface getRobotoLight() {
		return Typeface.create("sans-serif-light", Typeface.NORMAL);
	}

	public static Typeface getRobotoLightItalic() {
		return Typeface.create("sans-serif-light", Typeface.ITALIC);
	}
}
