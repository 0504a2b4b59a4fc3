/*
 * Backs a reorderable list of string keys. move() shifts one key to a new index, stores every
 * key's new index through MenuListData.saveResult and refreshes the list. Each row shows the title
 * MainActivity.TITLES maps to its key, or the key itself when no title is mapped.
 */
package com.renlaria.android.coffeeexternal;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.renlaria.android.MainActivity;
import com.renlaria.android.MenuListData;
import com.renlaria.android.R;

import java.util.ArrayList;

public class DragListAdapter extends BaseAdapter {

	private final Activity activity;
	private final ArrayList<String> keys;

	public DragListAdapter(Activity activity, ArrayList<String> keys) {
		this.activity = activity;
		this.keys = keys;
	}

	public void move(int from, int to) {
		// Equal or out-of-range indexes change nothing and save nothing.
		if (from == to || from < 0 || to < 0 || from >= keys.size() || to >= keys.size())
			return;
		// Removing first and then inserting lands the item at index to of the shortened list; e.g.
		// keys [a,b,c] with move(0,2): remove a gives [b,c], then add(2,a) gives [b,c,a].
		keys.add(to, keys.remove(from));
		// Every index is saved, not only the two ends, because all keys between from and to shift
		// by one.
		for (int i = 0; i < keys.size(); i++)
			MenuListData.saveResult(keys.get(i), i);
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return keys.size();
	}

	@Override
	public String getItem(int position) {
		return keys.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		TextView view = (TextView) (convertView != null ? convertView : activity.getLayoutInflater().inflate(R.layout.left_menu_item, parent, false));
		String title = MainActivity.TITLES.get(keys.get(position));
		view.setText(title != null ? title : keys.get(position));
		return view;
	}
}
