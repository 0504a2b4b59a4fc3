/*
 * Empty class; SettingsEmptyDialogButtonListener keeps a reference of this type.
 */
package com.renlaria.android.fragments;

class SettingsEmptyDialog {
}
