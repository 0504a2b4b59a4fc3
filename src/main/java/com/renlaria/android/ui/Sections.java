package com.renlaria.android.ui;

/** Sections with optional header rows, counted as flat positions by MultiSectionAdapter and MultiSectionImageLoaderAdapter. */
public interface Sections {

	int getSectionCount();

	int getItemCount(int section);

	boolean isSectionHeaderVisible(int section);

	/** {section, item} of a flat position over these sections; item is -1 for a section header, both are -1 past the end. */
	static int[] resolveIndex(Sections sections, int position) {
		int pos = position;
		for (int s = 0; s < sections.getSectionCount(); s++) {
			if (sections.isSectionHeaderVisible(s)) {
				if (pos == 0)
					return new int[]{s, -1};
				pos--;
			}
			int count = sections.getItemCount(s);
			if (pos < count)
				return new int[]{s, pos};
			pos -= count;
		}
		return new int[]{-1, -1};
	}

	/** The flat count of these sections: each visible header and each item. */
	static int getCount(Sections sections) {
		int count = 0;
		for (int s = 0; s < sections.getSectionCount(); s++)
			count += (sections.isSectionHeaderVisible(s) ? 1 : 0) + sections.getItemCount(s);
		return count;
	}
}
