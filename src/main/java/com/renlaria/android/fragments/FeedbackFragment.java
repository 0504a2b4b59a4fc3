/*
 * Builds a two-tab feedback screen: a tab strip above a ViewPager whose pages are a notifications
 * list and a comments list. All views and child fragments are created in onAttach, so onCreateView
 * only hands back the finished layout. Selecting a tab changes whether the sliding menu ignores
 * swipes on the pager, loads the comments page once, and refreshes the options menu with the
 * filter flag.
 */
package com.renlaria.android.fragments;

import android.app.ActionBar;
import android.app.Activity;
import android.app.Fragment;
import android.app.NotificationManager;
import android.content.Context;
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
import com.renlaria.android.LongPollService;
import com.renlaria.android.R;
import com.renlaria.android.ui.NavigationDrawerDelegate;

public class FeedbackFragment extends ContainerFragment {
    private LinearLayout contentView;
    private PagerSlidingTabStrip tabs;
    private ViewPager pager;
    private NotificationsFragment notifyFragment;
    private CommentsPostListFragment commentsView;
    /**
     * Becomes true after the first comments load so later visits to that tab do not reload it.
     */
    private boolean commentsLoaded=false;
    /**
     * True only while the first tab is selected; it is updated before the options menu is
     * invalidated.
     */
    private boolean showFilter=true;

    SlidingMenu sm;

    public void onAttach(android.app.Activity activity) {
        super.onAttach(activity);
        sm = NavigationDrawerDelegate.getMenu();
        getActivity().getActionBar().setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);
        getActivity().getActionBar().setDisplayShowTitleEnabled(true);
        setTitle(R.string.feedback);
        ((NotificationManager)activity.getSystemService(Context.NOTIFICATION_SERVICE)).cancel(502);
        contentView=new LinearLayout(activity);
        commentsView=new CommentsPostListFragment();
        notifyFragment=new NotificationsFragment();
        // Notifications load right away, unlike comments.
        notifyFragment.loadData();
        // comments are loaded lazily when their tab is first selected
        Bundle args = new Bundle();
        args.putBoolean("no_autoload", true);
        commentsView.setArguments(args);
        if (LongPollService.numNotifications>0)
        {
        }

        pager=new ViewPager(activity);
        // FragmentPagerAdapter needs a container id to place and tag its page fragments.
        pager.setId(R.id.inner_fragment_wrapper);
        pager.setAdapter(new FeedbackPagerAdapter());

        tabs=new PagerSlidingTabStrip(activity);
        tabs.setViewPager(pager);
        tabs.setOnPageChangeListener(new ViewPager.OnPageChangeListener(){
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            public void onPageSelected(int position) {
                // On the first page the sliding menu gets swipes again; on other pages the pager
                // is ignored by the menu so horizontal swipes change pages.
                if(position==0) sm.removeIgnoredView(pager);
                else sm.addIgnoredView(pager);

                // For the tab sequence 0, 1, 0, 1, loadData runs only on the first switch to 1.
                if(position==1 && !commentsLoaded){
                    commentsView.loadData();
                    commentsLoaded=true;
                }

                showFilter=position==0;
                getActivity().invalidateOptionsMenu();
            }

            public void onPageScrollStateChanged(int state) {
            }
        });
        tabs.setBackgroundResource(R.color.tab_bg);
        tabs.setIndicatorColorResource(R.color.tab_indicator);

        contentView.setOrientation(LinearLayout.VERTICAL);
        // The strip gets a fixed height of 48 passed through Global.scale, and the pager fills the
        // rest of the height.
        contentView.addView(tabs, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, Global.scale(48)));
        contentView.addView(pager, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));

    }

    /**
     * Returns the layout built in onAttach, so it relies on onAttach having run first.
     */
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState ){
        return contentView;
    }

    private class FeedbackPagerAdapter extends FragmentPagerAdapter{

        public FeedbackPagerAdapter() {
            // Uses the inner fragment manager so the pages are children of this container.
            super(getInnerFragmentManager());
        }

        @Override
        public int getCount() {
            return 2;
        }

        @Override
        public Fragment getItem(int n) {
            // Returns the prebuilt instances; null is reached only for n outside 0 to 1, which
            // getCount never allows.
            switch(n){
                case 0: return notifyFragment;
                case 1: return commentsView;
            }
            return null;

        }

        @Override
        public CharSequence getPageTitle(int n) {
            switch(n){
                case 0: return getString(R.string.replies);
                case 1: return getString(R.string.comments);
            }
            return null;
        }
    }

    public void onPause() {
        super.onPause();
    }

    public void onResume(){
        super.onResume();
    }

}
