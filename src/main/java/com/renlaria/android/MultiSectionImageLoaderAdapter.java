package com.renlaria.android;

import com.renlaria.android.ui.Sections;
import com.renlaria.android.ui.imageloader.ListImageLoaderAdapter;

/**
 * The image side of a MultiSectionAdapter: items are flat positions that count the visible section
 * headers (not the list's header views), as imageLoaded receives them.
 */
public abstract class MultiSectionImageLoaderAdapter implements ListImageLoaderAdapter, Sections {

	public abstract int getImageCountForItem(int section, int item);

	public abstract String getImageURL(int section, int item, int image);

	/** {section, item} of an item's flat position, or null for a section header. */
	private int[] resolve(int position) {
		int[] p = Sections.resolveIndex(this, position);
		return p[1] < 0 ? null : p;
	}

	@Override
	public int getCount() {
		return Sections.getCount(this);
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
