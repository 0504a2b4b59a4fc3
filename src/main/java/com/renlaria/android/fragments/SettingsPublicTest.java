/*
 * Empty class that serves as the owner type for the public-test dialog listeners.
 */
package com.renlaria.android.fragments;

class SettingsPublicTest {
}
