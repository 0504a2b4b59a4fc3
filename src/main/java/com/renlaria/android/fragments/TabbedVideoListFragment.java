/*
 * Builds a video screen for one owner, taken from the "uid" argument, with an always-present
 * "added" tab; uploaded, tagged and album tabs appear only after the added list reports what the
 * owner allows. onAttach creates every child fragment plus a hidden search fragment, and
 * onTabsInfoLoaded later rebuilds the pager through updateTabs. The add menu opens a chooser:
 * captured or picked videos are forwarded to SendActivity, while a link is saved by a background
 * task that then polls the server until the embed URL exists. Upload-complete broadcasts and saved
 * links are prepended to both the added and uploaded lists. The receiver registered in onAttach is
 * unregistered in onDetach, which also drops pending poll callbacks.
 */
package com.renlaria.android.fragments;

import android.app.Activity;
import android.app.Fragment;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Parcelable;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.Toast;

import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;
import com.renlaria.android.Global;
import com.renlaria.android.R;
import com.renlaria.android.SendActivity;
import com.renlaria.android.UserProfile;
import com.renlaria.android.VKAlertDialog;
import com.renlaria.android.VKApplication;
import com.renlaria.android.ViewUtils;
import com.renlaria.android.api.APIRequest;
import com.renlaria.android.api.SimpleCallback;
import com.renlaria.android.api.VideoFile;
import com.renlaria.android.api.video.VideoGetById;
import com.renlaria.android.api.video.VideoSave;
import com.renlaria.android.background.AsyncTask;
import com.renlaria.android.data.Friends;
import com.renlaria.android.data.Groups;
import com.renlaria.android.dialogs.PromptDialog;
import com.renlaria.android.ui.FABHelper;
import com.renlaria.android.ui.NavigationDrawerDelegate;
import com.renlaria.android.ui.SearchViewWrapper;

import java.net.MalformedURLException;
import java.util.ArrayList;
import java.util.Arrays;

import org.json.JSONObject;

/**
 * Acts as the added list's tab-info listener so the tab set can be adjusted once the server
 * reports which lists the owner has.
 */
public class TabbedVideoListFragment extends TabbedFragment implements BackListener, OwnerVideoListFragment.TabsInfoListener {


    /**
     * Pseudo album ids written into each list fragment's "album_id" argument to pick the added,
     * uploaded or tagged list; the tagged one is only used when uid > 0.
     */
    private static final int ALBUM_ID_SYS_UPLOADED = -1;
    private static final int ALBUM_ID_SYS_ADDED = -2;
    private static final int ALBUM_ID_TAGGED = -1001;

    /**
     * Request codes for the capture and pick intents, matched again in onActivityResult.
     */
    private static final int VIDEO_NEW_RESULT = 234;
    private static final int VIDEO_EXISTING_RESULT = 235;

    private SearchViewWrapper searchView;
    /**
     * The uploaded and tagged fragments are built up front but only enter the pager through
     * updateTabs; taggedVideosFragment stays null when uid <= 0.
     */
    private OwnerVideoListFragment addedVideosFragment, uploadedVideosFragment, taggedVideosFragment;
    private VideoAlbumsFragment albumsFragment;
    private SearchVideoListFragment searchFragment;
    private MenuItem addItem;
    private View searchWrap, contentWrap;
    /**
     * The three show flags are filled by onTabsInfoLoaded, while isAdmin is fixed in onAttach and
     * decides whether the add menu item exists.
     */
    private boolean showAlbums, showUserVideos, showUploaded, isAdmin;
    /**
     * Obtained from NavigationDrawerDelegate.getMenu() and used in onPageSelected to decide
     * whether the pager is excluded from drawer swipes.
     */
    SlidingMenu sm;
    /**
     * Positive for a user and negative for a group, whose id is -uid when passed to Groups;
     * defaults to the current user.
     */
    private int uid;

    private FABHelper mFabHelper = FABHelper.newInstance();
    /**
     * Main-looper handler that runs the one-second embed polling; onDetach clears it so no poll
     * outlives the fragment.
     */
    private Handler mTimerHandler = new Handler(Looper.getMainLooper());

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Guarantees arguments exist, because the child setup below clones the bundle and reads
        // "select" from it without further checks.
        if (getArguments() == null) setArguments(new Bundle());
        sm = NavigationDrawerDelegate.getMenu();
        uid = Global.uid;
        if (getArguments() != null && getArguments().containsKey("uid"))
            uid = getArguments().getInt("uid");
        // Own page, uid 0, or a group the current user administers; for uid = -25 this asks
        // Groups.isGroupAdmin(25).
        isAdmin = uid == Global.uid || uid == 0 || uid < 0 && Groups.isGroupAdmin(-uid);
        if (getArguments() == null || !getArguments().containsKey("title")) setTitle(R.string.videos);

        // General videos (always visible)
        ArrayList<Fragment> tabFragments = new ArrayList<Fragment>();
        ArrayList<String> tabTitles = new ArrayList<String>();
        {
            addedVideosFragment = new OwnerVideoListFragment();
            // Each child gets a copy so its own "album_id" does not leak into the parent's bundle
            // or the sibling fragments.
            Bundle args = (Bundle)getArguments().clone();
            args.putInt("album_id", ALBUM_ID_SYS_ADDED);
            addedVideosFragment.setArguments(args);
            // Only the added list reports tab info, so its load is what triggers onTabsInfoLoaded
            // and the first real tab layout.
            addedVideosFragment.setTabsInfoListener(this);
            tabFragments.add(addedVideosFragment);
            tabTitles.add(getString(R.string.video_album_added));
        }

        {
            uploadedVideosFragment = new OwnerVideoListFragment();
            Bundle args = (Bundle)getArguments().clone();
            args.putInt("album_id", ALBUM_ID_SYS_UPLOADED);
            // Unlike the added list, the uploaded and tagged lists get "_no_autoload" and are left
            // out of the initial tabs.
            args.putBoolean("_no_autoload", true);
            uploadedVideosFragment.setArguments(args);
        }

        // Videos with user
        if (uid > 0) {
            taggedVideosFragment = new OwnerVideoListFragment();
            Bundle args = (Bundle)getArguments().clone();
            args.putInt("album_id", ALBUM_ID_TAGGED);
            args.putBoolean("_no_autoload", true);
            taggedVideosFragment.setArguments(args);
        }

        { // Video albums
            albumsFragment = new VideoAlbumsFragment();
            Bundle args = new Bundle();
            args.putInt("owner_id", uid);
            // Select mode is passed on so album picking behaves like the surrounding screen.
            if (getArguments().getBoolean("select")) args.putBoolean("select", true);
            albumsFragment.setArguments(args);
        }

        // Setup pager
        setTabs(tabFragments, tabTitles);

        // Setup search
        searchView = new SearchViewWrapper(activity, new SearchViewWrapper.SearchListener(){
            @Override public void onQuerySubmitted(String query) {}
            @Override public void onQueryChanged(String query) {}
            @Override
            public void onQueryConfirmed(String query) {
                // An empty or null confirmed query clears the search results instead of searching.
                if (query != null && query.length() > 0) {
                    searchFragment.setQuery(query);
                } else
                    searchFragment.reset();
            }
        });
        searchView.setStateListener(new SearchViewWrapper.ViewStateListener(){
            @Override
            public void onViewExpansionStateChanged(boolean expanded){
                // The add item is hidden while searching; it is null when the FAB helper took over
                // the item.
                if(addItem != null)
                    addItem.setVisible(!expanded);
                ViewUtils.setVisibilityAnimated(searchWrap, expanded ? View.VISIBLE : View.GONE);
                ViewUtils.setVisibilityAnimated(contentWrap, expanded ? View.GONE : View.VISIBLE);
                // Collapsing the search discards its results so the next expansion starts empty.
                if(!expanded)
                    searchFragment.reset();
            }
        });

        setHasOptionsMenu(true);
        searchFragment = new SearchVideoListFragment();
        Bundle sargs = new Bundle();
        if (getArguments().getBoolean("select")) sargs.putBoolean("select", true);
        searchFragment.setArguments(sargs);
        searchFragment.searchView = searchView;
        // R.id.id is the id given to the hidden search container built in onCreateView.
        getInnerFragmentManager().beginTransaction().add(R.id.id, searchFragment).commit();
        // Only broadcasts from senders holding the app's data permission are delivered; the
        // receiver is removed in onDetach.
        VKApplication.context.registerReceiver(receiver, new IntentFilter("com.renlaria.android.UPLOAD_DONE"), "com.renlaria.android.permission.ACCESS_DATA", null);
    }

    private void addVideoByLink(String link) {
        new AddVideoByLinkTask(link).execPool();
    }

    private void showAddLinkDialog() {
        new PromptDialog(getActivity()).setTitle(R.string.add_video).setHint(R.string.attach_link)
                .requireText().setInputListener(new PromptDialog.Listener() {
            @Override
            public void onFinish(CharSequence text) {
                addVideoByLink(text.toString());
            }
        }).show();
    }

    private void showAddVideoBox() {
        ArrayList<String> titles = new ArrayList<String>();
        titles.addAll(Arrays.asList(getString(R.string.add_video_new), getString(R.string.add_video_existing), getString(R.string.video_add_link)));
        // The fourth option, create album, is offered only on the user's own page or for groups
        // with admin level 1 or higher, which keeps it aligned with case 3 below.
        if (uid == Global.uid || uid<0 && Groups.getAdminLevel(-uid)>=1) titles.add(getString(R.string.create_album));

        new VKAlertDialog.Builder(getActivity())
                .setTitle(R.string.create)
                .setItems(titles.toArray(new String[titles.size()]), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int which) {
                        switch (which) {
                            case 0:
                                Intent captureIntent = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
                                // The size limit is 2 * 1024 * 1024 * 1024 = 2147483648 bytes; the
                                // long literal keeps the product from overflowing int, whose
                                // maximum is 2147483647.
                                captureIntent.putExtra(MediaStore.EXTRA_SIZE_LIMIT, 2l * 1024 * 1024 * 1024);
                                startActivityForResult(captureIntent, VIDEO_NEW_RESULT);
                                break;
                            case 1:
                                Intent intent = new Intent(Intent.ACTION_PICK);
                                intent.setType("video/*");
                                startActivityForResult(intent, VIDEO_EXISTING_RESULT);
                                break;
                            case 2:
                                showAddLinkDialog();
                                break;
                            case 3:
                                albumsFragment.showCreateAlbumDialog(null);
                                break;
                        }
                    }
                })
                .show();
    }

    /**
     * Rebuilds the tabs in a fixed order (added, uploaded, tagged, albums) from the flags; with
     * showUploaded false and the others true this gives three tabs.
     */
    private void updateTabs() {
        ArrayList<Fragment> tabs = new ArrayList<Fragment>();
        ArrayList<String> titles = new ArrayList<String>();

        // general video
        tabs.add(addedVideosFragment);
        titles.add(getString(R.string.video_album_added));

        // uploaded videos only if show_added is true
        if(showUploaded){
            tabs.add(uploadedVideosFragment);
            titles.add(getString(R.string.video_album_uploaded));
        }

        // tagged videos of user (or mine)
        if (showUserVideos) {
            tabs.add(taggedVideosFragment);
            // The tab title uses the "username_ins" argument when the page belongs to someone
            // else.
            titles.add(uid == Global.uid ? getString(R.string.videos_of_me) : getString(R.string.videos_of_user, getArguments().getCharSequence("username_ins")));
        }
        if(showAlbums){
            tabs.add(albumsFragment);
            titles.add(getString(R.string.video_albums));
        }
        // The tab bar is shown only when there is more than one tab, so an owner with just the
        // added list sees a plain list.
        tabbar.setVisibility((tabs.size() > 1) ? View.VISIBLE : View.GONE);

        setTabs(tabs, titles);
        // Called again because setTabs does not reapply the drawer-ignore state or the FAB scroll
        // listener for the current page.
        onPageSelected(pager.getCurrentItem());
    }

    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if ("com.renlaria.android.UPLOAD_DONE".equals(intent.getAction())) {
                Parcelable result = intent.getParcelableExtra("result");
                if (result instanceof VideoFile) {
                    final VideoFile video = (VideoFile)result;
                    // Only uploads owned by the displayed owner are added here; the owner's
                    // profile is fetched first to fill in name and photo.
                    if(video.oid == uid) {
                        Friends.getUsers(Arrays.asList(video.oid), new Friends.GetUsersCallback() {
                            @Override
                            public void onUsersLoaded(final ArrayList<UserProfile> profiles) {
                                // Skips the update once the fragment is detached, because the
                                // callback may arrive late.
                                if(getActivity()==null) return;
                                getActivity().runOnUiThread(new Runnable() {
                                    public void run() {
                                        // If no profile comes back, the video is still prepended,
                                        // just without owner name and photo.
                                        if (profiles.size() > 0) {
                                            video.ownerName = profiles.get(0).fullName;
                                            video.ownerPhoto = profiles.get(0).photo;
                                        }
                                        addedVideosFragment.prepend(video);
                                        uploadedVideosFragment.prepend(video);
                                    }
                                });

                            }
                        });
                    }
                }
            }
        }
    };


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only successful capture or pick results are handled here; the chosen URI goes to
        // SendActivity with owner_id set, so the upload targets the displayed owner.
        if((requestCode==VIDEO_EXISTING_RESULT || requestCode==VIDEO_NEW_RESULT) && resultCode==Activity.RESULT_OK){
            Intent intent = new Intent(getActivity(), SendActivity.class);
            intent.putExtra(Intent.EXTRA_STREAM, data.getData());
            intent.setType("video/mp4");
            intent.putExtra("owner_id", uid);
            startActivity(intent);
        }else
            super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mTimerHandler.removeCallbacksAndMessages(null);
        // Any exception from unregistering is swallowed, for example when the receiver is no
        // longer registered.
        try{
            VKApplication.context.unregisterReceiver(receiver);
        }catch(Exception x){}
    }

    @Override
    public boolean onBackPressed() {
        // Back handling is left to the search fragment, whose return value tells whether the press
        // was consumed.
        return searchFragment.onBackPressed();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        searchView.onCreateOptionsMenu(menu);
        // Adding is offered only to admins and never in select mode.
        if (isAdmin && !getArguments().getBoolean("select")) {
            MenuItem addMenuItem = menu.add(0, R.id.create, 0, R.string.add);
            addMenuItem.setIcon(R.drawable.ic_ab_add);
            addMenuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
            if(mFabHelper != null){
                // When the FAB helper is present it is attached to the fragment view and handed
                // the menu item, and addItem stays unset.
                mFabHelper.attach(view);
                mFabHelper.setData(addMenuItem, this);
            }else
                addItem = addMenuItem;
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Every item is reported as handled; only the create id opens the chooser.
        if (item.getItemId() == R.id.create) {
            showAddVideoBox();
        }
        return true;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // The pager view and the search container are stacked in one FrameLayout; the search
        // view's state listener swaps their visibility.
        View view = super.onCreateView(inflater, container, savedInstanceState);
        FrameLayout wrap = new FrameLayout(getActivity());
        wrap.addView(view);
        FrameLayout fl=new FrameLayout(getActivity());
        fl.setId(R.id.id);
        wrap.addView(fl);
        fl.setVisibility(View.GONE);
        searchWrap = fl;
        contentWrap = view;

        // The tab bar stays hidden until the added list has loaded, after which updateTabs
        // decides.
        if (!addedVideosFragment.loaded) tabbar.setVisibility(View.GONE);
        return wrap;
    }

    @Override
    protected void onPageSelected(int position) {
        // Drawer swipes are allowed only on the first page; on the other pages the pager is
        // ignored by the menu, so horizontal swipes change tabs.
        if (position == 0) sm.removeIgnoredView(pager);
        else sm.addIgnoredView(pager);
        if(mFabHelper != null && mFabHelper.isAttached()){
            ((BaseListFragment) getFragment(position)).addOnScrollListener(mFabHelper.attachToScroll());
        }
    }

    @Override
    public void onTabsInfoLoaded(boolean show_user, boolean videoAlbumsAllowedByDefault, boolean show_added) {
        showUserVideos = show_user;
        // Albums appear if the server allows them by default, on the user's own page, or for group
        // admins of level 1 or higher.
        showAlbums = videoAlbumsAllowedByDefault || uid==Global.uid || (uid<0 && Groups.getAdminLevel(-uid)>=1);
        showUploaded = show_added;
        updateTabs();
    }

    /**
     * Saves a link as a video: doInBackground registers it, onPostExecute starts the embed
     * polling, and onError shows a toast; the progress dialog runs through all three.
     */
    class AddVideoByLinkTask extends AsyncTask<Void, Void, VideoSave.Result> {

        private final String mLink;
        private final ProgressDialog mProgressDialog;

        public AddVideoByLinkTask(String link) {
            mLink = link;
            // The dialog is bound to the activity present when the task is created.
            mProgressDialog = new ProgressDialog(getActivity());
            mProgressDialog.setMessage(getString(R.string.loading));
        }

        /**
         * Requests the video every 1000 ms while urlExternal is empty; once it is set, the video
         * is prepended to the added and uploaded lists and the dialog closes.
         */
        private void syncVideoEmbedWithServer(final int id, final String accessKey) {
            new VideoGetById(TabbedVideoListFragment.this.uid, id, accessKey).setCallback(new SimpleCallback<VideoFile>(getActivity()) {
                @Override
                public void fail(APIRequest.ErrorResponse error) {
                    super.fail(error);
                    mProgressDialog.cancel();
                }

                @Override
                public void success(VideoFile result) {
                    if (TextUtils.isEmpty(result.urlExternal)) {
                        // Embed not ready on the server yet; poll again in a second
                        if (getActivity() != null) {
                            mTimerHandler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    syncVideoEmbedWithServer(id, accessKey);
                                }
                            }, 1000);
                        }
                    } else {
                        SharedPreferences prefs = VKApplication.context.getSharedPreferences((String) null, Context.MODE_PRIVATE);
                        // The owner name comes from the stored "username" preference and falls
                        // back to "DELETED" when it is absent.
                        result.ownerName = prefs.getString("username", "DELETED");
                        addedVideosFragment.prepend(result);
                        uploadedVideosFragment.prepend(result);
                        mProgressDialog.cancel();
                    }
                }
            }).exec(getActivity());
        }

        @Override
        protected VideoSave.Result doInBackground(Void... args) throws Exception {
            VideoSave.Result result = new VideoSave(uid, 0, null, null, false, mLink).execSyncWithResult();
            // The save result's upload URL is fetched directly, and its JSON body tells whether
            // the link was accepted.
            JSONObject response = new JSONObject(new String(Global.getURL(result.uploadUrl)));
            // optInt defaults to 0, so a missing "response" field counts as failure, the same as
            // any value other than 1.
            if (response.optInt("response", 0) != 1) {
                // Error code 7 becomes a MalformedURLException, which onError shows as a
                // wrong-link message rather than a generic error.
                if (response.optInt("error_code", 0) == 7) {
                    throw new MalformedURLException(response.optString("error_message"));
                }
                throw new Exception(response.optString("error_message"));
            }
            return result;
        }

        @Override
        protected void onPreExecute() {
            mProgressDialog.show();
        }

        @Override
        protected void onPostExecute(VideoSave.Result result) {
            // Polling begins only after a successful save, using the returned id and access key.
            syncVideoEmbedWithServer(result.id, result.accessKey);
        }

        @Override
        protected void onError(Throwable ex) {
            // The toast is skipped when the fragment is detached, but the dialog is still
            // cancelled.
            if (getActivity() != null) {
                Activity activity = TabbedVideoListFragment.this.getActivity();
                Toast.makeText(activity, ex instanceof MalformedURLException ?
                        R.string.video_wrong_link : R.string.error, Toast.LENGTH_SHORT).show();
            }
            mProgressDialog.cancel();
        }
    }

}
