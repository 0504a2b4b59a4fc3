package com.renlaria.android.fragments;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.renlaria.android.Global;
import com.renlaria.android.MultiSectionImageLoaderAdapter;
import com.renlaria.android.Navigate;
import com.renlaria.android.R;
import com.renlaria.android.UserProfile;
import com.renlaria.android.VKApplication;
import com.renlaria.android.api.APIRequest;
import com.renlaria.android.api.FriendRequest;
import com.renlaria.android.api.SimpleCallback;
import com.renlaria.android.api.execute.SetSubscriptionStatus;
import com.renlaria.android.api.friends.FriendsGetRequestsPage;
import com.renlaria.android.data.Friends;
import com.renlaria.android.ui.MultiSectionAdapter;
import com.renlaria.android.ui.PhotoStripView;
import com.renlaria.android.ui.imageloader.ListImageLoaderAdapter;

import java.util.ArrayList;

public class FriendRequestsFragment extends BaseListFragment<Object> implements View.OnClickListener {
	private FriendRequestsAdapter adapter;
	private FriendReqPhotosAdapter imageAdapter;
	private ArrayList<FriendRequest> reqs=new ArrayList<FriendRequest>();
	ArrayList<FriendRequest> recommends=new ArrayList<FriendRequest>();
	ArrayList<UserProfile> suggestions=new ArrayList<UserProfile>();
	private boolean showMoreRecommends=false, showMoreRequests=false;
	private boolean onlyRecommends = false;

	@Override
	public void onAttach(Activity act){
		super.onAttach(act);

		if(!getArguments().containsKey("tab")){
			if(getArguments().getBoolean("recommends")){
				onlyRecommends = true;
				setTitle(R.string.friends_recommend);
				loadData();
			}else{
				setTitle(R.string.sett_friend_requests);
			}
		}
		IntentFilter filter=new IntentFilter();
		filter.addAction("com.renlaria.android.FRIEND_REQUESTS_CHANGED");
		VKApplication.context.registerReceiver(receiver, filter, "com.renlaria.android.permission.ACCESS_DATA", null);
	}

	@Override
	public void onDetach(){
		try{
			VKApplication.context.unregisterReceiver(receiver);
		}catch(Exception x){}
		super.onDetach();
	}

	@Override
	protected BaseAdapter getAdapter(){
		if(adapter==null)
			adapter=new FriendRequestsAdapter();
		return adapter;
	}

	@Override
	protected ListImageLoaderAdapter getImageLoaderAdapter(){
		if(imageAdapter==null)
			imageAdapter = new FriendReqPhotosAdapter();
		return imageAdapter;
	}

	@Override
	protected void setListViewAppearance(ListView l){
		contentView.setBackgroundColor(getResources().getColor(R.color.cards_bg));
		l.setDivider(null);
		l.setDividerHeight(0);
		l.setHeaderDividersEnabled(false);
		l.setSelector(R.drawable.highlight_post);
		l.setDrawSelectorOnTop(true);
	}

	@Override
	public void doLoadData(){
		currentRequest = new FriendsGetRequestsPage().setCallback(new SimpleCallback<FriendsGetRequestsPage.Result>(this){
			@Override
			public void success(FriendsGetRequestsPage.Result res){
				if(reqs.size()==0 || refreshing){
					reqs.clear(); suggestions.clear();
				}
				if(refreshing){
					recommends.clear();
				}

				recommends.addAll(res.recommends);
				showMoreRecommends=res.numRecoms>3 && !onlyRecommends;
				showMoreRequests=res.numRequests>3;

				ArrayList<FriendRequest> toDisplay = new ArrayList<>();
				ArrayList<Integer> ids = new ArrayList<>();
				for (FriendRequest req : reqs) {
					ids.add(req.profile.uid);
				}
				for (FriendRequest req : res.reqs) {
					if (!ids.contains(req.profile.uid)) {
						ids.add(req.profile.uid);
						toDisplay.add(req);
					}
				}
				reqs.addAll(toDisplay);

				dataLoading=false;
				suggestions.clear();
				suggestions.addAll(res.suggested);
				FriendRequestsFragment.this.loaded = true;
				showContent();
				updateList();
				if(refreshing)
					refreshDone();
			}
		}).exec(getActivity());
	}

	public void onClick(View v){
		UserProfile prof;
		FriendRequest req=null;
		boolean isSuggestion = false;
		int uid= (Integer) ((View)v.getTag(R.id.freqs_tag_parent)).getTag();
		for(FriendRequest r:reqs)
			if(r.profile.uid==uid){
				req=r;
				break;
			}
		if(req==null){
			for(FriendRequest r : recommends){
				if(r.profile.uid==uid){
					req=r;
					isSuggestion = true;
					break;
				}
			}
		}
		prof = req.profile;
		if(req.state==0){
			if("add".equals(v.getTag().toString())){
				req.state=2;
				animateStateTransition((View)v.getTag(R.id.freqs_tag_parent), true, isSuggestion);
				Friends.add(prof);
			}
			if("decline".equals(v.getTag().toString())){
				animateStateTransition((View)v.getTag(R.id.freqs_tag_parent), false, isSuggestion);
				req.state=3;
				Friends.delete(uid);
			}
		}
	}

	public void onItemClick(AdapterView<?> parent, View view, int position, long id){
		if(id==-1){
			Navigate.to("SuggestedFriendsFragment", new Bundle(), getActivity());
		}else if(id==-2){
			Navigate.to("IncomingFriendRequestsFragment", new Bundle(), getActivity());
		}else{
			Bundle args=new Bundle();
			args.putInt("id", (int)id);
			Navigate.to("ProfileFragment", args, getActivity());
		}
	}

	private void animateStateTransition(View view, boolean added, boolean isSuggestion) {
		ViewFlipper flipper=(ViewFlipper) view.findViewById(R.id.friend_req_flipper);
		TextView resultText = (TextView) flipper.findViewById(R.id.friend_req_result_text);
		int text;
		if(isSuggestion) {
			text = added ? R.string.friend_req_sent : R.string.friend_req_declined;
		} else {
			text = added ? R.string.friend_req_accepted : R.string.friend_req_declined;
		}
		resultText.setText(text);

		((TextView)flipper.findViewById(R.id.friend_req_result_text)).setTextColor(0xff999999);
		flipper.setDisplayedChild(2);
	}

	private BroadcastReceiver receiver=new BroadcastReceiver(){
		public void onReceive(Context context, Intent intent){
			if("com.renlaria.android.FRIEND_REQUESTS_CHANGED".equals(intent.getAction())){
				refreshAfterResume=true;
			}
		}
	};

	@Override
	public void onRefreshStarted(View view){
		refreshing=true;
		loadData();
	}

	private boolean refreshAfterResume=false;

	@Override
	public void onResume(){
		super.onResume();
		adapter.notifyDataSetInvalidated();

		if(refreshAfterResume){
			refreshAfterResume=false;
			onRefreshStarted(null);
		}
	}

	protected void onSubscribeClick(int pos) {
		final UserProfile p = suggestions.get(pos);
		// online doubles as the subscription state here; 2 and -2 mean a change is pending
		if(p.online==2 || p.online==-2)
			return;
		final boolean needSubscribe;
		if(p.online == 0){
			needSubscribe = true;
			p.online = 2;
			adapter.notifyDataSetChanged();
		}else{
			needSubscribe = false;
			p.online = -2;
			adapter.notifyDataSetChanged();
		}
		new SetSubscriptionStatus(p.uid, needSubscribe)
				.setCallback(new SimpleCallback<Integer>(getActivity()) {
					@Override
					public void success(Integer result) {
						p.online = needSubscribe ? 1 : 0;
					}

					@Override
					public void fail(APIRequest.ErrorResponse err) {
						p.online = needSubscribe ? 0 : 1;
						adapter.notifyDataSetChanged();
						super.fail(err);
					}
				}).exec(getActivity());
	}

	private class FriendRequestsAdapter extends MultiSectionAdapter{

		public int getSectionCount(){
			return 3;
		}

		public int getItemCount(int section){
			switch (section) {
				default:
					return suggestions.size();
				case 0:
					return recommends.size()+(showMoreRecommends ? 1 : 0);
				case 1:
					return reqs.size()+(showMoreRequests ? 1 : 0);
				case 2:
					return suggestions.size();

			}
		}

		public boolean isSectionHeaderVisible(int section){
			if(section == 0){
				if(onlyRecommends){
					return false;
				}else {
					return recommends.size() > 0;
				}
			}
			if(section == 1){
				return recommends.size()>0 && reqs.size()>0;
			}
			if (section == 2){
				return reqs.size() > 0 && suggestions.size()>0;
			}
			return false;
		}

		public int getItemViewType(int section, int position){
			return (section==0 && position==recommends.size()) || (section==1 && position==reqs.size()) ? 2 : (section==2 ? 3 : 0);
		}

		public int getExtraViewTypeCount(){
			return 2;
		}

		@Override
		public int getHeaderLayoutResource(){
			return R.layout.list_cards_section_header;
		}

		public String getSectionTitle(int section){
			String text = null;
			if(section == 0){
				text = getResources().getString(R.string.friends_recommend);
			}
			else if(section == 1) text = getResources().getString(R.string.friend_requests);
			else if (section == 2) text = getResources().getString(R.string.suggest_friends);
			return text;
		}

		public long getItemId(int section, int position){
			try{
				return section==0 && position==recommends.size() ? -1 : (section == 1 && position==reqs.size() ? -2 : (section==0 && recommends.size()>0) ? recommends.get(position).profile.uid : (section == 1 && reqs.size()>0 ? reqs.get(position).profile.uid : suggestions.get(position).uid));
			}catch(Exception x){}
			return 0;
		}

		public View getView(int section, int position, View convertView){
			if(section == 2){
				if(convertView==null){
					convertView=View.inflate(getActivity(), R.layout.suggest_list_item, null);
					convertView.findViewById(R.id.flist_item_online).setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							int p = (Integer)v.getTag();
							onSubscribeClick(p);
						}
					});
				}
				if(position == 0) convertView.setBackgroundResource(R.drawable.bg_post_comments_top);
				else if (position == (suggestions.size() - 1)) convertView.setBackgroundResource(R.drawable.bg_post_comments_btm);
				else convertView.setBackgroundResource(R.drawable.bg_post_comments_mid);
				UserProfile u=suggestions.get(position);
				((TextView) convertView.findViewById(R.id.flist_item_text)).setText(u.fullName);
				((TextView) convertView.findViewById(R.id.flist_item_subtext)).setText(u.university);
				if(imgLoader.isAlreadyLoaded(u.photo)){
					((ImageView)convertView.findViewById(R.id.flist_item_photo)).setImageBitmap(imgLoader.get(u.photo));
				}else{
					((ImageView)convertView.findViewById(R.id.flist_item_photo)).setImageResource(u.uid < 0 ? R.drawable.group_placeholder : R.drawable.user_placeholder);
				}
				convertView.findViewById(R.id.flist_item_online).setTag(position);
				boolean added = (u.online == 0 ? u.isFriend : (u.online > 0));
				((ImageView)convertView.findViewById(R.id.flist_item_online)).setImageResource(added || u.isFriend ? R.drawable.ic_suggest_added : R.drawable.ic_suggest_add);
				convertView.findViewById(R.id.flist_item_online).setEnabled(!u.isFriend);
			}

			else if(section == 1 && position==reqs.size() || (section == 0 && position == recommends.size())){
				if(convertView==null)
					convertView=View.inflate(getActivity(), R.layout.friend_req_show_all, null);
				if(section == 0){
					((TextView) convertView.findViewById(R.id.text)).setText(R.string.friends_show_all_recommends);
				}
				if(section == 1){
					((TextView) convertView.findViewById(R.id.text)).setText(R.string.friends_show_all_requests);
				}
			}else{
				if(convertView==null){
					convertView=View.inflate(getActivity(), R.layout.friends_req_item, null);
					convertView.findViewById(R.id.friend_req_btn_add).setTag("add");
					convertView.findViewById(R.id.friend_req_btn_add).setOnClickListener(FriendRequestsFragment.this);
					convertView.findViewById(R.id.friend_req_btn_decline).setTag("decline");
					convertView.findViewById(R.id.friend_req_btn_decline).setOnClickListener(FriendRequestsFragment.this);
					convertView.findViewById(R.id.friend_req_btn_add).setTag(R.id.freqs_tag_parent, convertView);
					convertView.findViewById(R.id.friend_req_btn_decline).setTag(R.id.freqs_tag_parent, convertView);
				}
				FriendRequest req = null;
				switch(section){
					case 0:
						req=recommends.get(position);
						break;
					case 1:
						req=reqs.get(position);
						break;
				}
				((TextView) convertView.findViewById(R.id.friend_req_name)).setText(req.profile.fullName);
				if(req.info!=null){
					((TextView) convertView.findViewById(R.id.friend_req_info)).setText(req.info);
					((TextView) convertView.findViewById(R.id.friend_req_info)).setMaxHeight(9000);
				}else{
					((TextView) convertView.findViewById(R.id.friend_req_info)).setMaxHeight(0);
				}
				if(req.message!=null && req.message.length()>0){
					convertView.findViewById(R.id.friend_req_message).setVisibility(View.VISIBLE);
					((TextView) convertView.findViewById(R.id.friend_req_message)).setText(req.message);
				}else{
					convertView.findViewById(R.id.friend_req_message).setVisibility(View.GONE);
				}

				if(req.numMutualFriends>0){
					convertView.findViewById(R.id.friend_req_nmutual).setVisibility(View.VISIBLE);
					convertView.findViewById(R.id.friend_req_mutual_photos).setVisibility(View.VISIBLE);
					((TextView)convertView.findViewById(R.id.friend_req_nmutual)).setText(getResources().getQuantityString(R.plurals.num_mutual_friends_req, req.numMutualFriends, req.numMutualFriends));
					PhotoStripView psv=(PhotoStripView) convertView.findViewById(R.id.friend_req_mutual_photos);
					psv.setCount(Math.min(req.mutualFriends.length, 5));
					for(int i=0;i<Math.min(req.mutualFriends.length, 5);i++){
						if(imgLoader.isAlreadyLoaded(req.mutualFriends[i].photo))
							psv.setBitmap(i, imgLoader.get(req.mutualFriends[i].photo));
						else
							psv.setBitmap(i, Global.getResBitmap(getResources(), R.drawable.user_placeholder));
					}
				}else{
					convertView.findViewById(R.id.friend_req_nmutual).setVisibility(View.GONE);
					convertView.findViewById(R.id.friend_req_mutual_photos).setVisibility(View.GONE);
				}

				ViewFlipper flipper=(ViewFlipper) convertView.findViewById(R.id.friend_req_flipper);
				flipper.setInAnimation(null);
				flipper.setOutAnimation(null);
				switch(req.state){
					case 0:
						flipper.setDisplayedChild(0);
						break;
					case 1:
						flipper.setDisplayedChild(1);
						break;
					case 2:
					case 3:
						flipper.setDisplayedChild(2);
						break;
				}
				flipper.setInAnimation(getActivity(), R.anim.push_up_in);
				flipper.setOutAnimation(getActivity(), R.anim.push_up_out);
				if(req.state==2){
					((TextView)flipper.findViewById(R.id.friend_req_result_text)).setText(section == 1 ? R.string.friend_req_accepted : R.string.friend_req_sent);
				}
				if(req.state==3)
					((TextView)flipper.findViewById(R.id.friend_req_result_text)).setText(R.string.friend_req_declined);
				if(imgLoader.isAlreadyLoaded(req.profile.photo))
					((ImageView)convertView.findViewById(R.id.friend_req_photo)).setImageBitmap(imgLoader.get(req.profile.photo));
				else
					((ImageView)convertView.findViewById(R.id.friend_req_photo)).setImageResource(R.drawable.user_placeholder);

				convertView.setTag(req.profile.uid);
				convertView.setTag(R.id.freqs_tag_is_req, section == 1);
			}

			return convertView;
		}
	}

	private class FriendReqPhotosAdapter extends MultiSectionImageLoaderAdapter{

		public void imageLoaded(int index, int photoIndex, Bitmap bitmap){
			if(getActivity()==null)
				return;
			int pos = index + list.getHeaderViewsCount();
			if(pos<list.getFirstVisiblePosition() || pos>list.getLastVisiblePosition())
				return;
			View view=list.getChildAt(index+list.getHeaderViewsCount()-list.getFirstVisiblePosition());
			if(view!=null){
				ImageView iv=(ImageView) view.findViewById(R.id.friend_req_photo);
				if(iv==null)
					iv=(ImageView) view.findViewById(R.id.flist_item_photo);
				if(iv==null)
					return;
				if(photoIndex==0)
					iv.setImageBitmap(bitmap);
				else{
					PhotoStripView psv=(PhotoStripView) view.findViewById(R.id.friend_req_mutual_photos);
					psv.setBitmap(photoIndex-1, bitmap);
				}
			}
		}

		public int getSectionCount(){
			return 3;
		}

		public int getItemCount(int section){
			return adapter.getItemCount(section);
		}

		@Override
		public boolean isSectionHeaderVisible(int section){
			return adapter==null ? false : adapter.isSectionHeaderVisible(section);
		}

		public int getImageCountForItem(int section, int offset){
			// "show all" rows have no images
			if(section == 0 && offset == recommends.size()) return 0;
			if(section == 1 && offset == reqs.size()) return 0;
			FriendRequest r=null;
			switch(section){
				case 0:
					r=recommends.get(offset);
					break;
				case 1:
					r=reqs.get(offset);
					break;
				case 2:
					return 1;
			}
			int count=0;
			if(r!=null){
				if(r.mutualFriends!=null){
					count=r.mutualFriends.length;
				}
				count=Math.min(count, 5)+1;
			}
			return count;
		}

		public String getImageURL(int section, int index, int photoIndex){
			FriendRequest r=null;
			switch(section){
				case 0:
					r=recommends.get(index);
					break;
				case 1:
					r=reqs.get(index);
					break;
				case 2:
					return suggestions.get(index).photo;
			}
			if(photoIndex==0)
				return r.profile.photo;
			return r.mutualFriends[photoIndex-1].photo;
		}
	}
}
