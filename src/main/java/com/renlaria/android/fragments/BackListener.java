/*
 * Declares one back-press hook that returns a boolean result.
 */
package com.renlaria.android.fragments;

public interface BackListener {
	boolean onBackPressed();
}
