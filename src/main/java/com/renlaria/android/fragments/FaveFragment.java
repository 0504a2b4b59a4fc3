/*
 * Builds a five-tab favourites screen: a PagerSlidingTabStrip above a ViewPager whose pages are
 * child fragments for users, posts, links, photos and videos. onCreateView creates the fragments,
 * and FavePagerAdapter serves them through the inner fragment manager. Users load at once. Posts
 * and links are told not to autoload, and posts, links and videos load 300 ms after their tab is
 * selected; the Loaded flags stop repeat loadData calls. On tabs other than the first, the pager
 * is added to the sliding menu's ignored views.
 */
package com.renlaria.android.fragments;

import android.app.ActionBar;
import android.app.Activity;
import android.app.Fragment;
import android.os.Bundle;
import android.support.v13.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.astuetz.viewpager.extensions.PagerSlidingTabStrip;
import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;
import com.renlaria.android.Global;
import com.renlaria.android.R;
import com.renlaria.android.api.PhotoAlbum;
import com.renlaria.android.fragments.userlist.FaveLinkListFragment;
import com.renlaria.android.fragments.userlist.FaveUserListFragment;
import com.renlaria.android.ui.NavigationDrawerDelegate;

public class FaveFragment extends ContainerFragment {

	/**
	 * Taken from NavigationDrawerDelegate and may be null; every use is guarded.
	 */
	SlidingMenu sm;
	
	private LinearLayout contentView;
	private ViewPager pager;
	private PagerSlidingTabStrip tabbar;
	private FaveLinkListFragment links;
	private FavePostListFragment posts;
	private FaveVideoListFragment videos;
	private FaveUserListFragment users;
	private PhotoListFragment photos;
	/**
	 * usersLoaded starts true because onCreateView calls users.loadData directly.
	 */
	private boolean usersLoaded=true, videosLoaded=false, linksLoaded=false, postsLoaded=false;
	
	private Runnable postedLoad;
	private int prev=0;

	@Override
	public void onAttach(Activity act){
		super.onAttach(act);
		sm = NavigationDrawerDelegate.getMenu();
		Activity sa=getActivity();
		sa.getActionBar().setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);
		sa.getActionBar().setDisplayShowTitleEnabled(true);
		setTitle(R.string.fave_title);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		
		Bundle args=new Bundle();
		args.putString("emptyText", getString(R.string.no_users));
		
                users = new FaveUserListFragment();
                users.setArguments(args);
		
                videos = new FaveVideoListFragment();
                
                posts = new FavePostListFragment();
                args=new Bundle();
                // Posts wait for tab selection instead of loading on creation.
                args.putBoolean("no_autoload", true);
                posts.setArguments(args);
		
                photos = new PhotoListFragment();
                args=new Bundle();
                PhotoAlbum album=new PhotoAlbum();
                // The photos tab gets a locally built PhotoAlbum with a fixed id and count and the
                // favourites title, plus "nohead".
                album.id=-9001;
                album.title=getString(R.string.fave_title);
                album.numPhotos=9000;
                args.putParcelable("album", album);
                args.putBoolean("nohead", true);
                photos.setArguments(args);
		
                //links
                args=new Bundle();
                args.putString("emptyText", getString(R.string.no_links));
                links = new FaveLinkListFragment();
                args.putBoolean("no_autoload", true);
                links.setArguments(args);
                
                tabbar = new PagerSlidingTabStrip(getActivity());
		pager = new ViewPager(getActivity());
		// FragmentPagerAdapter places its pages into the container by view id, so the pager needs
		// one.
		pager.setId(R.id.inner_fragment_wrapper);
		pager.setAdapter(new FavePagerAdapter());
                
		tabbar.setViewPager(pager);
		tabbar.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			
			@Override
			public void onPageSelected(final int position) {
				// On the first tab the pager is removed from the menu's ignored views. On any
				// other tab it is added, so swipes there go to the pager rather than the sliding
				// menu.
				if(position==0){
                                    if(sm!=null) sm.removeIgnoredView(pager);
				}else if(sm!=null)
                                    sm.addIgnoredView(pager);
				// A quick switch cancels the load still pending: selecting tab 1 and then tab 2
				// within 300 ms loads only links.
				if(postedLoad!=null){
                                    pager.removeCallbacks(postedLoad);
				}
				postedLoad=new Runnable() {
					@Override
					public void run() {
						postedLoad=null;
						// Positions are the adapter's page order. Positions without a case,
						// including 3, do nothing here.
						switch(position){
						case 0:
							if(!usersLoaded){
                                                            users.loadData();
                                                            usersLoaded=true;
							}
							break;
						case 1:
							if(!postsLoaded){
                                                            posts.loadData();
                                                            postsLoaded=true;
							}
							break;
						case 2:
							if(!linksLoaded){
                                                            links.loadData();
                                                            linksLoaded=true;
							}
							break;
						case 4:
							if(!videosLoaded){
                                                            videos.loadData();
                                                            videosLoaded=true;
							}
							break;
						default:
							break;
						}
					}
				};
				pager.postDelayed(postedLoad, 300);
                                
				prev=position;
			}
			
			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {}
			
			@Override
			public void onPageScrollStateChanged(int arg0) {}
		});
		tabbar.setBackgroundResource(R.color.tab_bg);
		tabbar.setIndicatorColorResource(R.color.tab_indicator);
                
		
                users.loadData();
		
		
		contentView = new LinearLayout(getActivity());
		contentView.setOrientation(LinearLayout.VERTICAL);
		// The tab strip is 48 units high, passed through Global.scale; the pager fills the rest.
		contentView.addView(tabbar, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, Global.scale(48)));
                contentView.addView(pager, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
		
		return contentView;
	}

	private class FavePagerAdapter extends FragmentPagerAdapter{

		public FavePagerAdapter() {
			super(getInnerFragmentManager());
		}

		@Override
		public int getCount() {
			// This count must match the cases in getItem and the length of the fave_tabs array
			// read in getPageTitle.
			return 5;
		}

		@Override
		public Fragment getItem(int position) {
			VKFragment f=null;
			switch(position){
			case 0:
				f = users;
				break;
			case 1:
                                f = posts;
				break;
			case 2:
                                f = links;
				break;
			case 3:
                                f = photos;
				break;
			case 4:
                                f = videos;
				break;
			}
			return f;
		}
		
		@Override
		public CharSequence getPageTitle(int position) {
			// Titles come from the fave_tabs array, indexed by page position.
			return getResources().getStringArray(R.array.fave_tabs)[position];
            }
		
	}
	
}
