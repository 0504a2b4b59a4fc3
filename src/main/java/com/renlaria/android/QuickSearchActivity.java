/*
 * Shows a search screen: a text box above a two-section list, with local friends and groups in
 * section 0 and server hints in section 1. Each edit shows local matches at once and queues
 * delayed local and network searches on the content view's message queue; a newer edit cancels the
 * queued ones and any request still running. The network callback rebuilds globalResults, and
 * updateList then refreshes the adapter, the empty label and the image loader.
 * ResultsImagesAdapter reports the same sections and items as ResultsAdapter so that loaded photos
 * land in the right rows, and a tap on a row is routed by its item id.
 */
package com.renlaria.android;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.speech.RecognizerIntent;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextWatcher;
import android.text.style.ImageSpan;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.renlaria.android.api.APIRequest;
import com.renlaria.android.api.Group;
import com.renlaria.android.api.SimpleCallback;
import com.renlaria.android.api.execute.SearchGetHints;
import com.renlaria.android.data.Friends;
import com.renlaria.android.data.Groups;
import com.renlaria.android.ui.LoadMoreFooterView;
import com.renlaria.android.ui.MultiSectionAdapter;
import com.renlaria.android.ui.PaddingColorDrawable;
import com.renlaria.android.ui.imageloader.ListImageLoaderWrapper;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class QuickSearchActivity extends Activity{

	private LinearLayout contentView;
	private View box;
	private ListView list;
	/**
	 * Reads localResults and globalResults directly, so those lists must be changed only on the UI
	 * thread, each change followed by updateList.
	 */
	private ResultsAdapter adapter;
	/**
	 * The network request in flight, or null; it is cleared on success or failure, and cancelled
	 * when the text changes.
	 */
	private APIRequest searchReq;
	private LoadMoreFooterView footerProgress;
	private ArrayList<UserProfile> localResults=new ArrayList<UserProfile>();
	private ArrayList<UserProfile> globalResults=new ArrayList<UserProfile>();
	private EditText field;
	/**
	 * Pending delayed searches; each is set to null when it runs, so the next edit creates a new
	 * one instead of only re-posting it.
	 */
	private Runnable searchRunnable;
	private Runnable localSearchRunnable;
	private boolean dataLoading=false;
	private TextView emptyView;
	private FrameLayout wrap;
	private ListImageLoaderWrapper imgLoader;

	/**
	 * Page name taken from the last query that looked like a link; a tap on the link row opens it.
	 */
	private String link = "";
	
	private static final int SPEECH_RESULT=101;
	/**
	 * Widest the content may be; on wider screens updateWidth centres it with side padding.
	 */
	private static final int MAX_WIDTH=Global.scale(400f);
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getActionBar().hide();
		contentView=new LinearLayout(this);
		contentView.setOrientation(LinearLayout.VERTICAL);
		contentView.setBackgroundColor(0xFF313741);
		box=View.inflate(this, R.layout.quick_search_box, null);
		contentView.addView(box);
		
		// Disables the bottom fade only; the top fade set below still applies.
		list = new ListView(this){
			@Override
			protected float getBottomFadingEdgeStrength() {
				return 0;
			}
		};
		footerProgress=new LoadMoreFooterView(this);
		footerProgress.getProgressBar().setIndeterminateDrawable(getResources().getDrawable(R.drawable.progress_light));
		// Added before setAdapter, and not selectable, so tapping the spinner does nothing.
		list.addFooterView(footerProgress, null, false);
		footerProgress.setVisible(false);
		list.setAdapter(adapter=new ResultsAdapter());
		list.setSelector(R.drawable.highlight_left_menu_first);
		list.setDivider(new PaddingColorDrawable(0xff404852, Global.scale(15)));
		list.setDividerHeight(Global.scale(1));
		list.setVerticalFadingEdgeEnabled(true);
		list.setFadingEdgeLength(Global.scale(15));
		
		emptyView=new TextView(this);
		emptyView.setText(R.string.nothing_found);
		emptyView.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL);
		emptyView.setPadding(0, Global.scale(30), 0, 0);
		emptyView.setTextSize(17);
		emptyView.setTextColor(0xaaffffff);
		
		wrap=new FrameLayout(this);
		wrap.addView(list);
		wrap.addView(emptyView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		
		contentView.addView(wrap, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		
		setContentView(contentView);
		
		// Built after the list has its adapter; ResultsImagesAdapter reads that adapter to know
		// which rows need photos.
		imgLoader=new ListImageLoaderWrapper(new ResultsImagesAdapter(), list, new ListImageLoaderWrapper.Listener(){
			@Override
			public void onScrollStopped(){}

			// Scrolling the results hides the keyboard and drops focus from the box, giving the
			// list more room.
			@Override
			public void onScrollStarted() {
				if (getCurrentFocus() != null) {
					View f = getCurrentFocus();
					f.clearFocus();
					InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(f.getWindowToken(), 0);
				}
			}

			@Override
			public void onScrolledToLastItem() {

			}
		});
		imgLoader.updateImages();
		
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View vv, int pos, long id) {
				// id 0 is the link entry, Integer.MAX_VALUE the extended search entry
				if (id == 0) {
					Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("vkontakte://vk.com/" + link));
					startActivity(intent);

					return;
				}

				// Any other id is a profile uid; group rows carry a negated group id, so they pass
				// a negative id.
				if (id == Integer.MAX_VALUE) {
					Bundle args = new Bundle();
					args.putString("q", ((TextView) findViewById(R.id.quick_search_box)).getText().toString());
					Navigate.to("BrowseUsersFragment", args, QuickSearchActivity.this);
				} else {
					Bundle args = new Bundle();
					args.putInt("id", (int) id);
					Navigate.to("ProfileFragment", args, QuickSearchActivity.this);
				}
			}
		});
		
		field=(EditText) findViewById(R.id.quick_search_box);
		// Debounces searching: the local search runs now and again after 200 ms, and the network
		// search runs after 300 ms of no typing.
		field.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				findViewById(R.id.quick_search_clear).setVisibility(s.length() > 0 ? View.VISIBLE : View.GONE);
				searchLocal(s.toString());
				// Shows the spinner straight away so the empty label stays hidden while the
				// network search is pending.
				if (s.length() > 0)
					footerProgress.setVisible(true);
				if (searchReq != null) {
					searchReq.cancel();
					searchReq = null;
				}
				// Old server hints are dropped at once so they never sit under a query they don't
				// match.
				globalResults.clear();
				updateList();
				
				if (searchRunnable != null) {
					contentView.removeCallbacks(searchRunnable);
				} else {
					searchRunnable = new SearchRunnable();
				}

				contentView.postDelayed(searchRunnable, 300);
				
				if (localSearchRunnable != null) {
					contentView.removeCallbacks(localSearchRunnable);
				} else {
					localSearchRunnable = new LocalSearchRunnable();
				}

				contentView.postDelayed(localSearchRunnable, 200);
			}
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}
			@Override
			public void afterTextChanged(Editable s) {

			}
		});
		findViewById(R.id.quick_search_voice).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startVoiceRecognizer();
			}
		});
		if (!voiceSearchAvailable()) {
			findViewById(R.id.quick_search_voice).setVisibility(View.GONE);
		}
		findViewById(R.id.quick_search_clear).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				field.setText("");
			}
		});
		// Pressing the keyboard action key skips the wait and runs the pending network search now;
		// if none is pending, it only hides the keyboard.
		field.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
				if (searchRunnable != null) {
					contentView.removeCallbacks(searchRunnable);
					searchRunnable.run();
					searchRunnable = null;
				}
				return true;
			}
		});

		findViewById(R.id.quick_search_clear).setVisibility(View.GONE);
		// Fills the list with friends before any typing.
		searchLocal("");
		updateWidth();
		// Setting the text fires the watcher, so a query passed in with a search intent starts a
		// search like typed text.
		if(Intent.ACTION_SEARCH.equals(getIntent().getAction())){
			field.setText(getIntent().getStringExtra("query"));
		}
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		updateWidth();
	}
	
	/**
	 * For example, with MAX_WIDTH at 800 px on a 1080 px screen, pad is 280 and each side gets 140
	 * px; narrower screens get no padding.
	 */
	private void updateWidth(){
		int sw=getResources().getDisplayMetrics().widthPixels;
		if(sw>MAX_WIDTH){
			int pad=sw-MAX_WIDTH;
			contentView.setPadding(pad/2, 0, pad/2, 0);
		}else{
			contentView.setPadding(0, 0, 0, 0);
		}
	}
	
	/**
	 * Hides the voice button unless some installed activity handles speech recognition.
	 */
	private boolean voiceSearchAvailable(){
		Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
		List<ResolveInfo> list = getPackageManager().queryIntentActivities(intent, 0);
		return list.size() > 0;
	}
	
	private void searchFromNetwork(final String q){
		// An empty query makes no request; it clears the hints and stops the spinner.
		if(q.length()==0){
			globalResults.clear();
			updateList();
			footerProgress.setVisible(false);
		}else{
			dataLoading=true;
			updateList();
			searchReq=new SearchGetHints(q).setCallback(new SimpleCallback<List<UserProfile>>(this){
				@Override
				public void success(List<UserProfile> result){
					searchReq=null;

					globalResults.clear();

					// Adds a link row when the query looks like a page address. The site prefix is
					// optional, so a bare query such as "somepage" gives link "somepage"; "id42"
					// or "club7" gets no row, and a query like "@name" gives link "name".
					try {
						Pattern ptn = Pattern.compile("^(?:(?:http|https)://)?(?:vk\\.com|vkontakte\\.ru)?/?([a-zA-Z0-9_\\.\\?=&%-]+)$");
						Matcher matcher = ptn.matcher(q);
						if (matcher.matches()) {
							link = matcher.group(1);
							if (!link.matches("id[0-9]+") && !link.matches("club[0-9]+")) {
								UserProfile p = new UserProfile();
								p.fullName = getString(R.string.attach_link);
								p.university = "vk.com/" + link;
								globalResults.add(p);
							}
						} else {
							Pattern ptn1 = Pattern.compile("^@([a-zA-Z0-9_\\.-]+)$");
							Matcher matcher1 = ptn1.matcher(q);
							if (matcher1.matches()) {
								link = matcher1.group(1);
								UserProfile p = new UserProfile();
								p.fullName = getString(R.string.attach_link);
								p.university = "vk.com/" + link;
								globalResults.add(p);
							}
						}
					} catch (Exception x) {
						Log.w("vk", x);
					}

					// The extended search row is always added on success, after any link row and
					// before the hints.
					UserProfile extSearchProfile = new UserProfile();
					extSearchProfile.fullName = getString(R.string.suggest_type_ext_search);
					extSearchProfile.uid = Integer.MAX_VALUE;
					extSearchProfile.university = null;
					globalResults.add(extSearchProfile);

					// Skips hints whose uid already appears in the local section. For example, a
					// friend with uid 5 shown locally is not listed again under the global
					// section.
					for(UserProfile pG:result){
						boolean found=false;
						for(UserProfile pL:localResults){
							if(pG.uid==pL.uid){
								found=true;
								break;
							}
						}
						if(!found)
							globalResults.add(pG);
					}
					
					footerProgress.setVisible(false);
					dataLoading=false;
					updateList();
				}
				@Override
				public void fail(APIRequest.ErrorResponse err){
					// Clears the request before the base failure handling, so a later edit does
					// not cancel a finished request.
					searchReq=null;
					super.fail(err);
					footerProgress.setVisible(false);
					dataLoading=false;
					updateList();
				}
			}).exec(this);
		}
	}
	
	private void searchLocal(String q){
		// With no query, the section shows at most the first 30 friends.
		if(q==null || q.length()==0){
			localResults.clear();
			Friends.getFriends(localResults);
			if(localResults.size()>30)
				localResults.subList(30, localResults.size()).clear();
		}else{
			localResults.clear();
			localResults.addAll(Friends.search(q));
			List<Group> gres = Groups.search(q);
			ArrayList<Integer> ids = new ArrayList<Integer>();
			// The ids list keeps a group from being added twice when the search returns it more
			// than once.
			for (Group g : gres) {
				if (!ids.contains(g.id)) {
					ids.add(g.id);
					UserProfile p = new UserProfile();
					// Negated so that group rows can be told apart from users by sign, in the
					// click handler, the photo placeholder and the online badge.
					p.uid = -g.id;
					p.fullName = g.name;
					p.photo = g.photo;
					// The subtitle comes from the group kind: type 1 is an event, type 2 a public
					// page, and any other type a group whose isClosed value picks open, closed or
					// private.
					switch (g.type) {
						case 1:
							p.university = getString(g.isClosed > 0 ? R.string.closed_event : R.string.open_event);
							break;
						case 2:
							p.university = getString(R.string.public_page);
							break;
						default:
							p.university = getString(g.isClosed == 0 ? R.string.open_group : g.isClosed == 1 ? R.string.closed_group : R.string.private_group);
							break;
					}
					localResults.add(p);
				}
			}
		}
		// Replaces each user entry with a fresh copy holding only photo, names and uid, and
		// rebuilds fullName from the first and last names; group entries are kept as they are.
		for(int i=0;i<localResults.size();i++){
			UserProfile pp=localResults.get(i);
			if(pp.uid>=0){
				UserProfile p=new UserProfile();
				p.uid=pp.uid;
				p.photo=pp.photo;
				p.firstName=pp.firstName;
				p.lastName=pp.lastName;
				p.fullName=p.firstName+" "+p.lastName;
				// Users get a null subtitle, which picks the one-line row layout in the adapter.
				if(pp.uid>0){
					p.online=pp.online;
					p.university=null;
				}
				localResults.set(i, p);
			}
		}
		updateList();
	}
	
	private void updateList(){
		adapter.notifyDataSetChanged();
		// The "nothing found" label shows only when there are no rows and no search is pending.
		emptyView.setVisibility(adapter.getCount()==0 && !footerProgress.isVisible() ? View.VISIBLE : View.GONE);
		// Posted so the image loader works from the list's new layout, not from the one before the
		// data changed.
		list.post(new Runnable(){
			@Override
			public void run(){
				imgLoader.updateImages();
			}
		});
	}
	
	private void startVoiceRecognizer(){
		Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
		intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
		intent.putExtra(RecognizerIntent.EXTRA_MAX_RESULTS, 10);
		startActivityForResult(intent, SPEECH_RESULT);
	}
	
	@Override
	public void onActivityResult(int reqCode, int resCode, Intent data){
		// The best recognition result goes into the box, and the text watcher then searches for it
		// like typed input.
		if(reqCode==SPEECH_RESULT && resCode==RESULT_OK){
			ArrayList<String> results = data.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);
			if(results.size()>0){
				field.setText(results.get(0));
			}
		}
	}
	
	@Override
	public void onPause(){
		super.onPause();
		imgLoader.deactivate();
	}
	
	@Override
	public void onResume(){
		super.onResume();
		imgLoader.activate();
	}
	
	/**
	 * Section 0 holds local results with no header, and section 1 the link row, extended search
	 * row and server hints under a titled header.
	 */
	private class ResultsAdapter extends MultiSectionAdapter{

		@Override
		public int getItemViewType(int section, int item){
			UserProfile p=section==0 ? localResults.get(item) : globalResults.get(item);
			// A row with a subtitle uses the two-line layout; the type keeps recycled views from
			// being reused across layouts.
			return p.university!=null ? 2 : 0;
		}
		
		@Override
		public int getExtraViewTypeCount(){
			return 2;
		}
		
		@Override
		public int getHeaderLayoutResource(){
			return R.layout.list_menu_section_header;
		}
		
		@Override
		public View getView(int section, int item, View convertView) {
			UserProfile p=section==0 ? localResults.get(item) : globalResults.get(item);
			View view=convertView!=null ? convertView : View.inflate(QuickSearchActivity.this, p.university!=null ? R.layout.quick_search_item_subtitle : R.layout.quick_search_item, null);

			view.setPadding(Global.scale(13),0,Global.scale(13),0);

			// Flagged profiles get a verified badge: a single placeholder letter is replaced by
			// the icon through an ImageSpan after a non-breaking space, so the badge stays on the
			// same line as the name.
			if(p.f){
				SpannableStringBuilder sb=new SpannableStringBuilder();
				sb.append(p.fullName);
				Spannable sp=Spannable.Factory.getInstance().newSpannable("F");
                Drawable d=getResources().getDrawable(R.drawable.ic_verified);
                d.setBounds(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
                ImageSpan span=new ImageSpan(d, ImageSpan.ALIGN_BASELINE);
                sp.setSpan(span, 0, 1, 0);
                sb.append("\u00A0");
                sb.append(sp);
                ((TextView) view.findViewById(R.id.flist_item_text)).setText(sb);
			}else{
				((TextView) view.findViewById(R.id.flist_item_text)).setText(p.fullName);
			}
			
			if(p.university!=null){
				((TextView) view.findViewById(R.id.flist_item_subtext)).setText(p.university);
			}
			
			// The link row and the extended search row use fixed icons, and every other row shows
			// its cached photo or a placeholder until imageLoaded fills in the photo.
			if(p.uid==0){
				((ImageView) view.findViewById(R.id.flist_item_photo)).setImageResource(R.drawable.ic_left_link);
			}else if(p.uid==Integer.MAX_VALUE){
				((ImageView) view.findViewById(R.id.flist_item_photo)).setImageResource(R.drawable.ic_left_open_search);
			}else if(imgLoader.isAlreadyLoaded(p.photo)){
				((ImageView) view.findViewById(R.id.flist_item_photo)).setImageBitmap(imgLoader.get(p.photo));
			}else{
				((ImageView) view.findViewById(R.id.flist_item_photo)).setImageResource(p.uid>0 ? R.drawable.user_placeholder_dark : R.drawable.group_placeholder_dark);
			}

			// The badge shows only for users (positive uid) who are online; an online value of 1
			// picks one icon, and any other positive value the mobile icon.
			view.findViewById(R.id.flist_item_online).setVisibility(p.uid>0 && p.online>0 ? View.VISIBLE : View.GONE);
			((ImageView) view.findViewById(R.id.flist_item_online)).setImageResource(p.online==1 ? R.drawable.ic_left_online : R.drawable.ic_left_online_mobile);
			
			return view;
		}

		@Override
		public String getSectionTitle(int section){
			return section==1 ? getString(R.string.search_global) : "";
		}

		@Override
		public int getSectionCount(){
			return 2;
		}

		@Override
		public int getItemCount(int section){
			switch(section){
			case 0:
				return localResults.size();
			case 1:
				return globalResults.size();
			}
			return 0;
		}

		@Override
		public long getItemId(int section, int item){
			// An index past the end of a section yields -1 instead of throwing.
			try{
				return section==0 ? localResults.get(item).uid : globalResults.get(item).uid;
			}catch(Exception x){}
			return -1;
		}

		@Override
		public boolean isSectionHeaderVisible(int section){
			// The global header is hidden until there is at least one global row.
			return section==1 && globalResults.size()>0;
		}
		
	}
	
	private class ResultsImagesAdapter extends MultiSectionImageLoaderAdapter{

		@Override
		public int getSectionCount(){
			return adapter.getSectionCount();
		}

		@Override
		public int getItemCount(int section){
			return adapter.getItemCount(section);
		}

		@Override
		public boolean isSectionHeaderVisible(int section){
			return adapter.isSectionHeaderVisible(section);
		}

		@Override
		public int getImageCountForItem(int section, int item){
			long id=adapter.getItemId(section, item);
			// The link row (id 0) and the extended search row have fixed icons, so no photo is
			// requested for them.
			return id==0 || id==Integer.MAX_VALUE ? 0 : 1;
		}

		@Override
		public String getImageURL(int section, int item, int image){
			UserProfile p=(section==0 ? localResults : globalResults).get(item);
			return p.photo;
		}

		@Override
		public void imageLoaded(int item, int image, Bitmap bitmap){
			// Converts the loader's position into a list position and updates the row only if it
			// is on screen; rows off screen get the photo from the cache in getView.
			item+=list.getHeaderViewsCount();
			if(item<list.getFirstVisiblePosition() || item>list.getLastVisiblePosition())
				return;
			View v=list.getChildAt(item-list.getFirstVisiblePosition());
			if(v==null)
				return;
			View vv=v.findViewById(R.id.flist_item_photo);
			if(vv!=null)
				((ImageView)vv).setImageBitmap(bitmap);
		}
		
	}
	
	private class SearchRunnable implements Runnable{
		@Override
		public void run(){
			// Cleared before searching so that the next edit posts a new runnable.
			searchRunnable=null;
			searchFromNetwork(field.getText().toString());
		}
	}
	
	private class LocalSearchRunnable implements Runnable{
		@Override
		public void run(){
			localSearchRunnable=null;
			searchLocal(field.getText().toString());
		}
	}
}
