/*
 * Builds a tab strip stacked above a swipeable pager whose pages come from parallel lists of
 * fragments, titles and load flags filled by setTabs and read by the inner adapter. When a tab is
 * selected, a LoaderFragment page that has not loaded yet gets loadData called once, and the
 * selection then goes to overridable hooks. setTabs may run before or after the view exists,
 * refreshing the adapter and strip only after.
 */
package com.renlaria.android.fragments;

import android.app.Fragment;
import android.os.Bundle;
import android.support.v13.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.astuetz.viewpager.extensions.PagerSlidingTabStrip;
import com.renlaria.android.Global;
import com.renlaria.android.R;

import java.util.ArrayList;
import java.util.List;

public class TabbedFragment extends ContainerFragment{

	private List<Fragment> fragments=new ArrayList<Fragment>();
	private List<String> titles= new ArrayList<String>();
	/**
	 * Indexed like fragments; true means the page needs no load or one was already triggered.
	 */
	private List<Boolean> loaded=new ArrayList<Boolean>();
	protected PagerSlidingTabStrip tabbar;
	protected ViewPager pager;
	protected RelativeLayout view;

	public TabbedFragment() {
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		view=new RelativeLayout(getActivity());

		pager=new ViewPager(getActivity());
		pager.setId(R.id.inner_fragment_wrapper);
		// Keeps up to three pages on each side of the current one alive.
		pager.setOffscreenPageLimit(3);
		pager.setAdapter(new PagesAdapter());

		tabbar=new PagerSlidingTabStrip(getActivity());
		tabbar.setBackgroundResource(R.color.tab_bg);
		tabbar.setIndicatorColorResource(R.color.tab_indicator);
		tabbar.setViewPager(pager);
		tabbar.setId(R.id.tabbar);
		tabbar.setOnPageChangeListener(new ViewPager.OnPageChangeListener(){
			@Override
			public void onPageSelected(int pos) {
				Fragment f=fragments.get(pos);
				// Checks both this flag and the fragment's own field, so a page loaded elsewhere
				// is not loaded again.
				if (f instanceof LoaderFragment && !loaded.get(pos) && !((LoaderFragment) f).loaded){
					((LoaderFragment) f).loadData();
					loaded.set(pos, true);
				}
				TabbedFragment.this.onPageSelected(pos);
			}
			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
				TabbedFragment.this.onPageScrolled(position, positionOffset, positionOffsetPixels);
			}
			@Override
			public void onPageScrollStateChanged(int state) {
				TabbedFragment.this.onPageScrollStateChanged(state);
			}
		});

		view.addView(tabbar, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, Global.scale(48)));
		RelativeLayout.LayoutParams params=new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
		// Places the pager under the strip by the id set on the strip earlier; the strip is 48
		// scaled units high.
		params.addRule(RelativeLayout.BELOW, R.id.tabbar);
		view.addView(pager, params);
		return view;
	}

	protected void onPageSelected(int pos) {}
	protected void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {}
	protected void onPageScrollStateChanged(int state) {}

	@Override
	public void onDestroyView(){
		super.onDestroyView();
		// Nulling pager lets setTabs tell that no view exists and skip the refresh.
		pager=null;
		view=null;
		tabbar=null;
	}

	protected Fragment getFragment(int position){
		return fragments.get(position);
	}

	protected void setTabs(List<Fragment> fragments, List<String> titles) {
		// Throws before touching any list, so existing tabs stay intact on mismatch.
		if (titles.size() != fragments.size()) {
			throw new IllegalArgumentException("Fragments and titles arrays must be the same size");
		}
		this.fragments.clear();
		this.fragments.addAll(fragments);
		this.titles.clear();
		this.titles.addAll(titles);
		loaded.clear();
		// For example, a LoaderFragment with loaded false and a plain Fragment give [false, true].
		for(Fragment f:fragments){
			if(f instanceof LoaderFragment)
				loaded.add(((LoaderFragment)f).loaded);
			else
				loaded.add(true);
		}

		if(pager!=null){
			pager.getAdapter().notifyDataSetChanged();
			tabbar.notifyDataSetChanged();
		}
	}

	private class PagesAdapter extends FragmentPagerAdapter{
		public PagesAdapter(){
			super(getInnerFragmentManager());
		}

		@Override
		public Fragment getItem(int i){
			// Reads the shared lists live, so setTabs changes show after notifyDataSetChanged.
			return fragments.get(i);
		}

		@Override
		public int getCount(){
			return fragments.size();
		}

		@Override
		public CharSequence getPageTitle(int position) {
			return titles.get(position);
		}
	}
}
