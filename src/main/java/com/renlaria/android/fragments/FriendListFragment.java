/*
 * Keeps the full user list and builds from it the sections that both adapters read. createSections
 * makes one untitled section over users, and updateFilter swaps in a single titled section of
 * SearchIndexer matches. setData copies the users, sorts them unless hints are requested, rebuilds
 * the index and reapplies any active filter. Every change to sections or to selection is followed
 * by updateList, which notifies the adapter and updates the visible photos. Selection is tracked
 * by uid and drawn only in multi-selection mode.
 */
package com.renlaria.android.fragments;

import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.renlaria.android.Global;
import com.renlaria.android.MultiSectionImageLoaderAdapter;
import com.renlaria.android.Navigate;
import com.renlaria.android.R;
import com.renlaria.android.SearchIndexer;
import com.renlaria.android.UserProfile;
import com.renlaria.android.ui.EmptyView;
import com.renlaria.android.ui.MultiSectionAdapter;
import com.renlaria.android.ui.PinnedHeaderListView;
import com.renlaria.android.ui.imageloader.ListImageLoaderWrapper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

/**
 * A list of people (friends) in sections, with a local filter. A tap goes to the selection listener
 * (in multi-selection mode it also toggles the person's selection) or else opens the profile.
 */
public class FriendListFragment extends VKFragment {

	protected ArrayList<Section> sections = new ArrayList<Section>();
	protected int sortPref = 0;
	/**
	 * createSections puts this list itself, not a copy, into its section, so setData's clear and
	 * refill show up there.
	 */
	private ArrayList<UserProfile> users = new ArrayList<UserProfile>();
	/**
	 * Matched by uid, so a different profile object for the same person still counts as selected.
	 */
	private ArrayList<UserProfile> selected = new ArrayList<UserProfile>();
	private SearchIndexer<UserProfile> indexer = new SearchIndexer<UserProfile>();
	private boolean showHints, multiSelect;
	private String filter;
	/**
	 * Runs only once, at the next createSections, and is then cleared.
	 */
	private Runnable runAfterInit;
	private SelectionListener selListener;
	private PinnedHeaderListView list;
	private FriendsAdapter adapter;
	private EmptyView emptyView;
	private ListImageLoaderWrapper imgLoader;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		FrameLayout content = new FrameLayout(getActivity());
		content.setBackgroundColor(0xFFFFFFFF);
		list = new PinnedHeaderListView(getActivity());
		list.setSelector(R.drawable.highlight);
		list.setDivider(new ColorDrawable(0xFFE5E5E5));
		list.setDividerHeight(Global.scale(1.0f));
		list.setHeaderDividersEnabled(false);
		beforeSetListAdapter(list);
		list.setAdapter(adapter = new FriendsAdapter());
		content.addView(list);
		emptyView = EmptyView.create(getActivity());
		emptyView.setText(R.string.nothing_found);
		emptyView.setButtonVisible(false);
		content.addView(emptyView);
		list.setEmptyView(emptyView);
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// resolveIndex turns the list position, minus headers, into a section and item
				// pair. A negative part means the tap hit something other than a person row, so
				// the tap is ignored.
				int[] s = adapter.resolveIndex(position - list.getHeaderViewsCount());
				if (s[0] < 0 || s[1] < 0)
					return;
				UserProfile p = sections.get(s[0]).list.get(s[1]);
				// In multi-selection mode a tap removes the person if selected and adds them
				// otherwise; the listener or the profile screen still follows.
				if (multiSelect) {
					if (!unselect(p.uid))
						selected.add(p);
					updateList();
				}
				// When a selection listener is set, it is called instead of opening the profile.
				if (selListener != null) {
					selListener.onItemSelected(p);
					return;
				}
				Bundle args = new Bundle();
				args.putInt("id", p.uid);
				Navigate.to("ProfileFragment", args, getActivity());
			}
		});
		// The null listener means no scroll callbacks come back to this fragment.
		imgLoader = new ListImageLoaderWrapper(new FriendsPhotosAdapter(), list, null);
		return content;
	}

	@Override
	public void onDestroyView() {
		if (imgLoader != null)
			imgLoader.deactivate();
		list = null;
		adapter = null;
		emptyView = null;
		imgLoader = null;
		super.onDestroyView();
	}

	/**
	 * A hook that runs after the list is styled and before the adapter is set, for example to add
	 * header views.
	 */
	public void beforeSetListAdapter(ListView list) {
	}

	public void runAfterInit(Runnable task) {
		runAfterInit = task;
	}

	public void setSelectionListener(SelectionListener l) {
		selListener = l;
	}

	public void setMultiSelection() {
		multiSelect = true;
	}

	public ArrayList<UserProfile> getSelectedUsers() {
		return selected;
	}

	/**
	 * The given list is copied, so later changes to it do not affect the selection.
	 */
	public void setSelectedUsers(ArrayList<UserProfile> users) {
		selected.clear();
		selected.addAll(users);
		updateList();
	}

	/**
	 * Removes only the first entry with that uid and reports whether one was found.
	 */
	private boolean unselect(int uid) {
		for (int i = 0; i < selected.size(); i++) {
			if (selected.get(i).uid == uid) {
				selected.remove(i);
				return true;
			}
		}
		return false;
	}

	private boolean isSelected(int uid) {
		for (UserProfile p : selected)
			if (p.uid == uid)
				return true;
		return false;
	}

	/**
	 * When hints is true the incoming order is kept. Otherwise users are sorted by name, ignoring
	 * case, and String.valueOf turns a null name into the text "null" so the compare does not
	 * fail.
	 */
	public void setData(ArrayList<UserProfile> data, boolean hints, boolean me) {
		users.clear();
		users.addAll(data);
		showHints = hints;
		if (!showHints) {
			Collections.sort(users, new Comparator<UserProfile>() {
				@Override
				public int compare(UserProfile a, UserProfile b) {
					return String.valueOf(a.fullName).compareToIgnoreCase(String.valueOf(b.fullName));
				}
			});
		}
		// The index is rebuilt before sections are made, because updateFilter searches it.
		indexer.bind(users);
		indexer.build();
		if (filter != null && filter.length() > 0)
			updateFilter(filter);
		else
			createSections();
		updateList();
	}

	public void updateFilter(String filter) {
		this.filter = filter;
		if (filter == null || filter.length() == 0) {
			createSections();
		} else {
			Section s = new Section();
			s.title = getResources().getString(R.string.search_results);
			// The matches are copied into a new list, so the results section stays separate from
			// users.
			s.list = new ArrayList<UserProfile>(indexer.search(filter));
			sections.clear();
			sections.add(s);
		}
		updateList();
		// Jumps back to the top, since the rows have just been replaced.
		if (list != null)
			list.setSelection(0);
	}

	/**
	 * Every profile in users with that uid is updated, then the rows are redrawn.
	 */
	public void setUserOnline(int uid, int online) {
		for (UserProfile p : users) {
			if (p.uid == uid)
				p.online = online;
		}
		updateList();
	}

	public void createSections() {
		Section s = new Section();
		s.list = users;
		s.startPos = 0;
		sections.clear();
		sections.add(s);
		// The task is cleared before it runs, so if it calls createSections again it does not run
		// a second time.
		if (runAfterInit != null) {
			Runnable r = runAfterInit;
			runAfterInit = null;
			r.run();
		}
	}

	public void updateList() {
		if (adapter == null)
			return;
		adapter.notifyDataSetChanged();
		imgLoader.updateImages();
	}

	/**
	 * Only startPos 0 is ever set here; title stays null for the section made by createSections.
	 */
	public class Section {
		public ArrayList<UserProfile> list;
		public String title;
		public String shortTitle = null;
		public int startPos;

		@Override
		public String toString() {
			// The short title is used when set; otherwise the full title.
			return shortTitle == null ? title : shortTitle;
		}
	}

	public interface SelectionListener {
		void onItemSelected(UserProfile p);
	}

	private class FriendsAdapter extends MultiSectionAdapter {
		@Override
		public View getView(int section, int item, View convertView) {
			View view = convertView != null ? convertView : View.inflate(getActivity(), R.layout.friend_list_item_subtitle, null);
			UserProfile p = sections.get(section).list.get(item);
			((TextView) view.findViewById(R.id.flist_item_text)).setText(p.fullName);
			TextView sub = (TextView) view.findViewById(R.id.flist_item_subtext);
			sub.setText(p.university);
			sub.setVisibility(p.university != null && p.university.length() > 0 ? View.VISIBLE : View.GONE);
			view.findViewById(R.id.flist_item_online).setVisibility(p.online > 0 ? View.VISIBLE : View.GONE);
			// A recycled convertView may still carry another row's highlight, so an unselected row
			// sets the background back to 0.
			view.setBackgroundColor(multiSelect && isSelected(p.uid) ? getResources().getColor(R.color.list_highlight) : 0);
			ImageView photo = (ImageView) view.findViewById(R.id.flist_item_photo);
			// A photo that has already loaded is shown at once. Otherwise a placeholder is shown,
			// and imageLoaded replaces it when loading finishes.
			if (imgLoader.isAlreadyLoaded(p.photo))
				photo.setImageBitmap(imgLoader.get(p.photo));
			else
				photo.setImageResource(R.drawable.user_placeholder);
			return view;
		}

		@Override
		public String getSectionTitle(int section) {
			return sections.get(section).title;
		}

		@Override
		public int getSectionCount() {
			return sections.size();
		}

		@Override
		public int getItemCount(int section) {
			return sections.get(section).list.size();
		}

		@Override
		public Object getItem(int section, int item) {
			return sections.get(section).list.get(item);
		}

		@Override
		public long getItemId(int section, int item) {
			return sections.get(section).list.get(item).uid;
		}

		@Override
		public boolean isSectionHeaderVisible(int section) {
			// Headers show only for titled sections that have rows, so the untitled section from
			// createSections never gets one.
			return sections.get(section).title != null && sections.get(section).list.size() > 0;
		}
	}

	private class FriendsPhotosAdapter extends MultiSectionImageLoaderAdapter {
		@Override
		public int getSectionCount() {
			return sections.size();
		}

		@Override
		public int getItemCount(int section) {
			return sections.get(section).list.size();
		}

		@Override
		public boolean isSectionHeaderVisible(int section) {
			// Asks the list adapter so that both adapters agree on which headers take a row. It
			// returns false once the adapter is nulled in onDestroyView.
			return adapter != null && adapter.isSectionHeaderVisible(section);
		}

		@Override
		public int getImageCountForItem(int section, int item) {
			return 1;
		}

		@Override
		public String getImageURL(int section, int item, int image) {
			return sections.get(section).list.get(item).photo;
		}

		@Override
		public void imageLoaded(int item, int image, Bitmap bitmap) {
			if (list == null)
				return;
			// item is treated as an adapter position, so adding the header count gives the list
			// position. Rows off screen are skipped and get their photo from getView later.
			// Example: first visible 10, pos 12, child index 2.
			int pos = item + list.getHeaderViewsCount();
			if (pos < list.getFirstVisiblePosition() || pos > list.getLastVisiblePosition())
				return;
			View v = list.getChildAt(pos - list.getFirstVisiblePosition());
			if (v != null && v.findViewById(R.id.flist_item_photo) != null)
				((ImageView) v.findViewById(R.id.flist_item_photo)).setImageBitmap(bitmap);
		}
	}
}
