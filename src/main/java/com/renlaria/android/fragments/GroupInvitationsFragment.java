/*
 * Lists the user's pending group and event invitations and lets each one be accepted, accepted as
 * unsure, or declined. doLoadData fetches a page with GroupsGetInvites and broadcasts that invites
 * changed. In each row, the buttons hold an action tag and a reference to the row view, and the
 * row view's own tag holds the group id. onClick uses these to find the invitation in data, sets
 * its state, flips the row to its result panel and sends a join or leave request. getView reads
 * that state again, so recycled rows show the right panel. InvitationsPhotosAdapter puts loaded
 * photos into rows that are still on screen.
 */
package com.renlaria.android.fragments;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.renlaria.android.LongPollService;
import com.renlaria.android.Navigate;
import com.renlaria.android.R;
import com.renlaria.android.VKApplication;
import com.renlaria.android.api.GroupInvitation;
import com.renlaria.android.api.ResultlessCallback;
import com.renlaria.android.api.SimpleListCallback;
import com.renlaria.android.api.groups.GroupsGetInvites;
import com.renlaria.android.api.groups.GroupsJoin;
import com.renlaria.android.api.groups.GroupsLeave;
import com.renlaria.android.cache.GroupsCache;
import com.renlaria.android.data.VKList;
import com.renlaria.android.ui.MultiSectionAdapter;
import com.renlaria.android.ui.imageloader.ListImageLoaderAdapter;

public class GroupInvitationsFragment extends PreloadingListFragment<GroupInvitation> implements View.OnClickListener{

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup group, Bundle savedInstanceState){
		View view = super.onCreateView(inflater, group, savedInstanceState);
		view.setBackgroundColor(0xffe5e5e5);
		return view;
	}

	public GroupInvitationsFragment(){
		super(50);
	}

	@Override
	public void doLoadData(int offset, int count){
		// SimpleListCallback handles the list itself; success() adds only the broadcast on top of
		// it.
		currentRequest=new GroupsGetInvites(offset, count).setCallback(new SimpleListCallback<GroupInvitation>(this){
			@Override
			public void success(VKList<GroupInvitation> list){
				super.success(list);
				// The permission argument delivers this broadcast only to receivers that hold the
				// app's data permission.
				VKApplication.context.sendBroadcast(new Intent("com.renlaria.android.GROUP_INVITES_CHANGED"), "com.renlaria.android.permission.ACCESS_DATA");
			}
		}).exec(getActivity());
	}

	@Override
	public void onClick(final View v){
		// The button's freqs_tag_parent tag is its row view, and that row's plain tag is the
		// Integer group id set at the end of getView.
		int gid=(Integer)((View)v.getTag(R.id.freqs_tag_parent)).getTag();
		GroupInvitation req=null;
		// Linear search by group id; the first match wins.
		for(GroupInvitation r:data){
			if(r.group.id==gid){
				req=r;
				break;
			}
		}
		// If the invitation is no longer in data, for example after a reload, the click is ignored
		// and no state changes.
		if(req==null)
			return;
		final GroupInvitation finalReq=req;
		// Stays false in this method, so animateStateTransition shows the accepted or declined
		// text here, never the sent text.
		boolean isSuggestion=false;
		// 1: request in progress
		req.state=1;

		// Both accept buttons go through GroupsJoin; the unsure flag is passed along and stored as
		// state 4 instead of 2.
		if("add".equals(v.getTag().toString()) || "unsure".equals(v.getTag().toString())){
			animateStateTransition((View)v.getTag(R.id.freqs_tag_parent), true, isSuggestion);
			boolean unsure="unsure".equals(v.getTag().toString());
			// 4: accepted as unsure, 2: accepted
			req.state=unsure ? 4 : 2;
			// The state and the flipper change before this request runs, so the row shows the
			// result before the server answers.
			new GroupsJoin(req.group.id, unsure).setCallback(new ResultlessCallback((Activity)null){
				@Override
				public void success(){
					GroupsCache.add(finalReq.group, GroupInvitationsFragment.this.getActivity());
					VKApplication.context.sendBroadcast(new Intent("com.renlaria.android.GROUP_INVITES_CHANGED"));
					VKApplication.context.sendBroadcast(new Intent("com.renlaria.android.GROUP_LIST_CHANGED"));

					// The shared invitation counter drops only when the server call succeeds, and
					// COUNTERS_UPDATED then tells listeners to refresh.
					LongPollService.numGroupInvitations--;
					VKApplication.context.sendBroadcast(new Intent("com.renlaria.android.COUNTERS_UPDATED"));
				}
			}).persist(null, null).exec();
		}

		if("decline".equals(v.getTag().toString())){
			animateStateTransition((View)v.getTag(R.id.freqs_tag_parent), false, isSuggestion);
			// 3: declined
			req.state=3;
			// Declining is sent as a GroupsLeave for the same id, and it also lowers the counter
			// on success.
			new GroupsLeave(gid).setCallback(new ResultlessCallback((Activity)null){
				@Override
				public void success(){
					LongPollService.numGroupInvitations--;
					VKApplication.context.sendBroadcast(new Intent("com.renlaria.android.COUNTERS_UPDATED"));
				}
			}).persist(null, null).exec();
		}
	}

	private void animateStateTransition(View itemView, boolean accepted, boolean isSuggestion){
		ViewFlipper flipper=(ViewFlipper)itemView.findViewById(R.id.friend_req_flipper);
		((TextView)flipper.findViewById(R.id.friend_req_result_text)).setText(isSuggestion ? R.string.friend_req_sent : (accepted ? R.string.friend_req_accepted : R.string.friend_req_declined));
		((TextView)flipper.findViewById(R.id.friend_req_result_text)).setTextColor(0xFF999999);
		// Child 2 is the result panel. Because getView restores the push-up animations after
		// binding, this switch animates.
		flipper.setDisplayedChild(2);
	}

	@Override
	protected ListAdapter getAdapter(){
		// Created lazily once, so every call returns the same adapter.
		if(adapter==null)
			adapter=new InvitationsAdapter();
		return adapter;
	}

	private InvitationsAdapter adapter;

	private class InvitationsAdapter extends MultiSectionAdapter{
		@Override
		public View getView(int section, int pos, View view){
			// Tags and listeners are attached only when a row is inflated; recycled views keep
			// them, and only the bound data changes below.
			if(view==null){
				view=View.inflate(getActivity(), R.layout.groups_invite_item, null);
				view.findViewById(R.id.friend_req_btn_add).setTag("add");
				view.findViewById(R.id.friend_req_btn_add).setOnClickListener(GroupInvitationsFragment.this);
				view.findViewById(R.id.friend_req_btn_add2).setTag("unsure");
				view.findViewById(R.id.friend_req_btn_add2).setOnClickListener(GroupInvitationsFragment.this);
				view.findViewById(R.id.friend_req_btn_decline).setTag("decline");
				view.findViewById(R.id.friend_req_btn_decline).setOnClickListener(GroupInvitationsFragment.this);
				view.findViewById(R.id.friend_req_btn_add).setTag(R.id.freqs_tag_parent, view);
				view.findViewById(R.id.friend_req_btn_add2).setTag(R.id.freqs_tag_parent, view);
				view.findViewById(R.id.friend_req_btn_decline).setTag(R.id.freqs_tag_parent, view);
			}
			// The section argument is ignored because there is a single section indexed straight
			// into data.
			GroupInvitation req=data.get(pos);
			((TextView)view.findViewById(R.id.friend_req_name)).setText(req.group.name);
			// type 1: event
			if(req.group.type == 1){
				// The second accept button ("unsure") is shown only for type 1 invitations and
				// hidden for every other type.
				view.findViewById(R.id.friend_req_btn_add2).setVisibility(View.VISIBLE);
				((TextView)view.findViewById(R.id.req_add_btn_text)).setText(R.string.group_inv_event_accept);
			} else {
				view.findViewById(R.id.friend_req_btn_add2).setVisibility(View.GONE);
				((TextView)view.findViewById(R.id.req_add_btn_text)).setText(R.string.group_inv_accept);
			}
			((TextView)view.findViewById(R.id.friend_req_info)).setText(getResources().getString(R.string.group_invites_you, req.inviter.fullName));
			((TextView)view.findViewById(R.id.friend_req_nmutual)).setText(getResources().getQuantityString(R.plurals.group_members, req.size, req.size));

			ViewFlipper flipper=(ViewFlipper)view.findViewById(R.id.friend_req_flipper);
			// Clearing the animations first makes a recycled row jump straight to the child that
			// matches its state, instead of playing a flip while scrolling.
			flipper.setInAnimation(null);
			flipper.setOutAnimation(null);

			// get rid of some Android's unintended animation
			switch(req.state){
				// State 0 shows the buttons, 1 the in-progress child, and 2 to 4 the result panel;
				// any other value leaves the current child as it is.
				case 0:
					flipper.setDisplayedChild(0);
					break;
				case 1:
					flipper.setDisplayedChild(1);
					break;
				case 2:
				case 3:
				case 4:
					flipper.setDisplayedChild(2);
					break;
			}
			// Animations are put back so that a later click in onClick animates.
			flipper.setInAnimation(getActivity(), R.anim.push_up_in);
			flipper.setOutAnimation(getActivity(), R.anim.push_up_out);
			if(req.state == 2 || req.state == 4){
				((TextView)flipper.findViewById(R.id.friend_req_result_text)).setText(R.string.friend_req_accepted);
			}
			if(req.state == 3){
				((TextView)flipper.findViewById(R.id.friend_req_result_text)).setText(R.string.friend_req_declined);
			}

			// The photo is used only if the loader already has it; otherwise the placeholder stays
			// until imageLoaded fills the visible row.
			if(imgLoader.isAlreadyLoaded(req.group.photo)){
				((ImageView)view.findViewById(R.id.friend_req_photo)).setImageBitmap(imgLoader.get(req.group.photo));
			}else{
				((ImageView)view.findViewById(R.id.friend_req_photo)).setImageResource(R.drawable.group_placeholder);
			}

			// onClick reads this tag through the button's parent reference to find the invitation.
			view.setTag(Integer.valueOf(req.group.id));
			return view;
		}

		@Override
		public String getSectionTitle(int section){
			return section==1 ? getResources().getString(R.string.suggest_friends) : null;
		}

		@Override
		public int getSectionCount(){
			return 1;
		}

		@Override
		public int getItemCount(int section){
			return data.size();
		}

		@Override
		public boolean isSectionHeaderVisible(int section){
			return false;
		}

		@Override
		public long getItemId(int section, int item){
			// Any failure, such as a stale index, yields id 0 instead of an exception.
			try{
				return data.get(item).group.id;
			}catch(Exception x){
			}
			return 0;
		}
	}

	private class InvitationsPhotosAdapter implements ListImageLoaderAdapter{
		@Override
		public int getCount(){
			return data.size();
		}

		@Override
		public int getImageCountForItem(int position){
			return 1;
		}

		@Override
		public String getImageURL(int position, int imageIndex){
			return imageIndex==0 ? data.get(position).group.photo : null;
		}

		@Override
		public void imageLoaded(int position, int imageIndex, Bitmap bitmap){
			if(getActivity()==null || list==null)
				return;
			// These convert on-screen list positions to data indexes by removing header rows.
			// Example: 1 header, first visible position 3 gives first data index 2, and data
			// position 4 maps to child 4+1-3=2.
			int first=list.getFirstVisiblePosition()-list.getHeaderViewsCount();
			int last=list.getLastVisiblePosition()-list.getHeaderViewsCount();
			if(position>=first && position<=last){
				View view=list.getChildAt(position+list.getHeaderViewsCount()-list.getFirstVisiblePosition());
				if(view==null)
					return;
				// The row may have been recycled into a layout without the photo view, so the
				// update is skipped.
				if(view.findViewById(R.id.friend_req_photo)==null)
					return;
				if(imageIndex==0){
					((ImageView)view.findViewById(R.id.friend_req_photo)).setImageBitmap(bitmap);
				}
			}
		}
	}

	@Override
	protected ListImageLoaderAdapter getImageLoaderAdapter(){
		return new InvitationsPhotosAdapter();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View itemView, int idx, long id){
		Bundle args=new Bundle();
		// The click index includes header rows, so they are subtracted first. The group id is then
		// passed negated, e.g. group 42 becomes id -42 for ProfileFragment.
		args.putInt("id", -data.get(idx-list.getHeaderViewsCount()).group.id);
		Navigate.to("ProfileFragment", args, getActivity());
	}
}
