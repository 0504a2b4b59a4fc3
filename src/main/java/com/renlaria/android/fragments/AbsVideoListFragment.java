/*
 * Shows videos as cards in a multi-column list whose column count and row height follow the list
 * width, and loads each card's thumbnail through an image-loader adapter. Each card's actions
 * button opens a popup menu built from the video's edit rights, the list owner and login state;
 * the chosen entry runs an API request whose success handler changes the shared data list and
 * calls updateList. Two broadcast receivers, registered in onAttach and removed in onDetach, keep
 * the list current: a local "video added" broadcast prepends the video, and an app-wide "post
 * deleted" broadcast removes it. The edit dialog keeps its two privacy labels in fields so that
 * onActivityResult can update them when the privacy editor returns.
 */
package com.renlaria.android.fragments;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.text.ClipboardManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.TextView;
import android.widget.Toast;

import com.renlaria.android.Auth;
import com.renlaria.android.Global;
import com.renlaria.android.Navigate;
import com.renlaria.android.PrivacySettingsEditActivity;
import com.renlaria.android.R;
import com.renlaria.android.RepostActivity;
import com.renlaria.android.VKAlertDialog;
import com.renlaria.android.VKApplication;
import com.renlaria.android.VideoAddHelper;
import com.renlaria.android.api.ResultlessCallback;
import com.renlaria.android.api.SimpleCallback;
import com.renlaria.android.api.VideoFile;
import com.renlaria.android.api.video.VideoAdd;
import com.renlaria.android.api.video.VideoEdit;
import com.renlaria.android.api.video.VideoRemoveFromAlbum;
import com.renlaria.android.api.wall.WallDelete;
import com.renlaria.android.data.Groups;
import com.renlaria.android.data.PrivacySetting;
import com.renlaria.android.ui.MultiColumnListView;
import com.renlaria.android.ui.imageloader.ListImageLoaderAdapter;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * Subclasses supply the referer and may override getOwnerID and getAlbumID, whose values decide
 * the delete mode, the menu entries and whether added videos are prepended.
 */
public abstract class AbsVideoListFragment extends PreloadingListFragment<VideoFile>{
    /**
     * The two request codes tell onActivityResult which privacy label of the edit dialog the
     * returned setting belongs to.
     */
    private static final int PRIVACY_VIEW_RESULT = 8295;
    private static final int PRIVACY_COMMENT_RESULT = 8296;
	private VideoAdapter adapter;
    private static final String ACTION_VIDEO_ADDED = "com.renlaria.android.VIDEO_ADDED";
    /**
     * Reassigned each time showEditDialog runs, so a privacy result always updates the most
     * recently built dialog; the view's tag holds the PrivacySetting that editVideo sends.
     */
    private TextView albumPrivacySpinner;
    private TextView commentPrivacySpinner;
    protected boolean selectMode;

    /**
     * Set by updateSizes on each list resize and applied by getView to every row; it stays 0 until
     * the first resize.
     */
    private int itemHeight;
	
	public AbsVideoListFragment(){
		super(20);
	}

    @Override
    public void onAttach(Activity act) {
        super.onAttach(act);
        // The "video added" action goes through the local broadcast manager, while "post deleted"
        // is received on the application context, so both must be unregistered separately.
        LocalBroadcastManager.getInstance(act).registerReceiver(receiver, new IntentFilter(ACTION_VIDEO_ADDED));
        VKApplication.context.registerReceiver(receiver, new IntentFilter("com.renlaria.android.POST_DELETED"));
    }

    @Override
    public void onDetach() {
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(receiver);
        // Unregistering from a Context throws IllegalArgumentException if the receiver is not
        // registered, so the failure is swallowed here.
        try{
            VKApplication.context.unregisterReceiver(receiver);
        }catch(Exception ignored){}
        super.onDetach();
    }

    @Override
	protected ListAdapter getAdapter() {
		// Created once and reused, so the base class and later updateList calls work on the same
		// adapter instance.
		if(adapter==null)
		  adapter=new VideoAdapter();
		return adapter;
	}

	@Override
	protected ListImageLoaderAdapter getImageLoaderAdapter() {
		return new VideoImagesAdapter();
	}

	@Override
	public ListView createListView(){
		return new MultiColumnListView(getActivity());
	}

    @Override
    protected void setListViewAppearance(ListView list) {
        list.setDividerHeight(0);
        list.setSelector(R.drawable.highlight_post);
        list.setDrawSelectorOnTop(true);
    }

    @Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v=super.onCreateView(inflater, container, savedInstanceState);
		v.setBackgroundColor(getResources().getColor(R.color.cards_bg));
		((MultiColumnListView)list).setOnResizeListener(new MultiColumnListView.OnResizeListener() {
			@Override
			public void onResize(int width, int height) {
				updateSizes(width);
			}
		});
		return v;
	}

	/**
	 * Defaults of 0; deleteVideo and the receiver compare these against 0, -1 and -2 to pick
	 * behaviour.
	 */
	protected int getOwnerID(){
		return 0;
	}

	protected int getAlbumID(){
		return 0;
	}

	// Picks the column count (about 350dp per column) and the item height for 16:9 thumbnails
	private void updateSizes(int sw){
		float ratio;
			ratio=1.77777f;
		float maxW=Global.scale(350);
		// Math.round rounds to the nearest column count, and Math.max keeps at least one column
		// when the width is small or 0. For example, with maxW of 1050 px, a width of 1080 gives
		// round(1.03)=1 column and 2400 gives round(2.29)=2.
		int colCount=Math.max(Math.round(sw/maxW), 1);
		((MultiColumnListView)list).setColumnCount(colCount);
		// sw/colCount is integer division. The thumbnail width minus a small margin is divided by
		// 16:9 and a fixed text area is added: with a 1000 px column, scale(4)=10 and
		// scale(82)=205, (1000-10)/1.77777≈556.9, plus 205 gives 762.
		itemHeight=Math.round((sw/colCount-Global.scale(4))/ratio+Global.scale(82));
	}
	
	private class VideoAdapter extends BaseAdapter{
		@Override
		public int getCount(){
			return data.size();
		}

		@Override
		public Object getItem(int position){
			// Items are always read straight from data by position, so getItem is not relied on
			// here.
			return null;
		}

		@Override
		public long getItemId(int pos){
            VideoFile vf = data.get(pos);
			// Owner ID goes in the upper 32 bits and the video ID is OR'd into the lower bits; oid
			// 5, vid 7 gives 0x0000000500000007.
			return (((long)vf.oid)<<32) | vf.vid;
		}

		@Override
		public View getView(int pos, View convertView, final ViewGroup viewGroup){
			if(convertView==null){
				convertView=View.inflate(getActivity(), R.layout.video_list_item, null);
			}
			// The height is reset on every bind because recycled rows keep the height from before
			// the last resize.
			convertView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, itemHeight));
			final VideoFile v=data.get(pos);
			String d;
			// Hours appear from 3600 seconds. For example, 3725 gives "1:02:05" and 125
			// gives "2:05"; exactly 3600 shows as "1:00:00".
			if(v.duration>=3600)
				d=String.format("%d:%02d:%02d", v.duration/3600, v.duration%3600/60, v.duration%60);
			else
				d=String.format("%d:%02d", v.duration/60, v.duration%60);
			((TextView)convertView.findViewById(R.id.album_title)).setText(v.title);
			((TextView)convertView.findViewById(R.id.album_qty)).setText(v.ownerName+"\n"+(v.views>0 ? getResources().getQuantityString(R.plurals.video_views, v.views, v.views) : getResources().getString(R.string.no_views)));
			((TextView)convertView.findViewById(R.id.video_duration)).setText(d);
			convertView.findViewById(R.id.video_duration).setVisibility(v.duration>0 ? View.VISIBLE : View.GONE);
			// Only a cached bitmap is shown now; otherwise a grey placeholder stays until
			// VideoImagesAdapter.imageLoaded replaces it.
			if(imgLoader.isAlreadyLoaded(v.urlBigThumb)){
				((ImageView)convertView.findViewById(R.id.album_thumb)).setImageBitmap(imgLoader.get(v.urlBigThumb));
			}else{
				((ImageView)convertView.findViewById(R.id.album_thumb)).setImageDrawable(new ColorDrawable(0xFFF2F2F2));
			}

            // The shared click listener reads the position from this tag, so it is rewritten on
            // every bind to match recycled views.
            convertView.findViewById(R.id.album_actions).setTag(pos);
            convertView.findViewById(R.id.album_actions).setVisibility(selectMode ? View.GONE : View.VISIBLE);
            convertView.findViewById(R.id.album_actions).setOnClickListener(actionsClickListener);
			
			return convertView;
		}
	}
	
	private class VideoImagesAdapter implements ListImageLoaderAdapter{

		@Override
		public int getCount(){
			return data.size();
		}

		@Override
		public int getImageCountForItem(int item){
			// Each card has exactly one image, the big thumbnail.
			return 1;
		}

		@Override
		public String getImageURL(int item, int image){
			return data.get(item).urlBigThumb;
		}

		@Override
		public void imageLoaded(int item, int image, Bitmap bitmap){
			if(getActivity()==null || list==null)
				return;
			// Rows outside the visible range may not exist or may be recycled for another
			// position; when scrolled back, getView takes the bitmap from the loader's cache.
			if(item<list.getFirstVisiblePosition() || item>list.getLastVisiblePosition())
				return;
            if (list != null) {
                View v = ((MultiColumnListView) list).getItemView(item);
                if (v != null && v.findViewById(R.id.album_thumb) != null)
                    ((ImageView) v.findViewById(R.id.album_thumb)).setImageBitmap(bitmap);
            }
		}
	}


    protected void openVideoComments(VideoFile vf){
        Bundle args=new Bundle();
        // The comments screen receives the video converted into a post, plus the subclass's
        // referer.
        args.putParcelable("entry", vf.convertToPost());
        args.putString("referer", getReferer());
        Navigate.to("PostViewFragment", args, getActivity());
    }

    protected void repost(VideoFile vf){
        // The repost screen opens only when ensureLoggedIn returns true.
        if(Auth.ensureLoggedIn(getActivity())){
            Intent intent = new Intent(getActivity(), RepostActivity.class);
            intent.putExtra("post", vf.convertToPost());
            startActivity(intent);
        }
    }

    protected abstract String getReferer();

    private void deleteVideo(final VideoFile vf){
        // The whole video is deleted when the list's album ID is 0 or -2 and the video is
        // editable, or when the album ID is -1, the list belongs to the video's owner and the user
        // owns or can edit it. In every other case it is only removed from the album, and the
        // confirmation text matches.
        boolean deleteFile=((getAlbumID()==0 || getAlbumID()==-2) && vf.canEdit)
                || ((vf.oid==Global.uid || vf.canEdit) && getAlbumID()==-1 && getOwnerID()==vf.oid);
        new VKAlertDialog.Builder(getActivity())
                .setMessage(deleteFile ? R.string.delete_video_confirm : R.string.delete_video_confirm_album)
                .setTitle(R.string.delete_video)
                .setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                    public void onClick (DialogInterface dialog, int which){
                        doDeleteVideo(vf, deleteFile);
                    }
                })
                .setNegativeButton(R.string.no, null)
                .show();
    }

    private void doDeleteVideo(final VideoFile vf, boolean deleteFile) {
        if (deleteFile) {
            (new WallDelete(vf.oid, vf.vid, 2)).setCallback(new ResultlessCallback(getActivity()) {
                @Override
                public void success() {
                    // The item is removed only after the server confirms, so a failed request
                    // leaves the list unchanged.
                    removeItem(vf.oid, vf.vid);
                }
            }).wrapProgress(getActivity()).exec(getActivity());
        } else {
            (new VideoRemoveFromAlbum(vf.oid, vf.vid, getOwnerID(), getAlbumID())).setCallback(new ResultlessCallback(this) {
                public void success() {
                    removeItem(vf.oid, vf.vid);
                }
            }).wrapProgress(getActivity()).exec(getActivity());
        }
    }

    private void copyLink(VideoFile vf){
        ClipboardManager cm=(ClipboardManager)getActivity().getSystemService(Context.CLIPBOARD_SERVICE);
        // The copied link is built from owner and video IDs joined by an underscore.
        cm.setText("http://vk.com/video"+vf.oid+"_"+vf.vid);
        Toast.makeText(getActivity(), R.string.link_copied, Toast.LENGTH_SHORT).show();
    }

    public void removeItem(int oid, int vid){
        // Removing inside the for-each is followed at once by break; continuing the loop after
        // remove would throw ConcurrentModificationException. Only the first match is removed.
        for(VideoFile f:data){
            if(f.oid==oid && f.vid==vid){
                data.remove(f);
                updateList();
                break;
            }
        }
    }

    public void prepend(VideoFile f){
        data.add(0, f);
        updateList();
    }

    private BroadcastReceiver receiver=new BroadcastReceiver(){
        @Override
        public void onReceive(Context context, Intent intent){
            // Only the list owned by the current user with album ID -2 takes added videos; others
            // ignore the broadcast.
            if(ACTION_VIDEO_ADDED.equals(intent.getAction()) && getOwnerID()== Global.uid && getAlbumID()==-2){
                VideoFile vf=intent.getParcelableExtra("video");
                prepend(vf);
            }
            if("com.renlaria.android.POST_DELETED".equals(intent.getAction())){
                int type=intent.getIntExtra("type", 0);
                // type 2 marks a deleted video
                if(type==2){
                    // The post_id extra carries the video ID for type 2; missing extras fall back
                    // to 0.
                    removeItem(intent.getIntExtra("owner_id", 0), intent.getIntExtra("post_id", 0));
                }
            }
        }
    };

    private void addVideo(final VideoFile vf){
        (new VideoAdd(vf.oid, vf.vid)).setCallback(new SimpleCallback<Integer>(getActivity()) {
            @Override
            public void success(Integer result) {
                Toast.makeText(getActivity(), getResources().getString(R.string.video_added, vf.title), Toast.LENGTH_SHORT).show();
                // A local broadcast rather than a direct prepend, so every attached video list,
                // including this one, decides whether to show the new video.
                Intent intent=new Intent(ACTION_VIDEO_ADDED);
                intent.putExtra("video", vf);
                LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(intent);
            }
        }).wrapProgress(getActivity()).exec(getActivity());
    }

    private void addVideoToAlbum(VideoFile vf){
        // The album chooser is always for the current user's albums.
        VideoAddHelper helper=new VideoAddHelper(getActivity());
        helper.showAlbumsDialog(Global.uid, vf);
    }

    private void showEditDialog(final VideoFile vf) {
        View root = getActivity().getLayoutInflater().inflate(R.layout.video_edit_dialog, null);
        final EditText title = (EditText) root.findViewById(R.id.title);
        final EditText subtitle = (EditText) root.findViewById(R.id.subtitle);
        albumPrivacySpinner=(TextView) root.findViewById(R.id.edit_video_privacy);
        commentPrivacySpinner=(TextView) root.findViewById(R.id.edi_video_privacy_comments);
        if (vf != null) {
            // Negative owner IDs, which the menu code treats as groups via
            // Groups.getAdminLevel(-oid), hide the privacy options.
            if(vf.oid<0){
                root.findViewById(R.id.edit_video_privacy_wrap).setVisibility(View.GONE);
            }
            title.setText(vf.title);
            title.setSelection(title.length());
            subtitle.setText(vf.descr);
        }

        final PrivacySetting viewPrivacy=new PrivacySetting();
        viewPrivacy.possibleRules= Arrays.asList("all","friends","friends_of_friends","only_me","some");
        viewPrivacy.title=getString(R.string.edit_video_privacy);
        // When there is no video, both privacy settings start as ALL.
        viewPrivacy.value=vf!=null ? vf.privacy : Arrays.asList(PrivacySetting.ALL);

        final PrivacySetting commentPrivacy=new PrivacySetting();
        commentPrivacy.possibleRules=Arrays.asList("all","friends","friends_of_friends","only_me","some");
        commentPrivacy.title=getString(R.string.edit_video_privacy_comments);
        commentPrivacy.value=vf!=null ? vf.privacyComment : Arrays.asList(PrivacySetting.ALL);

        // The positive button is given a null listener here so that a click does not dismiss the
        // dialog; the real listener is attached in onShow and the dialog closes only when
        // editVideo succeeds.
        final AlertDialog dialog = new VKAlertDialog.Builder(getActivity()).setTitle(R.string.edit_video).setView(root)
                .setPositiveButton(R.string.ok, null)
                .setNegativeButton(R.string.cancel, null)
                .create();

        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface d) {
                // getButton returns null until the dialog is shown, which is why the listener is
                // attached in OnShowListener.
                Button button = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
                if (button != null) {
                    button.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            editVideo(vf, title.getText().toString(), subtitle.getText().toString(), (PrivacySetting)albumPrivacySpinner.getTag(), (PrivacySetting)commentPrivacySpinner.getTag(), dialog);
                        }
                    });
                }
            }
        });

        dialog.show();
        // Added after show() so getButton is non-null; OK is disabled while the title is empty,
        // checked only after the first edit.
        title.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                dialog.getButton(AlertDialog.BUTTON_POSITIVE).setEnabled(editable.length() > 0);
            }
        });
        albumPrivacySpinner.setText(viewPrivacy.getDisplayString());
        // The tag is what editVideo reads, so onActivityResult replaces both the text and the tag.
        albumPrivacySpinner.setTag(viewPrivacy);
        albumPrivacySpinner.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Bundle args=new Bundle();
                args.putParcelable("setting", (PrivacySetting)albumPrivacySpinner.getTag());
                Intent intent=new Intent(getActivity(), PrivacySettingsEditActivity.class);
                intent.putExtra("args", args);
                // The result comes back through onActivityResult, keyed by this request code.
                startActivityForResult(intent, PRIVACY_VIEW_RESULT);
            }
        });

        commentPrivacySpinner.setText(commentPrivacy.getDisplayString());
        commentPrivacySpinner.setTag(commentPrivacy);
        commentPrivacySpinner.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Bundle args=new Bundle();
                args.putParcelable("setting", (PrivacySetting)commentPrivacySpinner.getTag());
                Intent intent=new Intent(getActivity(), PrivacySettingsEditActivity.class);
                intent.putExtra("args", args);
                startActivityForResult(intent, PRIVACY_COMMENT_RESULT);
            }
        });
    }

    private void editVideo(final VideoFile video, final String newTitle, final String newDescription, final PrivacySetting privacy, final PrivacySetting commentsPrivacy, final Dialog dialog) {
        // Both privacy settings are sent in their API form via getApiValue.
        new VideoEdit(video, newTitle, newDescription, privacy.getApiValue(), commentsPrivacy.getApiValue()).setCallback(new ResultlessCallback(getActivity()) {
            public void success() {
                // The dialog closes and the local fields change only on success; on failure the
                // dialog stays open with the user's input.
                dialog.cancel();
                video.title=newTitle;
                video.descr=newDescription;
                video.privacy=privacy.value;
                video.privacyComment=commentsPrivacy.value;
                updateList();
            }
        }).wrapProgress(getActivity()).exec(getActivity());
    }

    private View.OnClickListener actionsClickListener=new View.OnClickListener(){
        @Override
        public void onClick(View v){
            if(v.getTag()==null)
                return;
            // The position is checked again because data may have shrunk since the row was bound.
            final int pos=(Integer)v.getTag();
            if(pos<0 || pos>=data.size())
                return;
            // opts and acts are parallel lists; each menu item's ID is its index, used to find the
            // action in acts.
            final ArrayList<String> opts=new ArrayList<String>();
            final ArrayList<String> acts=new ArrayList<String>();
            final VideoFile vf=data.get(pos);

            if(vf.canEdit) {
                opts.add(getResources().getString(R.string.edit));
                acts.add("edit");
            }
            // Delete is offered when the list belongs to the current user, or the video belongs to
            // a group where the user's admin level is at least 2.
            if(getOwnerID()== Global.uid || (vf.oid<0 && Groups.getAdminLevel(-vf.oid)>=2)){
                opts.add(getResources().getString(R.string.delete));
                acts.add("delete");
            }
            // Add is offered only to a logged-in user when neither the video nor the list is
            // theirs.
            if(vf.oid!= Global.uid && getOwnerID()!= Global.uid && Global.uid>0) {
                opts.add(getResources().getString(R.string.add));
                acts.add("add");
            }
            if(Global.uid>0) {
                opts.add(getResources().getString(R.string.video_add_to_album));
                acts.add("add_album");
            }
            opts.add(getResources().getString(R.string.copy_link));
            acts.add("link");
            opts.add(getResources().getString(R.string.repost));
            acts.add("repost");

            PopupMenu menu=new PopupMenu(getActivity(), v);
            for(int i=0;i<opts.size();i++){
                menu.getMenu().add(0, i, 0, opts.get(i));
            }
            menu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener(){
                @Override
                public boolean onMenuItemClick(MenuItem item){
                    String act=acts.get(item.getItemId());
                    if("comments".equals(act)){
                        openVideoComments(vf);
                    }else if("add".equals(act)){
                        addVideo(vf);
                    }else if("add_album".equals(act)){
                        addVideoToAlbum(vf);
                    }else if("edit".equals(act)){
                        showEditDialog(vf);
                    }else if("delete".equals(act)) {
                        deleteVideo(vf);
                    }else if("link".equals(act)){
                        copyLink(vf);
                    }else if("repost".equals(act)) {
                        repost(vf);
                    }
                    return true;
                }
            });
            menu.show();
        }
    };

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The two checks are independent; a result is applied only when its request code matches
        // and the activity returned RESULT_OK.
        if(requestCode==PRIVACY_VIEW_RESULT && resultCode==Activity.RESULT_OK){
            PrivacySetting p=data.getParcelableExtra("setting");
            albumPrivacySpinner.setText(p.getDisplayString());
            albumPrivacySpinner.setTag(p);
        }
        if(requestCode==PRIVACY_COMMENT_RESULT && resultCode==Activity.RESULT_OK){
            PrivacySetting p=data.getParcelableExtra("setting");
            commentPrivacySpinner.setText(p.getDisplayString());
            commentPrivacySpinner.setTag(p);
        }
    }
}
