/*
 * Empty class that serves as the owner type for SettingsProgressDismissRunnable.
 */
package com.renlaria.android.fragments;

class SettingsProgress {
}
