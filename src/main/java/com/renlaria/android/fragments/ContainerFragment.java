package com.renlaria.android.fragments;

import android.app.FragmentManager;

/** A screen that holds fragments of its own (tabs, pages). */
public class ContainerFragment extends VKFragment {

	public FragmentManager getInnerFragmentManager() {
		return getChildFragmentManager();
	}
}
