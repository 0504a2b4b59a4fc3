/*
 * Negative-button handler with an empty body, so cancelling only closes the dialog and leaves the
 * publicTest flag untouched.
 */
package com.renlaria.android.fragments;

import android.content.DialogInterface;

class SettingsPublicTestCancelListener
    implements android.content.DialogInterface.OnClickListener
{

    SettingsPublicTestCancelListener(SettingsPublicTest parent)
    {
        outer = parent;
    }

    final SettingsPublicTest outer;

    public void onClick(DialogInterface dialog, int id)
    {
    }
}
