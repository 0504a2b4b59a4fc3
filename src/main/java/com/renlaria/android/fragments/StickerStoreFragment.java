/*
 * Fetches the sticker store catalog and shows it full screen, or as a dialog on large screens
 * running API 17 or later. onAttach starts loadData, and the doLoadData callback builds a
 * ContentFragment from the result's sections and banners. That fragment is added into the
 * FrameLayout made by createContentView. ContentFragment makes one list tab per section and moves
 * the tab bar into a floating header under a banner pager. It slides that header as the visible
 * list scrolls and gives every list a top padding equal to the header's height. The static
 * sStickers and isTablet are set in the outer onAttach and read by ContentFragment, which is only
 * created after that attach.
 */
package com.renlaria.android.fragments;

import android.app.Activity;
import android.app.DialogFragment;
import android.app.Fragment;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Canvas;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.renlaria.android.Global;
import com.renlaria.android.Navigate;
import com.renlaria.android.R;
import com.renlaria.android.StickerManagerActivity;
import com.renlaria.android.api.SimpleCallback;
import com.renlaria.android.api.store.StoreGetCatalog;
import com.renlaria.android.stickers.Stickers;
import com.renlaria.android.ui.NetworkImageView;

import java.util.ArrayList;
import java.util.List;

public class StickerStoreFragment extends LoaderFragment{
	/**
	 * Static, so it is fetched once per process and stays visible to the nested ContentFragment.
	 */
	private static Stickers sStickers;
	private ContentFragment content;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		if(sStickers==null)
			sStickers=Stickers.get(activity);
		setTitle(R.string.buy_stickers);
		loadData();
		// "_dialog" is put into the arguments by open() on the dialog path; getArguments() must
		// not be null here.
		if(getArguments().getBoolean("_dialog"))
			setStyle(DialogFragment.STYLE_NO_TITLE, 0);
		else
			setHasOptionsMenu(true);
		// Same large-screen and API 17 test as open(). Because the field is static, the nested
		// fragment's measure code reads whatever the latest attach computed.
		isTablet = (getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE && Build.VERSION.SDK_INT>=Build.VERSION_CODES.JELLY_BEAN_MR1;
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		inflater.inflate(R.menu.store, menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if(item.getItemId()==R.id.settings){
			startActivity(new Intent(getActivity(), StickerManagerActivity.class));
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	protected View createContentView() {
		FrameLayout fl=new FrameLayout(getActivity());
		// This id is the container that doLoadData adds the ContentFragment into.
		fl.setId(R.id.id);
		return fl;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v=super.onCreateView(inflater, container, savedInstanceState);
		if(isTablet){
			// On tablets the background skips the top Global.scale(32) band, leaving it
			// transparent. onResume also makes the dialog window transparent, and the banner pager
			// pads its top by the same amount.
			v.setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.cards_bg)){
				@Override
				public void draw(Canvas canvas) {
					canvas.save();
					canvas.clipRect(0, Global.scale(32), canvas.getWidth(), canvas.getHeight());
					super.draw(canvas);
					canvas.restore();
				}
			});
		}else
			v.setBackgroundColor(getResources().getColor(R.color.cards_bg));
		return v;
	}

	@Override
	protected void doLoadData() {
		currentRequest = new StoreGetCatalog().setCallback(new SimpleCallback<StoreGetCatalog.Result>(this) {
			@Override
			public void success(StoreGetCatalog.Result result) {
				// sections and banners must be set before the transaction, because
				// ContentFragment.onAttach iterates sections as soon as it is attached.
				showContent();
				content = new ContentFragment();
				content.sections = result.sections;
				content.banners = result.banners;
				getInnerFragmentManager().beginTransaction().add(R.id.id, content).commit();
			}
		}).exec(getActivity());
	}

	public static void open(Bundle extras, Activity act){
		if (extras==null) extras=new Bundle();
		if((act.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE && Build.VERSION.SDK_INT>=Build.VERSION_CODES.JELLY_BEAN_MR1){
			StickerStoreFragment f=new StickerStoreFragment();
			// This flag switches onAttach, onResume and onConfigurationChanged into dialog mode.
			extras.putBoolean("_dialog", true);
			f.setArguments(extras);
			// The tag "sticker_store" is how the tablet close button finds this dialog to dismiss
			// it.
			f.show(act.getFragmentManager(), "sticker_store");
		}else
			Navigate.to("StickerStoreFragment", extras, act);

	}

	private static boolean isTablet;

	@Override
	public void onResume() {
		super.onResume();
		if(getArguments().getBoolean("_dialog")){
			// The width is the smaller of Global.scale(656) and the screen width. For example, if
			// scale gives 984 px on a 900 px wide screen, the dialog is 900 px wide; the height
			// fills the screen.
			getDialog().getWindow().setLayout(Math.min(Global.scale(656), getResources().getDisplayMetrics().widthPixels), WindowManager.LayoutParams.MATCH_PARENT);
			getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(0));
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// The screen width changes on rotation, so the dialog width cap is applied again.
		if(getArguments().getBoolean("_dialog"))
			getDialog().getWindow().setLayout(Math.min(Global.scale(656), getResources().getDisplayMetrics().widthPixels), WindowManager.LayoutParams.MATCH_PARENT);
	}

	public static class ContentFragment extends TabbedFragment implements StickersStoreListFragment.ScrollListener {
		private List<StoreGetCatalog.Section> sections;
		private List<StoreGetCatalog.Banner> banners;
		private ArrayList<String> titles=new ArrayList<String>();
		private ArrayList<Fragment> tabs=new ArrayList<Fragment>();
		/**
		 * Stays -1 when no section is named "new".
		 */
		private int newTabIndex = -1;
		private LinearLayout header;
		private ViewPager bannerPager;

		@Override
		public void onAttach(Activity activity) {
			super.onAttach(activity);
			boolean newUpdates=(sStickers.getNumNewStockItems()>0);
			int ntIdx = 0;
			// Finds the position of the "new" section so it can be autoloaded and preselected.
			for (StoreGetCatalog.Section section : sections) {
				if("new".equals(section.name)) {
					newTabIndex = ntIdx;
					break;
				}
				ntIdx++;
			}
			for(StoreGetCatalog.Section section:sections){
				titles.add(section.title);
				StickersStoreListFragment f=new StickersStoreListFragment();
				Bundle args=new Bundle();
				args.putString("section", section.name);
				// autoload the "new" tab when there are new items, otherwise the first tab
				if(((newTabIndex == -1 || !newUpdates) && tabs.size() == 0) || (newTabIndex != -1 && newUpdates && "new".equals(section.name)))
					args.putBoolean("_autoload", true);
				f.setArguments(args);
				tabs.add(f);
				f.setOnHeaderScrollListener(this);
			}
			setTabs(tabs, titles);
		}

		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
			ViewGroup ll=(ViewGroup) super.onCreateView(inflater, container, savedInstanceState);
			FrameLayout fl=new FrameLayout(getActivity());
			header=new LinearLayout(getActivity());
			header.setOrientation(LinearLayout.VERTICAL);
			// The tab bar is taken out of the tabbed layout and put into the overlaid header, so
			// it scrolls together with the banners.
			ll.removeView(tabbar);
			fl.addView(ll);
			bannerPager=new ViewPager(getActivity()){
				@Override
				protected void onMeasure(int wms, int hms) {
					if(isTablet){
						// The height keeps a 32:11 banner ratio plus the top band on tablets, and
						// 32:15 on phones. With a width of 640, that is 220 + scale(32) on a
						// tablet and 300 on a phone.
						super.onMeasure(MeasureSpec.getSize(wms) | MeasureSpec.EXACTLY, Math.round(MeasureSpec.getSize(wms)/32f*11)+Global.scale(32) | MeasureSpec.EXACTLY);
						setPadding(0, Global.scale(32), 0, 0);
					}else
						super.onMeasure(MeasureSpec.getSize(wms) | MeasureSpec.EXACTLY, Math.round(MeasureSpec.getSize(wms)/32f*15) | MeasureSpec.EXACTLY);
					// A new measure can change the header height, so the list paddings are queued
					// again.
					updateListPaddings();
				}
			};
			bannerPager.setAdapter(new BannerPagerAdapter());
			int scrSize=getActivity().getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;
			// Banners are hidden in landscape on screens smaller than large, which leaves room for
			// the lists.
			bannerPager.setVisibility(getResources().getConfiguration().screenWidthDp>getResources().getConfiguration().screenHeightDp && scrSize<Configuration.SCREENLAYOUT_SIZE_LARGE ? View.GONE : View.VISIBLE);
			if(isTablet){
				FrameLayout bannerWrap=new FrameLayout(getActivity());
				bannerWrap.addView(bannerPager);
				ImageView closeBtn=new ImageView(getActivity());
				closeBtn.setScaleType(ImageView.ScaleType.CENTER);
				closeBtn.setImageResource(R.drawable.ic_store_close);
				closeBtn.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						((DialogFragment)getActivity().getFragmentManager().findFragmentByTag("sticker_store")).dismiss();
					}
				});
				FrameLayout.LayoutParams lp=new FrameLayout.LayoutParams(Global.scale(48), Global.scale(48), Gravity.TOP | Gravity.LEFT);
				lp.topMargin=Global.scale(32);
				bannerWrap.addView(closeBtn, lp);
				ImageView settingsBtn=new ImageView(getActivity());
				settingsBtn.setScaleType(ImageView.ScaleType.CENTER);
				settingsBtn.setImageResource(R.drawable.ic_store_settings);
				settingsBtn.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						startActivity(new Intent(getActivity(), StickerManagerActivity.class));
					}
				});
				lp=new FrameLayout.LayoutParams(Global.scale(48), Global.scale(48), Gravity.TOP | Gravity.RIGHT);
				lp.topMargin=Global.scale(32);
				bannerWrap.addView(settingsBtn, lp);
				header.addView(bannerWrap);
			}else
				header.addView(bannerPager);
			header.addView(tabbar);
			updateListPaddings();
			fl.addView(header, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.TOP));
				// Opens on the "new" tab under the same condition that autoloads it.
				if(newTabIndex != -1 && sStickers.getNumNewStockItems() > 0) {
					pager.setCurrentItem(newTabIndex, false);
				}
			return fl;
		}

		@Override
		public void onHeaderScroll(StickersStoreListFragment fragment, int offset) {
			// Only the visible tab moves the header. The clamp keeps the tab bar on screen: with a
			// 400 px header and a 100 px tab bar, the offset never goes below -300.
			if(fragment==tabs.get(pager.getCurrentItem()))
				header.setTranslationY(Math.max(offset, -(header.getHeight()-tabbar.getHeight())));
		}

		@Override
		protected void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			// Blends the clamped offsets of the two neighbouring tabs by the swipe fraction. From
			// -100 to -300 at 0.5 gives -200. On the last page there is no neighbour, so the
			// header is left as it is.
			if(tabs.size()>position+1){
				int from=Math.max(((StickersStoreListFragment)tabs.get(position)).getHeaderScrollOffset(), -(header.getHeight()-tabbar.getHeight()));
				int to=Math.max(((StickersStoreListFragment)tabs.get(position+1)).getHeaderScrollOffset(), -(header.getHeight()-tabbar.getHeight()));
				header.setTranslationY(Math.round(from+(to-from)*positionOffset));
			}
		}

		@Override
		public void onConfigurationChanged(Configuration newConfig) {
			super.onConfigurationChanged(newConfig);
			int scrSize=getActivity().getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;
			// Visibility uses the new configuration's width and height, with the same landscape
			// and small-screen rule as onCreateView.
			bannerPager.setVisibility(newConfig.screenWidthDp>newConfig.screenHeightDp && scrSize<Configuration.SCREENLAYOUT_SIZE_LARGE ? View.GONE : View.VISIBLE);
			updateListPaddings();
		}

		/**
		 * Header height is only known after layout, so the work waits for the next pre-draw. The
		 * listener removes itself so it runs once per call, and returning true lets the frame
		 * draw.
		 */
		private void updateListPaddings(){
			header.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
				@Override
				public boolean onPreDraw() {
					header.getViewTreeObserver().removeOnPreDrawListener(this);
					for(Fragment f:tabs){
						((StickersStoreListFragment)f).setTopPadding(header.getMeasuredHeight());
					}
					return true;
				}
			});
		}

		private class BannerPagerAdapter extends PagerAdapter{

			@Override
			public int getCount() {
				return banners.size();
			}

			@Override
			public boolean isViewFromObject(View view, Object o) {
				return view==o;
			}

			@Override
			public Object instantiateItem(ViewGroup container, int position) {
				NetworkImageView img=new NetworkImageView(getActivity());
				// A light grey placeholder shows until the banner image loads. The tag lets
				// bannerClickListener recover the banner.
				img.setImageDrawable(new ColorDrawable(0xFFF2F2F2));
				img.setOverlay(R.drawable.highlight);
				img.load(banners.get(position).getBannerImage());
				img.setTag(banners.get(position));
				img.setOnClickListener(bannerClickListener);
				container.addView(img);
				return img;
			}

			@Override
			public void destroyItem(ViewGroup container, int position, Object object) {
				// The page view is the key object returned by instantiateItem, so it is removed
				// directly.
				container.removeView((View)object);
			}
		}

		private View.OnClickListener bannerClickListener=new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				StoreGetCatalog.Banner banner = (StoreGetCatalog.Banner) view.getTag();
				// A Section banner smoothly scrolls to the tab whose section name matches, and
				// does nothing if none matches. A StockItem banner opens the item's details.
				switch (banner.type) {
					case Section:
						int i = 0;
						for (StoreGetCatalog.Section s : sections) {
							if (banner.section.equals(s.name)) {
								pager.setCurrentItem(i, true);
								break;
							}
							i++;
						}
						break;
					case StockItem:
						StickersDetailsFragment.show(banner.stock_item, getFragmentManager());
						break;
				}

			}
		};
	}
}
