package com.renlaria.android.ui.imageloader;

import android.graphics.Bitmap;

import java.util.ArrayList;

/**
 * The image side of a MergeAdapter. URLs are asked of each adapter with its own item numbers;
 * imageLoaded gets the merged number, the row's place in the whole list.
 */
public class MergeImageLoaderAdapter implements ListImageLoaderAdapter {

	private final ArrayList<ListImageLoaderAdapter> adapters = new ArrayList<>();

	public MergeImageLoaderAdapter() {
	}

	public void addAdapter(ListImageLoaderAdapter adapter) {
		adapters.add(adapter);
	}

	private int[] resolve(int item) {
		for (int i = 0; i < adapters.size(); i++) {
			int count = adapters.get(i).getCount();
			if (item < count)
				return new int[]{i, item};
			item -= count;
		}
		return null;
	}

	@Override
	public int getCount() {
		int count = 0;
		for (ListImageLoaderAdapter a : adapters)
			count += a.getCount();
		return count;
	}

	@Override
	public int getImageCountForItem(int item) {
		int[] p = resolve(item);
		return p == null ? 0 : adapters.get(p[0]).getImageCountForItem(p[1]);
	}

	@Override
	public String getImageURL(int item, int image) {
		int[] p = resolve(item);
		return p == null ? null : adapters.get(p[0]).getImageURL(p[1], image);
	}

	@Override
	public void imageLoaded(int item, int image, Bitmap bitmap) {
		int[] p = resolve(item);
		if (p != null)
			adapters.get(p[0]).imageLoaded(item, image, bitmap);
	}
}
