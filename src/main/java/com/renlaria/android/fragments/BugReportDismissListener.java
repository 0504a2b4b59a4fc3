/*
 * Dialog button listener that keeps a reference to a BugReportTopicClickListener and does nothing
 * when clicked.
 */
package com.renlaria.android.fragments;

import android.content.DialogInterface;

class BugReportDismissListener implements DialogInterface.OnClickListener {
    final BugReportTopicClickListener parent;

    BugReportDismissListener(BugReportTopicClickListener listener) {
        this.parent = listener;
    }

    public void onClick(DialogInterface dialog, int id) {}
}
