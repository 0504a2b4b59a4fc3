package com.renlaria.android.api;

import com.renlaria.android.data.VKList;
import com.renlaria.android.fragments.PreloadingListFragment;

/** Hands a page to its list fragment, and a failure to the fragment's error view. */
public class SimpleListCallback<T> extends SimpleCallback<VKList<T>> {

	private final PreloadingListFragment<T> fragment;

	public SimpleListCallback(PreloadingListFragment<T> fragment) {
		super(fragment);
		this.fragment = fragment;
	}

	@Override
	public void success(VKList<T> list) {
		fragment.onDataLoaded(list != null ? list : new VKList<T>());
	}

	@Override
	public void fail(APIRequest.ErrorResponse error) {
		fragment.onError(error);
	}
}
