/*
 * Matches items against a typed query by word prefixes. bind() sets the list, and build() splits
 * each item's String.valueOf text into lowercase words. search() keeps each item in which every
 * query word starts some word of that item. build() must run after bind() or after the list
 * changes, because search() pairs index rows and items by position.
 */
package com.renlaria.android;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class SearchIndexer<T> {

	private List<T> items = new ArrayList<T>();
	private ArrayList<String[]> index = new ArrayList<String[]>();

	public void bind(List<T> items) {
		this.items = items;
	}

	public void build() {
		ArrayList<String[]> idx = new ArrayList<String[]>();
		for (T item : items)
			idx.add(words(String.valueOf(item)));
		index = idx;
	}

	public List<T> search(String q) {
		ArrayList<T> result = new ArrayList<T>();
		// An empty or blank query gives no words, so the loop below keeps every indexed item.
		// Example: query "an be" keeps "Anna Bell", since "an" starts "anna" and "be" starts
		// "bell".
		String[] query = words(q);
		for (int i = 0; i < index.size() && i < items.size(); i++) {
			boolean all = true;
			for (String w : query) {
				boolean found = false;
				for (String iw : index.get(i)) {
					if (iw.startsWith(w)) {
						found = true;
						break;
					}
				}
				if (!found) {
					all = false;
					break;
				}
			}
			if (all)
				result.add(items.get(i));
		}
		return result;
	}

	private static String[] words(String s) {
		// Lowercases with the default locale and folds ё into е so either spelling matches; the
		// split breaks on any run of whitespace or punctuation.
		String t = s == null ? "" : s.toLowerCase(Locale.getDefault()).replace('ё', 'е').trim();
		return t.length() == 0 ? new String[0] : t.split("[\\s\\p{Punct}]+");
	}
}
