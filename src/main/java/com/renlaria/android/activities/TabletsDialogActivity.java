/*
 * Lets a dialog-style activity set its window background and, on tablets, fixes the window at 560
 * scaled units wide and full height.
 */
package com.renlaria.android.activities;

import android.support.v7.app.AppCompatActivity;
import android.view.ViewGroup;

import com.renlaria.android.Global;

public class TabletsDialogActivity extends AppCompatActivity {

	public void setDialogWindowBackgroundResource(int res) {
		getWindow().setBackgroundDrawableResource(res);
		if (Global.isTablet)
			getWindow().setLayout(Global.scale(560), ViewGroup.LayoutParams.MATCH_PARENT);
	}
}
