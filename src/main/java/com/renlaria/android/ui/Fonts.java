/*
 * Creates the light sans-serif typeface, in normal and italic styles, on first request and reuses
 * it afterwards.
 */
package com.renlaria.android.ui;

import android.graphics.Typeface;

public class Fonts {

	private static Typeface robotoLight, robotoLightItalic;

	public static Typeface getRobotoLight() {
		if (robotoLight == null)
			robotoLight = Typeface.create("sans-serif-light", Typeface.NORMAL);
		return robotoLight;
	}

	public static Typeface getRobotoLightItalic() {
		if (robotoLightItalic == null)
			robotoLightItalic = Typeface.create("sans-serif-light", Typeface.ITALIC);
		return robotoLightItalic;
	}
}
