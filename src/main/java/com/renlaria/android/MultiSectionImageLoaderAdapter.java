package com.renlaria.android;

import com.renlaria.android.ui.imageloader.ListImageLoaderAdapter;

/**
 * The image side of a MultiSectionAdapter: items are flat positions that count the visible section
 * headers (not the list's header views), as imageLoaded receives them.
 */
public abstract class MultiSectionImageLoaderAdapter implements ListImageLoaderAdapter {

	public abstract int getSectionCount();

	public abstract int getItemCount(int section);

	public abstract boolean isSectionHeaderVisible(int section);

	public abstract int getImageCountForItem(int section, int item);

	public abstract String getImageURL(int section, int item, int image);

	private int[] resolve(int position) {
		int pos = position;
		for (int s = 0; s < getSectionCount(); s++) {
			if (isSectionHeaderVisible(s)) {
				if (pos == 0)
					return null;
				pos--;
			}
			int count = getItemCount(s);
			if (pos < count)
				return new int[]{s, pos};
			pos -= count;
		}
		return null;
	}

	@Override
	public int getCount() {
		int count = 0;
		for (int s = 0; s < getSectionCount(); s++)
			count += (isSectionHeaderVisible(s) ? 1 : 0) + getItemCount(s);
		return count;
	}

	@Override
	public int getImageCountForItem(int position) {
		int[] p = resolve(position);
		return p == null ? 0 : getImageCountForItem(p[0], p[1]);
	}

	@Override
	public String getImageURL(int position, int image) {
		int[] p = resolve(position);
		return p == null ? null : getImageURL(p[0], p[1], image);
	}
}
