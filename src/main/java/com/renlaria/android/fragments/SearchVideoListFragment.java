/*
 * Runs a video search with the current query and filter settings, pages through results, and lays
 * a collapsible filter panel over the result list. Each successful page moves a private offset
 * forward, and an empty page stops paging. onCreateView builds a 48-scaled-pixel button row above
 * the list and a hidden panel of spinners and checkboxes; their listeners update hd, length, safe
 * and sort and call reload, which does nothing while the query is empty. setQuery starts a new
 * search, reset clears everything, and back press closes an open panel. searchView is never
 * assigned here, yet opening the panel and scrolling call clearFocus on it, so the owner must set
 * it first.
 */
package com.renlaria.android.fragments;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewPropertyAnimator;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;

import com.renlaria.android.Global;
import com.renlaria.android.R;
import com.renlaria.android.api.SimpleCallback;
import com.renlaria.android.api.VideoFile;
import com.renlaria.android.api.video.VideoSearch;
import com.renlaria.android.data.VKList;
import com.renlaria.android.ui.OverlayTextView;
import com.renlaria.android.ui.SearchViewWrapper;

import java.util.ArrayList;

public class SearchVideoListFragment extends AbsVideoListFragment implements BackListener {

	private OverlayTextView paramsBtn;
	private View extParamsView;
	private boolean hd;
	private int length;
	/**
	 * Starts as true, and sort starts at 2, which is what spinner position 0 maps to, so the
	 * spinners' first selection at layout matches the defaults and triggers no reload.
	 */
	private boolean safe=true;
	private int sort=2;

	public SearchViewWrapper searchView;

	private String query;
	/**
	 * Paging cursor kept separately from the offset argument of doLoadData.
	 */
	private int offset=0;

	@Override
	public void onAttach(Activity act){
		super.onAttach(act);
		selectMode=getArguments()!=null && getArguments().getBoolean("select");
		// Seeds an empty result with false, the same flag that a success sets from whether a page
		// came back, so nothing loads before a query exists.
		onDataLoaded(new ArrayList<VideoFile>(), false);
	}

	@Override
	protected String getReferer() {
		return "search";
	}

	@Override
	protected void doLoadData(int offset, int count) {
		// An offset of 0 means a fresh search, so the cursor is reset; later pages use the stored
		// cursor, not the argument.
		if(offset==0)
			this.offset=0;
		currentRequest=new VideoSearch(query, this.offset, count, hd, length, safe, sort)
			.setCallback(new SimpleCallback<VKList<VideoFile>>(this){
				@Override
				public void success(final VKList<VideoFile> result) {
					// Only on the first page is the jump to the top posted, so it runs after the
					// list has taken the new data.
					if(SearchVideoListFragment.this.offset==0 && list!=null){
						list.post(new Runnable(){
							@Override
							public void run() {
								list.setSelectionFromTop(0, 0);
							}
						});
					}
					// Advances by the requested count, not by result.size(): with count 20, the
					// next request starts at 20 even if only 12 came back.
					SearchVideoListFragment.this.offset+=count;
					SearchVideoListFragment.this.onDataLoaded(result, result.size()>0);
				}
			})
			.exec(getActivity());
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// In select mode the chosen VideoFile goes back under "video" with RESULT_OK and the
		// activity closes, instead of opening comments.
		if(selectMode){
			Intent res=new Intent();
			res.putExtra("video", data.get(position));
			getActivity().setResult(Activity.RESULT_OK, res);
			getActivity().finish();
		}else{
			openVideoComments(data.get(position));
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState){
		View view=super.onCreateView(inflater, parent, savedInstanceState);

		extParamsView=inflater.inflate(R.layout.video_search_params, null);
		extParamsView.setBackgroundColor(0xffffffff);
		// The wrapper fills the content area, so it gets every touch its children leave unhandled,
		// such as the dimmed area below the panel. A press there closes the panel, and returning
		// true keeps all those touches from reaching the list underneath.
		LinearLayout paramsWrapper=new LinearLayout(getActivity()){
			@Override
			public boolean onTouchEvent(MotionEvent event) {
				if(event.getAction()==MotionEvent.ACTION_DOWN){
					toggleExtParams();
					requestDisallowInterceptTouchEvent(true);
				}
				return true;
			}
		};
		paramsWrapper.setOrientation(LinearLayout.VERTICAL);
		paramsWrapper.addView(extParamsView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		
		ImageView paramsShadow=new ImageView(getActivity());
		paramsShadow.setImageResource(R.drawable.full_width_shadow);
		paramsShadow.setScaleType(ImageView.ScaleType.FIT_XY);
		paramsWrapper.addView(paramsShadow, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		paramsWrapper.setPadding(0, Global.scale(48), 0, 0);
		// From here on extParamsView is the whole wrapper, so visibility changes and animations
		// cover the panel, its shadow and the touch area.
		extParamsView=paramsWrapper;
		extParamsView.setVisibility(View.GONE);

		ImageView btnShadow=new ImageView(getActivity());
		btnShadow.setImageResource(R.drawable.full_width_shadow);
		btnShadow.setScaleType(ImageView.ScaleType.FIT_XY);
		FrameLayout.LayoutParams lp=new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP);
		lp.topMargin=Global.scale(48);
		btnShadow.setLayoutParams(lp);

		paramsBtn=new OverlayTextView(getActivity());
		paramsBtn.setText(R.string.search_params);
		paramsBtn.setTextColor(0xff86888a);
		paramsBtn.setBackgroundColor(0xfff0f1f2);
		paramsBtn.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
		paramsBtn.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
		paramsBtn.setPadding(Global.scale(12), 0, Global.scale(12), 0);
		paramsBtn.setOverlay(R.drawable.highlight);
		Drawable arr=getResources().getDrawable(R.drawable.ic_search_arrow_down);
		arr.setBounds(0, 0, arr.getIntrinsicWidth(), arr.getIntrinsicHeight());
		paramsBtn.setCompoundDrawables(null, null, arr, null);
		FrameLayout.LayoutParams lp1=new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, Gravity.LEFT);
		lp1.topMargin=Global.scale(48);
		// Pushes the list down by the 48-scaled-pixel button row.
		list.setLayoutParams(lp1);

		paramsBtn.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				toggleExtParams();
			}
		});

		// Order of adding sets the stacking: shadow, then the panel overlay, then the button on
		// top, so the button stays clickable while the panel is open.
		contentView.addView(btnShadow);
		contentView.addView(extParamsView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		contentView.addView(paramsBtn, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, Global.scale(48), Gravity.TOP));

		
		ArrayAdapter<CharSequence> adapter=ArrayAdapter.createFromResource(getActivity(), R.array.video_search_length, android.R.layout.simple_spinner_item);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		Spinner durationSpinner=(Spinner)extParamsView.findViewById(R.id.duration_spinner);
		durationSpinner.setAdapter(adapter);

		adapter=ArrayAdapter.createFromResource(getActivity(), R.array.video_search_date_options, android.R.layout.simple_spinner_item);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		Spinner dateSpinner=(Spinner)extParamsView.findViewById(R.id.date_spinner);
		dateSpinner.setAdapter(adapter);

		adapter=ArrayAdapter.createFromResource(getActivity(), R.array.video_search_sort_options, android.R.layout.simple_spinner_item);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		Spinner sortSpinner=(Spinner)extParamsView.findViewById(R.id.sort_spinner);
		sortSpinner.setAdapter(adapter);

		CheckBox hdOnly=(CheckBox)extParamsView.findViewById(R.id.hd_only);
		hdOnly.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener(){
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// Reloads only on a real change, so setting the same value again starts no
				// request.
				if(SearchVideoListFragment.this.hd!=isChecked){
					SearchVideoListFragment.this.hd=isChecked;
					reload();
				}
			}
		});

		durationSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener(){
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				// The spinner position itself is sent as the length value.
				if(length!=position){
					length=position;
					reload();
				}
			}
			@Override
			public void onNothingSelected(AdapterView<?> parent) {}
		});

		CheckBox safeSearch=(CheckBox)extParamsView.findViewById(R.id.safe_search);
		safeSearch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener(){
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if(safe!=isChecked){
					safe=isChecked;
					reload();
				}
			}
		});

		sortSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener(){
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				// spinner position -> API sort value
				int val=(new int[]{2, 0, 1})[position];
				// Positions 0, 1 and 2 give 2, 0 and 1; a position outside that range would throw.
				if(sort!=val){
					sort=val;
					reload();
				}
			}
			@Override
			public void onNothingSelected(AdapterView<?> parent) {}
		});
		return view;
	}

	@Override
	public void reload(){
		// Without a query, filter changes only store their values and the next setQuery uses them.
		if(query!=null && query.length()!=0)
			super.reload();
	}

	private void toggleExtParams(){
		if(extParamsView==null)
			return;
		if(extParamsView.getVisibility()==View.GONE){
			// On ICS and later the panel slides in from -100 scaled pixels while fading in, and
			// the list dims to 0.15 alpha over 250 ms; older versions just show it.
			extParamsView.setVisibility(View.VISIBLE);
			if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.ICE_CREAM_SANDWICH){
				extParamsView.setAlpha(0f);
				extParamsView.setTranslationY(Global.scale(-100));
				ViewPropertyAnimator anim=extParamsView.animate().alpha(1f).translationY(0f).setDuration(250);
				if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.JELLY_BEAN)
					anim.withLayer();
				anim.start();
				anim=list.animate().alpha(0.15f).setDuration(250);
				if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.JELLY_BEAN)
					anim.withLayer();
				anim.start();
			}
			Drawable arr=getResources().getDrawable(R.drawable.ic_search_arrow_up);
			arr.setBounds(0, 0, arr.getIntrinsicWidth(), arr.getIntrinsicHeight());
			paramsBtn.setCompoundDrawables(null, null, arr, null);
			// Takes focus away from the search field while the filters are open.
			searchView.clearFocus();
		}else{
			// Visibility must switch to GONE only after the 200 ms fade, or the panel would vanish
			// at once: JELLY_BEAN uses an end action, and ICS posts a delay of the same length.
			if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.ICE_CREAM_SANDWICH){
				ViewPropertyAnimator anim=extParamsView.animate().alpha(0).translationY(Global.scale(-100)).setDuration(200);
				if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.JELLY_BEAN)
					anim.withLayer();
				anim.start();
				anim=list.animate().alpha(1f).setDuration(200);
				if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.JELLY_BEAN)
					anim.withEndAction(new Runnable(){
						@Override
						public void run() {
							extParamsView.setVisibility(View.GONE);
						}
					}).withLayer();
				else
					extParamsView.postDelayed(new Runnable(){
						@Override
						public void run() {
							extParamsView.setVisibility(View.GONE);
						}
					}, 200);
				anim.start();
			}else{
				extParamsView.setVisibility(View.GONE);
			}
			Drawable arr=getResources().getDrawable(R.drawable.ic_search_arrow_down);
			arr.setBounds(0, 0, arr.getIntrinsicWidth(), arr.getIntrinsicHeight());
			paramsBtn.setCompoundDrawables(null, null, arr, null);
		}
	}

	public void setQuery(String query){
		// Cancels a request still running, so results for the old query cannot arrive after the
		// new search starts.
		if(currentRequest!=null){
			currentRequest.cancel();
			currentRequest=null;
		}
		if(emptyView!=null)
			emptyView.setText(R.string.nothing_found);
		this.query=query;
		reload();
	}

	@Override
	public boolean onBackPressed() {
		// Needs onCreateView to have run, since extParamsView is used without a null check; back
		// is consumed only while the panel is open.
		if(extParamsView.getVisibility()==View.VISIBLE){
			toggleExtParams();
			return true;
		}
		return false;
	}

	@Override
	protected String getEmptyText(){
		// Without a query the empty view explains searching instead of saying nothing was found.
		return getString(query!=null && query.length()>0 ? R.string.nothing_found : R.string.news_search_explain);
	}

	@Override
	public void onScrollStarted() {
		super.onScrollStarted();
		// Scrolling the results drops focus from the search field.
		searchView.clearFocus();
	}

	public void reset(){
		// Clears both lists and the query, so reload is refused until setQuery gives a new one.
		// The offset cursor is not reset here; the next first-page load resets it.
		data.clear();
		preloadedData.clear();
		query=null;
		updateList();
		loaded=false;
		if(emptyView!=null)
			emptyView.setText(R.string.news_search_explain);
	}
}
