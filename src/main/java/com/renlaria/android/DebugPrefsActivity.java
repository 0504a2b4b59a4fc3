/*
 * Debug screen that lists every entry of the SPGet.DEF() preferences as "key = value" and edits
 * one on tap. The new text is stored with the type of the old value, and the list is then
 * reloaded.
 */
package com.renlaria.android;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.Map;
import java.util.TreeMap;

public class DebugPrefsActivity extends Activity {

	private final ArrayList<String> keys = new ArrayList<>();
	private ArrayAdapter<String> adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle("Настройки (отладка)");
		ListView list = new ListView(this);
		adapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, new ArrayList<String>());
		list.setAdapter(adapter);
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				edit(keys.get(position));
			}
		});
		setContentView(list);
		load();
	}

	private void load() {
		keys.clear();
		adapter.clear();
		// The TreeMap sorts the keys. keys and the adapter rows are filled in the same order, so a
		// clicked position maps to its key.
		for (Map.Entry<String, ?> e : new TreeMap<>(SPGet.DEF().getAll()).entrySet()) {
			keys.add(e.getKey());
			adapter.add(e.getKey() + " = " + e.getValue());
		}
	}

	private void edit(final String key) {
		// Rereads the current value; its runtime type decides which put method saves the edit.
		final Object value = SPGet.DEF().getAll().get(key);
		final EditText input = new EditText(this);
		input.setSingleLine();
		input.setText(String.valueOf(value));
		new VKAlertDialog.Builder(this).setTitle(key).setView(input).setNegativeButton("Отмена", null)
				.setPositiveButton("Сохранить", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						String text = input.getText().toString();
						SharedPreferences.Editor editor = SPGet.DEF().edit();
						try {
							// A missing key (null) or a String value is saved as a string.
							// parseBoolean gives false for any text other than "true", ignoring
							// case.
							if (value instanceof Boolean)
								editor.putBoolean(key, Boolean.parseBoolean(text));
							else if (value instanceof Integer)
								editor.putInt(key, Integer.parseInt(text));
							else if (value instanceof Long)
								editor.putLong(key, Long.parseLong(text));
							else if (value instanceof Float)
								editor.putFloat(key, Float.parseFloat(text));
							else
								editor.putString(key, text);
						} catch (NumberFormatException x) {
							// Bad number text only shows a toast; the dialog closes and nothing is
							// saved.
							Toast.makeText(DebugPrefsActivity.this, "Неверное значение", Toast.LENGTH_SHORT).show();
							return;
						}
						// Commits before reloading, so the list shows the saved value.
						editor.commit();
						load();
					}
				}).show();
	}
}
