/*
 * Empty class; SettingsCloseDialogButtonListener keeps a reference of this type.
 */
package com.renlaria.android.fragments;

class SettingsCloseDialog {
}
