/*
 * Lists a setting's possible rules as single-choice rows and checks the current rule when the
 * value is exactly one listed rule. A tap stores that rule as the setting's only value and returns
 * the setting.
 */
package com.renlaria.android;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.renlaria.android.data.PrivacySetting;

import java.util.ArrayList;
import java.util.Arrays;

/** Chooses the rule of a privacy setting (extra "args" holds "setting"); the result's "setting" holds the choice. */
public class PrivacySettingsEditActivity extends VKActivity {

	private PrivacySetting setting;
	private final ArrayList<String> rules = new ArrayList<String>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle args = getIntent().getBundleExtra("args");
		setting = args.getParcelable("setting");
		setTitle(setting.title);
		if (getActionBar() != null)
			getActionBar().setDisplayHomeAsUpEnabled(true);
		// "some" is left out, so it cannot be chosen here; rules and names share indexes, so a row
		// position maps straight back to its rule.
		for (String r : setting.possibleRules)
			if (!"some".equals(r))
				rules.add(r);
		ArrayList<String> names = new ArrayList<String>();
		for (String r : rules)
			names.add(PrivacySetting.ruleName(r));
		ListView list = new ListView(this);
		list.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
		list.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_single_choice, names));
		// A value with several rules, or with a rule not in the list, leaves no row checked.
		if (setting.value != null && setting.value.size() == 1 && rules.contains(setting.value.get(0)))
			list.setItemChecked(rules.indexOf(setting.value.get(0)), true);
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Arrays.asList gives a fixed-size list, so it is copied into an ArrayList that
				// can be changed later.
				setting.value = new ArrayList<String>(Arrays.asList(rules.get(position)));
				setResult(Activity.RESULT_OK, new Intent().putExtra("setting", setting));
				finish();
			}
		});
		setContentView(list);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Leaving through the up arrow skips setResult, so the caller receives RESULT_CANCELED.
		if (item.getItemId() == android.R.id.home) {
			finish();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}
}
