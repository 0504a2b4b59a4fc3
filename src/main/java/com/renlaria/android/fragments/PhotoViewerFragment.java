/*
 * Shows a full-screen, swipeable viewer for a list of photos, or for one image document downloaded
 * from a URL, with a fading action bar, a bottom bar of like/comment/tag counts and an options
 * menu of photo actions. onAttach reads the arguments into the photo list, builds the whole view
 * tree by hand and registers this fragment for PhotoView's page, dismiss and zoom callbacks;
 * onCreateView only returns that tree. onPositionChanged is the hub for swipes: it sets curPhoto,
 * rebuilds the menu and counter, fetches the page's counts through loadPhotoInfo and pages in more
 * photos through loadMore near the end. PhotoAdapter gives PhotoView one loader per page, backed
 * by ImageCache for photos and by DocPhotoLoader in document mode. The static sharedList and
 * sharedThumb carry data in from the opening screen and are read in onAttach.
 */
package com.renlaria.android.fragments;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.DownloadManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.text.ClipboardManager;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.renlaria.android.ActivityUtils;
import com.renlaria.android.AppStateTracker;
import com.renlaria.android.Auth;
import com.renlaria.android.FragmentWrapperActivity;
import com.renlaria.android.GeoAttachment;
import com.renlaria.android.Global;
import com.renlaria.android.ImageCache;
import com.renlaria.android.Log;
import com.renlaria.android.Navigate;
import com.renlaria.android.NetworkStateReceiver;
import com.renlaria.android.NewsEntry;
import com.renlaria.android.Photo;
import com.renlaria.android.PhotoAttachment;
import com.renlaria.android.PhotoTag;
import com.renlaria.android.PhotoViewerActivity;
import com.renlaria.android.R;
import com.renlaria.android.ReportContentActivity;
import com.renlaria.android.RepostActivity;
import com.renlaria.android.UserProfile;
import com.renlaria.android.VKAlertDialog;
import com.renlaria.android.VKApplication;
import com.renlaria.android.ViewUtils;
import com.renlaria.android.api.APIRequest;
import com.renlaria.android.api.Callback;
import com.renlaria.android.api.PhotoAlbum;
import com.renlaria.android.api.ResultlessCallback;
import com.renlaria.android.api.SimpleCallback;
import com.renlaria.android.api.fave.FaveGetPhotos;
import com.renlaria.android.api.photos.GetFullPhotoList;
import com.renlaria.android.api.photos.PhotosCopy;
import com.renlaria.android.api.photos.PhotosDelete;
import com.renlaria.android.api.photos.PhotosEdit;
import com.renlaria.android.api.photos.PhotosGet;
import com.renlaria.android.api.photos.PhotosGetAll;
import com.renlaria.android.api.photos.PhotosGetInfo;
import com.renlaria.android.api.photos.PhotosGetTags;
import com.renlaria.android.api.photos.PhotosGetUserPhotos;
import com.renlaria.android.api.photos.PhotosMakeCover;
import com.renlaria.android.api.photos.PhotosMove;
import com.renlaria.android.api.wall.WallLike;
import com.renlaria.android.cache.NewsfeedCache;
import com.renlaria.android.data.Friends;
import com.renlaria.android.data.Groups;
import com.renlaria.android.data.VKList;
import com.renlaria.android.ui.ActionBarHacks;
import com.renlaria.android.ui.PhotoView;
import com.renlaria.android.ui.SimpleInsetDrawable;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

/**
 * Registered with its own PhotoView as the navigation, dismiss and zoom listener, so swipes,
 * swipe-to-close and zoom changes all come back through the overrides below.
 */
public class PhotoViewerFragment extends VKFragment implements PhotoView.DismissListener, PhotoView.NavigationListener, PhotoView.ZoomListener{

    /**
     * Both actions are broadcast with the permission string used throughout this class:
     * ACTION_UPDATE_PHOTO after a description edit or a settled like, with "aid" and "photo"
     * extras, and ACTION_UPDATE_ALBUM_COVER after makeCover, with "aid" and "new_cover_url".
     */
    public static final String ACTION_UPDATE_PHOTO="com.renlaria.android.UPDATE_PHOTO";
    public static final String ACTION_UPDATE_ALBUM_COVER="com.renlaria.android.UPDATE_ALBUM_COVER";
    /**
     * Read only when the arguments contain "shared_list"; its elements are appended into this
     * fragment's own photos list, so later changes to the static list's order or size do not move
     * the viewer's pages.
     */
    public static ArrayList<Photo> sharedList;
    /**
     * Shown as the placeholder while the first full image loads, and returned by getThumb until
     * loaded is true; each path that has its real list ready sets it back to null.
     */
    public static Bitmap sharedThumb = null;
    private PhotoView photoView;
    private View buttonBar, statusBarBG, statusBarLightBG, navBarBG, navBarLightBG;
    private Photo curPhoto;
    private String title;
    /**
     * dataLoading keeps loadMore to one page request at a time; loaded switches getThumb from
     * sharedThumb to cache lookups once photos holds the list to display.
     */
    private boolean dataLoading = false, loaded = false;
    /**
     * aoid and aid come from the "oid" and "aid" arguments and allUid from "all_uid" (or from aoid
     * when aid is 0); loadMore picks its request from these. total is the expected full count,
     * used in the counter and to decide whether more pages remain.
     */
    private int aoid, aid, allUid, total;
    /**
     * Only top and bottom are used; setPaddings stores them and updatePaddings applies them on the
     * next pre-draw.
     */
    private Rect paddings = new Rect();
    private ArrayList<Photo> photos = new ArrayList<Photo>();
    private FrameLayout contentView;
    /**
     * A non-null docUrl switches the fragment into single-document mode: the adapter reports one
     * page served by DocPhotoLoader, onPositionChanged returns at once, and Save moves the
     * downloaded temp file instead of queueing a download.
     */
    private String docTitle, docUrl;
    /**
     * Computed once in onAttach from the starting photo: true when the current user owns it, or
     * when the owner id is negative and the user either uploaded it or Groups.isGroupAdmin holds
     * for -ownerID. The menu shows Edit and Delete only when it is true.
     */
    private boolean isAdmin;
    /**
     * A memory class under 20 MB makes every photo load use only the 'x' size and lowers
     * DocPhotoLoader's decode limit from 1024 to 512 pixels.
     */
    boolean useSmall = ((ActivityManager) VKApplication.context.getSystemService(Context.ACTIVITY_SERVICE)).getMemoryClass() < 20;
    /**
     * True only with a memory class of 100 MB or more plus either density above 2 or a large or
     * xlarge screen; then full images prefer 'z'. Example: class 128 at density 3 gives true,
     * class 128 at density 2 on a normal-size screen gives false.
     */
    boolean useBig = ((ActivityManager) VKApplication.context.getSystemService(Context.ACTIVITY_SERVICE)).getMemoryClass() >= 100 && (Global.displayDensity > 2 || (VKApplication.context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_LARGE || (VKApplication.context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_XLARGE);
    /**
     * Holds the pending PhotosGetInfo request; loadPhotoInfo cancels it before starting another,
     * and both callbacks clear it, so at most one runs at a time.
     */
    private APIRequest photoInfoReq;
    /**
     * True while a WallLike request is in flight; taps during that time only change the photo's
     * local state, and the success handler sends a follow-up if the final state differs from what
     * was sent.
     */
    private boolean liking;
    private int maxLikeVisible, maxLikePhotos;
    /**
     * All setup happens here, not in onCreateView, because it needs the arguments and the
     * activity: it chooses the photo source, computes isAdmin, builds the views, sets the first
     * page and wires the buttons. Setting the padding later depends on contentView existing, which
     * it does from here on.
     */
    @Override
    public void onAttach(Activity act) {
        super.onAttach(act);
        // Before Ice Cream Sandwich the window is made fullscreen outright; on later versions
        // showControls dims the system bars with SYSTEM_UI_FLAG_LOW_PROFILE instead.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH)
            act.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // Keeping title non-null makes onPositionChanged put the "n of m" counter in the subtitle
        // rather than replacing the title.
        if (getArguments().containsKey("title")) {
            title = getArguments().getCharSequence("title").toString();
            setTitle(title);
        }
        if (getArguments().containsKey("all_uid")) {
            allUid = getArguments().getInt("all_uid");
            total = getArguments().getInt("total");
        }
        // When both "all_uid" and "aid" are present, this block runs second, so its "total" wins;
        // aid 0 sets allUid to the owner so loadMore pages with PhotosGetAll.
        if (getArguments().containsKey("aid")) {
            aid = getArguments().getInt("aid");
            aoid = getArguments().getInt("oid");
            total = getArguments().getInt("total");
            if (aid == 0)
                allUid = aoid;
        }
        // The source is chosen in this order: a plain "list" without "feed_entry", then the static
        // sharedList, then a document URL, and otherwise a feed entry whose list is shown first
        // and replaced by the full set later. The "position" argument indexes the chosen list, so
        // a position beyond its size throws IndexOutOfBoundsException.
        if (getArguments().containsKey("list") && !getArguments().containsKey("feed_entry")) {
            photos = getArguments().getParcelableArrayList("list");
            curPhoto = photos.get(getArguments().getInt("position", 0));
            loaded = true;
        }
        else if(getArguments().containsKey("shared_list")) {
            if(photos == null)
                photos = new ArrayList<Photo>();
            photos.addAll(sharedList);
            curPhoto = photos.get(getArguments().getInt("position", 0));
            loaded = true;
        }
        else if(getArguments().containsKey("doc_url")) {
            docUrl = getArguments().getString("doc_url");
            docTitle = getArguments().getString("doc_title");
            setTitle(docTitle);
            // A fresh Photo gives curPhoto a non-null object for the isAdmin, menu and button-bar
            // checks below; this mode never fills photos, so the adapter's count comes from docUrl
            // instead.
            curPhoto = new Photo();
            loaded = true;
        }
        else {
            photos = getArguments().getParcelableArrayList("list");
            curPhoto = photos.get(getArguments().getInt("position", 0));
            NewsEntry e = getArguments().getParcelable("feed_entry");
            new GetFullPhotoList(e).setCallback(new SimpleCallback<VKList<Photo>>() {
                // Merges the fetched set with what is already shown: fetched photos matching a
                // shown one by id and ownerID are dropped, and the shown list is put in front.
                // Example: shown [A,B], fetched [A,B,C,D] becomes [C,D], then [A,B,C,D], so the
                // current position still points at the same photo.
                @Override
                public void success(VKList<Photo> photos) {
                    ArrayList<Photo> oldPhotos = PhotoViewerFragment.this.photos;
                    for (Photo op : oldPhotos) {
                        for (Photo p : photos) {
                            // Leaving the inner loop right after remove means the loop never goes
                            // on over a list it just changed, and each shown photo removes at most
                            // one duplicate.
                            if (p.id == op.id && p.ownerID == op.ownerID) {
                                photos.remove(p);
                                break;
                            }
                        }
                    }
                    photos.addAll(0, oldPhotos);
                    int pos = getArguments().getInt("position", 0);
                    // After the list is swapped, onPositionChanged sets curPhoto and the counter
                    // from the merged list, and loadUsers fills authors for the photos just added.
                    sharedThumb = null;
                    PhotoViewerFragment.this.photos = photos;
                    onPositionChanged(pos);
                    showControls(true, true);
                    loadUsers();
                    loaded = true;
                    photoView.setEnabled(true);
                }

                // A detached fragment has no activity to close, so the error is dropped; otherwise
                // the base class reports it and the viewer activity is force-finished because
                // there is no full list to page.
                @Override
                public void fail(APIRequest.ErrorResponse err) {
                    if (getActivity() == null)
                        return;
                    super.fail(err);
                    ((PhotoViewerActivity) getActivity()).forceFinish();
                }
            }).exec(act);
        }
        isAdmin=(curPhoto.ownerID==Global.uid || (curPhoto.ownerID<0 && (curPhoto.userID==Global.uid || Groups.isGroupAdmin(-curPhoto.ownerID))));

        // Child order sets the stacking: the photo at the back, then its overlay and the bottom
        // bar; the four bar backgrounds added further down sit above all three.
        buttonBar = View.inflate(act, R.layout.photo_viewer_bottom, null);
        contentView = new FrameLayout(act);
        photoView = new PhotoView(act);
        contentView.addView(photoView);
        contentView.addView(photoView.getOverlayView(), new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        contentView.addView(buttonBar, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
        photoView.setNavigationListener(this);
        photoView.setDismissListener(this);
        photoView.setZoomListener(this);
        // The second argument is true when the full image for the start page is not cached yet,
        // using the same size rule as isCached: 'x' on low-memory devices, otherwise 'y' falling
        // back to 'x'.
        if (photos.size() > 0) {
            Photo photo = photos.get(getArguments().getInt("position", 0));
            photoView.setThumb(sharedThumb, !ImageCache.isInCache(useSmall ? photo.getImage('x').url : photo.getImage('y', 'x').url));
        }
        else
            photoView.setThumb(sharedThumb, true);
        // When the opening screen recorded where the thumbnail sat, the default activity
        // transition is turned off so PhotoView's zoom-in from those bounds is the only animation.
        if (curPhoto != null && curPhoto.viewBounds != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            getActivity().overridePendingTransition(0, 0);
            photoView.animateIn(curPhoto.viewBounds, curPhoto.viewClipTop);
        }
        photoView.setAdapter(new PhotoAdapter());
        // Dark gradients sit behind the status and navigation bars while controls are shown; the
        // light gradient copies start GONE and take over when controls hide. All four start at
        // height 0 until updatePaddings sizes them.
        statusBarBG = new View(getActivity());
        contentView.addView(statusBarBG, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, 0, Gravity.TOP));
        navBarBG = new View(getActivity());
        contentView.addView(navBarBG, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, 0, Gravity.BOTTOM));
        statusBarLightBG = new View(getActivity());
        statusBarLightBG.setBackgroundResource(R.drawable.bg_actionbar_gradient);
        statusBarLightBG.setVisibility(View.GONE);
        contentView.addView(statusBarLightBG, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, 0, Gravity.TOP));
        navBarLightBG = new View(getActivity());
        navBarLightBG.setBackgroundResource(R.drawable.bg_toolbar_gradient);
        navBarLightBG.setVisibility(View.GONE);
        contentView.addView(navBarLightBG, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, 0, Gravity.BOTTOM));
        // The condition reads as: a "list" or "shared_list" is present and there is no
        // "feed_entry". Then content is ready: the page and counter are set and controls fade in
        // after 200 ms. With a feed entry, controls stay hidden and paging is disabled until the
        // full list arrives; document mode repeats the first path, but onPositionChanged returns
        // early there.
        if (!(!getArguments().containsKey("list") && !getArguments().containsKey("shared_list")) && !getArguments().containsKey("feed_entry")) {
            photoView.setPosition(getArguments().getInt("position", 0));
            onPositionChanged(getArguments().getInt("position", 0));
            sharedThumb = null;
            showControls(false, false);
            photoView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    showControls(true, true);
                }
            }, 200);
        } else if (docUrl == null) {
            showControls(false, false);
            photoView.setEnabled(false);
            photoView.setPosition(getArguments().getInt("position", 0));
        } else {
            photoView.setPosition(getArguments().getInt("position", 0));
            onPositionChanged(getArguments().getInt("position", 0));
            sharedThumb = null;
            showControls(false, false);
            photoView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    showControls(true, true);
                }
            }, 200);
        }
        // Fills missing authors for whatever list is present now; in feed-entry mode success calls
        // it again for the merged list.
        loadUsers();
        // Wraps the current photo in a NewsEntry of type 1, copying its text, date, counts,
        // author, location and like/comment flags, so PostViewFragment can show it as a post with
        // its comments.
        buttonBar.findViewById(R.id.photo_viewer_comments).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A photo whose albumID is Integer.MIN_VALUE turns the comments, likes and tags
                // buttons into no-ops.
                if (curPhoto.albumID == Integer.MIN_VALUE) return;
                NewsEntry e = new NewsEntry();
                e.type = 1;
                e.postID = curPhoto.id;
                e.ownerID = curPhoto.ownerID;
                e.userID = curPhoto.userID;
                e.attachments.add(new PhotoAttachment(curPhoto));
                e.text = curPhoto.descr;
                e.time = curPhoto.date;
                e.numLikes = curPhoto.nLikes;
                e.numComments = curPhoto.nComments;
                if (curPhoto.user != null) {
                    e.userName = curPhoto.user.fullName;
                    e.userPhotoURL = curPhoto.user.photo;
                }
                // A location attachment is added only when neither coordinate equals -9000.
                if (curPhoto.lat != -9000 && curPhoto.lon != -9000) {
                    GeoAttachment geo = new GeoAttachment(curPhoto.lat, curPhoto.lon, "", null, -9000, null, 0);
                    e.attachments.add(geo);
                }
                e.flag(NewsEntry.FLAG_LIKED, curPhoto.isLiked);
                e.flag(NewsEntry.FLAG_CAN_COMMENT, curPhoto.canComment);
                Bundle args = new Bundle();
                args.putParcelable("entry", e);
                args.putBoolean("photo_viewer", true);
                Navigate.to("PostViewFragment", args, getActivity());
            }
        });
        buttonBar.findViewById(R.id.photo_viewer_likes).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (curPhoto.albumID == Integer.MIN_VALUE) return;
                if (!curPhoto.isLiked) {
                    like(curPhoto, true);
                } else {
                    like(curPhoto, false);
                }
            }
        });
        buttonBar.findViewById(R.id.photo_viewer_tags).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (curPhoto.albumID == Integer.MIN_VALUE) return;
                showTags();
            }
        });
        // A photo with id 0 gets no bottom bar, and showControls also leaves the bars alone for
        // such a photo.
        if (curPhoto.id == 0) {
            buttonBar.setVisibility(View.GONE);
        }
        contentView.setFocusable(true);
        contentView.setFocusableInTouchMode(true);
        contentView.requestFocus();
        // Tapping the photo flips the controls, using the bottom bar's current visibility as the
        // state to flip.
        photoView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (getActivity() == null) return;
                showControls(buttonBar.getVisibility() != View.VISIBLE, true);
            }
        });
        // The background defaults to opaque white (0xffffffff) when the caller passes no
        // "bg_color".
        photoView.setBgColor(getArguments().getInt("bg_color", 0xffffffff));
        setHasOptionsMenu(true);
    }

    /**
     * Rebuilt on every invalidateOptionsMenu, which onPositionChanged and DocPhotoLoader both
     * call, so visibility always follows the current photo. Account actions also require
     * Global.uid > 0; Edit needs isAdmin plus albumID above 0, -7 or -15.
     */
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.photo_viewer, menu);
        menu.findItem(R.id.edit).setVisible(curPhoto != null && Global.uid > 0 && (isAdmin && (curPhoto.albumID > 0 || curPhoto.albumID == -7 || curPhoto.albumID == -15)));
        menu.findItem(R.id.delete).setVisible(curPhoto != null && Global.uid > 0 && isAdmin);
        menu.findItem(R.id.save_to_album).setVisible(curPhoto != null && curPhoto.ownerID != Global.uid && curPhoto.id != 0 && Global.uid > 0);
        menu.findItem(R.id.copy_link).setVisible(curPhoto.id != 0);
        menu.findItem(R.id.send_to_friend).setVisible(curPhoto.id != 0 && Global.uid > 0);
        menu.findItem(R.id.go_to_album).setVisible(curPhoto.albumID > 0 || curPhoto.albumID == -6 || curPhoto.albumID == -7 || curPhoto.albumID == -15);
        menu.findItem(R.id.report).setVisible(curPhoto.ownerID != Global.uid && curPhoto.id != 0 && Global.uid > 0);
        // In document mode Save stays disabled until DocPhotoLoader sets photoLoaded and
        // invalidates the menu.
        if (docUrl != null)
            menu.findItem(R.id.save).setEnabled(photoLoaded);
    }

    /**
     * Each item is checked in its own if, and the method reports every selection as handled.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.edit) {
            // Album -7 opens the description editor directly; other albums get the three-option
            // edit dialog.
            if (curPhoto.albumID == -7) {
                editDescription();
            } else {
                showEditDialog();
            }
        }
        if (item.getItemId() == R.id.save) {
            savePhoto();
        }
        if (item.getItemId() == R.id.delete) {
            new VKAlertDialog.Builder(getActivity()).setTitle(R.string.confirm).setMessage(R.string.delete_photo_confirm).setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    deletePhoto();
                }
            }).setNegativeButton(R.string.no, null).show();
        }
        if (item.getItemId() == R.id.copy_link) {
            // The link ends in "photo" plus owner, underscore and id; owner -5 with id 42 ends in
            // "photo-5_42".
            String ln = "http://vk.com/photo" + curPhoto.ownerID + "_" + curPhoto.id;
            ClipboardManager cm = (ClipboardManager) getActivity().getSystemService(Context.CLIPBOARD_SERVICE);
            cm.setText(ln);
            Toast.makeText(getActivity(), R.string.link_copied, Toast.LENGTH_SHORT).show();
        }
        if (item.getItemId() == R.id.send_to_friend) {
            // A NewsEntry of type 1 holding only this photo is passed to RepostActivity with "msg"
            // true to send it in a message.
            NewsEntry e = new NewsEntry();
            e.attachments = new ArrayList<>();
            e.attachments.add(new PhotoAttachment(curPhoto));
            e.type = 1;
            Intent intent = new Intent(getActivity(), RepostActivity.class);
            intent.putExtra("post", e);
            intent.putExtra("msg", true);
            startActivity(intent);
        }
        if (item.getItemId() == R.id.save_to_album) {
            // The access key is sent with the copy request; wrapProgress shows a progress dialog
            // while it runs and the toast confirms success.
            new PhotosCopy(curPhoto.ownerID, curPhoto.id, curPhoto.accessKey).setCallback(new SimpleCallback<Integer>(getActivity()) {
                @Override
                public void success(Integer id) {
                    Toast.makeText(getActivity(), R.string.saved_to_album, Toast.LENGTH_SHORT).show();
                }
            }).wrapProgress(getActivity()).exec(contentView);
        }
        if (item.getItemId() == R.id.go_to_album) {
            // If the viewer was opened from this same album and owner, finishing returns to it
            // instead of stacking a second album screen; otherwise a view intent with an album
            // deep link built from owner and album id opens it.
            if (getArguments().getInt("from_album", 0) == curPhoto.albumID && getArguments().getInt("from_album_oid", 0) == curPhoto.ownerID) {
                getActivity().finish();
            } else {
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("vkontakte://vk.com/album" + curPhoto.ownerID + "_" + curPhoto.albumID)));
            }
        }
        if (item.getItemId() == R.id.report) {
            Intent intent = new Intent(getActivity(), ReportContentActivity.class);
            intent.putExtra("itemID", curPhoto.id);
            intent.putExtra("ownerID", curPhoto.ownerID);
            intent.putExtra("type", "photo");
            startActivity(intent);
        }
        return true;
    }

    /**
     * The dialog's item index maps in order to description, move and cover, so reordering the
     * strings requires matching the switch.
     */
    private void showEditDialog() {
        new VKAlertDialog.Builder(getActivity()).setTitle(R.string.edit_photo).setItems(new String[]{getString(R.string.edit_photo_description), getString(R.string.move_to_album), getString(R.string.make_cover)}, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                switch (which) {
                    case 0:
                        editDescription();
                        break;
                    case 1:
                        movePhoto();
                        break;
                    case 2:
                        makeCover();
                        break;
                }
            }
        }).show();
    }

    /**
     * Values are stored before updatePaddings runs, so the pre-draw listener reads the latest
     * insets; if this runs before onAttach builds contentView, the stored values are applied by
     * onCreateView's updatePaddings(0).
     */
    public void setPaddings(final int top, final int bottom, final int actionBarHeight) {
        paddings.top = top;
        paddings.bottom = bottom;
        updatePaddings(actionBarHeight);
    }

    /**
     * The work waits for a pre-draw so layout params and the action bar height exist; each call
     * adds one listener that removes itself, so the body runs once per call.
     */
    private void updatePaddings(final int actionBarHeight) {
        if (contentView != null) {
            contentView.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
                @Override
                public boolean onPreDraw() {
                    contentView.getViewTreeObserver().removeOnPreDrawListener(this);
                    // The photo and its overlay are padded by both insets so the image sits
                    // between the system bars, and the bottom bar is lifted by the bottom inset.
                    photoView.setPadding(0, paddings.top, 0, paddings.bottom);
                    FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) buttonBar.getLayoutParams();
                    lp.bottomMargin = paddings.bottom;
                    buttonBar.setLayoutParams(lp);
                    lp = (FrameLayout.LayoutParams) statusBarBG.getLayoutParams();
                    lp.height = paddings.top;
                    statusBarBG.setLayoutParams(lp);
                    // The light views take the same LayoutParams object as their dark
                    // counterparts, so each pair always has equal height.
                    statusBarLightBG.setLayoutParams(lp);
                    lp = (FrameLayout.LayoutParams) navBarBG.getLayoutParams();
                    lp.height = paddings.bottom;
                    navBarBG.setLayoutParams(lp);
                    navBarLightBG.setLayoutParams(lp);
                    photoView.getOverlayView().setPadding(0, paddings.top, 0, paddings.bottom);
                    // Each gradient gets an inset from a neighbouring size: the action bar's by
                    // minus the top inset, the status bar view's by minus the action bar height
                    // (the measured height when 0 is passed), the bottom panel's by minus the
                    // bottom inset.
                    getActivity().getActionBar().setBackgroundDrawable(new SimpleInsetDrawable(getResources().getDrawable(R.drawable.bg_actionbar_gradient), 0, -paddings.top, 0, 0));
                    statusBarBG.setBackgroundDrawable(new SimpleInsetDrawable(getResources().getDrawable(R.drawable.bg_actionbar_gradient), 0, 0, 0, -(actionBarHeight > 0 ? actionBarHeight : getActivity().getActionBar().getHeight())));
                    buttonBar.findViewById(R.id.photo_viewer_bottom_panel).setBackgroundDrawable(new SimpleInsetDrawable(getResources().getDrawable(R.drawable.bg_toolbar_gradient), 0, 0, 0, -paddings.bottom));
                    navBarBG.setBackgroundDrawable(new SimpleInsetDrawable(getResources().getDrawable(R.drawable.bg_toolbar_gradient), 0, Global.scale(-47), 0, 0));
                    return true;
                }
            });
        }
    }

    /**
     * Opens a four-line editor prefilled with the description and the caret at its end; on Save,
     * PhotosEdit runs and success updates curPhoto locally, refreshes the bottom bar and
     * broadcasts ACTION_UPDATE_PHOTO.
     */
    private void editDescription() {
        final EditText ed = new EditText(getActivity());
        ed.setLines(4);
        ed.setGravity(Gravity.TOP | Gravity.LEFT);
        ed.setText(curPhoto.descr);
        ed.setSelection(ed.getText().length());
        ed.setHint(R.string.photo_descr);
        AlertDialog dlg = new VKAlertDialog.Builder(getActivity()).setTitle(R.string.edit_photo_description).setView(ed).setPositiveButton(R.string.save, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                final String text = ed.getText().toString();
                new PhotosEdit(curPhoto.ownerID, curPhoto.id, text).setCallback(new ResultlessCallback(getActivity()) {
                    @Override
                    public void success() {
                        curPhoto.descr = text;
                        updateBottomBar();
                        Intent intent = new Intent(ACTION_UPDATE_PHOTO);
                        intent.putExtra("aid", curPhoto.albumID);
                        intent.putExtra("photo", curPhoto);
                        getActivity().sendBroadcast(intent, "com.renlaria.android.permission.ACCESS_DATA");
                    }
                }).wrapProgress(getActivity()).exec(getActivity());
            }
        }).setNegativeButton(R.string.cancel, null).create();
        // The soft keyboard is requested once the dialog is on screen, when the EditText can take
        // input.
        dlg.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.showSoftInput(ed, InputMethodManager.SHOW_IMPLICIT);
            }
        });
        dlg.show();
    }

    /**
     * Request code passed to startActivityForResult in movePhoto and matched in onActivityResult.
     */
    private static final int SELECT_ALBUM_RESULT = 1023;

    /**
     * Opens PhotoAlbumsFragment in album-selection mode for the photo's owner, with "only_upload"
     * set; the chosen album comes back through onActivityResult, which performs the move.
     */
    private void movePhoto() {
        Bundle args = new Bundle();
        args.putBoolean("select_album", true);
        args.putString("title", getString(R.string.move_to_album_title));
        args.putInt("uid", curPhoto.ownerID);
        args.putBoolean("only_upload", true);
        Intent intent = new Intent(getActivity(), FragmentWrapperActivity.class);
        intent.putExtra("class", "PhotoAlbumsFragment");
        intent.putExtra("args", args);
        startActivityForResult(intent, SELECT_ALBUM_RESULT);
    }

    /**
     * After the server accepts the new cover, the cover URL is chosen by density: below 1.5 'p',
     * from 1.5 'q', from 2.0 'r', followed by 'x' on a high-speed network at density 2 or more,
     * else 'm', then 'm'. Example: density 2.0 on a fast network asks getImage for r, x, m.
     */
    private void makeCover() {
        new PhotosMakeCover(curPhoto.ownerID, curPhoto.id, curPhoto.albumID).setCallback(new ResultlessCallback(this) {
            @Override
            public void success() {
                char needSize = 'p';
                if (Global.displayDensity >= 1.5)
                    needSize = 'q';
                if (Global.displayDensity >= 2.0) {
                    needSize = 'r';
                }
                String cover = curPhoto.getImage(new char[]{needSize, (Global.displayDensity >= 2.0 && NetworkStateReceiver.isHighSpeed() ? 'x' : 'm'), 'm'}).url;
                Toast.makeText(getActivity(), R.string.album_cover_changed, Toast.LENGTH_SHORT).show();
                Intent intent = new Intent(ACTION_UPDATE_ALBUM_COVER);
                intent.putExtra("aid", curPhoto.albumID);
                intent.putExtra("new_cover_url", cover);
                getActivity().sendBroadcast(intent, "com.renlaria.android.permission.ACCESS_DATA");
            }
        }).wrapProgress(getActivity()).exec(getActivity());
    }

    /**
     * On success, PHOTO_REMOVED goes out with the album and photo id, and the viewer closes since
     * the photo no longer exists.
     */
    private void deletePhoto() {
        new PhotosDelete(curPhoto.ownerID, curPhoto.id).setCallback(new ResultlessCallback(getActivity()) {
            @Override
            public void success() {
                Intent intent = new Intent("com.renlaria.android.PHOTO_REMOVED");
                intent.putExtra("aid", curPhoto.albumID);
                intent.putExtra("pid", curPhoto.id);
                getActivity().sendBroadcast(intent);
                getActivity().finish();
            }
        }).wrapProgress(getActivity()).exec(getActivity());
    }

    /**
     * Document mode moves the downloaded temp file into Downloads, and does nothing if no temp
     * file exists; photo mode queues a DownloadManager request for the largest size it finds.
     */
    private void savePhoto() {
        if (docUrl != null) {
            File file = new File(Environment.getExternalStorageDirectory(), ".vkontakte/temp_doc");
            if (file.exists()) {
                File downloads = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
                // getName keeps only the last part of docTitle, so a title holding directory parts
                // still names a file directly under Downloads.
                File path = new File(downloads, new File(docTitle).getName());
                // If the resolved target falls outside Downloads, saving stops with no message.
                if (!isInsideDir(downloads, path))
                    return;
                file.renameTo(path);
                Toast.makeText(getActivity(), getString(R.string.file_saved, path.getAbsoluteFile()), Toast.LENGTH_SHORT).show();
            }
        } else {
            File dir = new File(Environment.getExternalStorageDirectory(), "VK");
            if (!dir.exists())
                dir.mkdirs();
            String url;
            // Sizes are tried from 'w' down to 'z', 'y', then 'x'; the file is named after the
            // URL's last path segment.
            if (curPhoto.getImage('w') != null)
                url = curPhoto.getImage('w').url;
            else if (curPhoto.getImage('z') != null)
                url = curPhoto.getImage('z').url;
            else if (curPhoto.getImage('y') != null)
                url = curPhoto.getImage('y').url;
            else url = curPhoto.getImage('x').url;
            if (url != null) {
                Uri uri = Uri.parse(url);
                File dest = new File(dir, uri.getLastPathSegment());
                if (!isInsideDir(dir, dest))
                    return;
                DownloadManager.Request req = new DownloadManager.Request(uri);
                req.setDestinationUri(Uri.fromFile(dest));
                // Completion notifications and media scanning are only available from Ice Cream
                // Sandwich on.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
                    req.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
                    req.allowScanningByMediaScanner();
                }
                DownloadManager mgr = (DownloadManager) getActivity().getSystemService(Context.DOWNLOAD_SERVICE);
                mgr.enqueue(req);
            }
        }
    }

    /**
     * Compares canonical paths, which resolve ".." segments and symbolic links, and appends a
     * separator so a sibling with the same prefix fails: dir /sdcard/Download and file
     * /sdcard/Downloads2/a gives false. The directory itself also gives false, and any IOException
     * returns false.
     */
    private static boolean isInsideDir(File dir, File file) {
        try {
            String base = dir.getCanonicalPath() + File.separator;
            return file.getCanonicalPath().startsWith(base);
        } catch (IOException e) {
            return false;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        AppStateTracker.onActivityResumed(getActivity());
    }

    /**
     * Three cases: the count says tags exist but none are loaded, so PhotosGetTags fetches them
     * and then shows them; tags are already loaded, so they show at once; or there are none, so a
     * toast says so.
     */
    private void showTags() {
        if (curPhoto.nTags > 0 && curPhoto.tags.size() == 0) {
            new PhotosGetTags(curPhoto.ownerID, curPhoto.id, curPhoto.accessKey).setCallback(new SimpleCallback<ArrayList<PhotoTag>>(this) {
                @Override
                public void success(ArrayList<PhotoTag> res) {
                    curPhoto.tags = res;
                    doShowTags();
                }
            }).wrapProgress(getActivity()).exec(getActivity());
        } else if (curPhoto.tags.size() > 0) {
            doShowTags();
        } else {
            Toast.makeText(getActivity(), R.string.photo_no_tags, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Dialog rows follow the order of curPhoto.tags, so the tapped index reads the same tag back.
     */
    private void doShowTags() {
        String[] items = new String[curPhoto.tags.size()];
        for (int i = 0; i < curPhoto.tags.size(); i++) {
            items[i] = curPhoto.tags.get(i).userName;
        }
        new VKAlertDialog.Builder(getActivity()).setTitle(R.string.tags).setItems(items, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                PhotoTag tag = curPhoto.tags.get(which);
                // Only tags with a positive user id open a profile; other taps just close the
                // dialog.
                if (tag.userID > 0) {
                    Bundle args = new Bundle();
                    args.putInt("id", tag.userID);
                    Navigate.to("ProfileFragment", args, getActivity());
                }
            }
        }).show();
    }

    /**
     * Returns the tree built in onAttach; updatePaddings(0) applies any insets stored earlier and,
     * given 0, falls back to the action bar's measured height.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        updatePaddings(0);
        return contentView;
    }

    @Override
    public void onConfigurationChanged(Configuration cfg) {
        super.onConfigurationChanged(cfg);
    }

    /**
     * Gathers each distinct userID of photos without a profile and asks Friends.getUsers for them;
     * the callback matches profiles by uid, and a photo whose user is missing from the result
     * keeps a null user.
     */
    private void loadUsers() {
        ArrayList<Integer> ids = new ArrayList<Integer>();
        for (Photo p : photos) {
            if (p.user == null && !ids.contains(p.userID))
                ids.add(p.userID);
        }
        Log.i("vk", "LOAD USERS");
        Friends.getUsers(ids, new Friends.GetUsersCallback() {
            @Override
            public void onUsersLoaded(final ArrayList<UserProfile> users) {
                HashMap<Integer, UserProfile> h = new HashMap<Integer, UserProfile>();
                for (UserProfile p : users) {
                    h.put(p.uid, p);
                }
                // The loop reads the photos field when the callback runs, so a list swapped or
                // extended in the meantime is filled too.
                for (Photo p : photos) {
                    if (p.user == null)
                        p.user = h.get(p.userID);
                }
            }
        });
    }

    /**
     * Fetches likes, comments, tags, liked state and comment permission only for a photo that
     * lacks them. The request updates the Photo captured in p, so a late response after a swipe
     * still lands on the right photo.
     */
    private void loadPhotoInfo() {
        if (!curPhoto.infoLoaded) {
            if (photoInfoReq != null)
                photoInfoReq.cancel();
            final Photo p = curPhoto;
            photoInfoReq = new PhotosGetInfo(p.ownerID, p.id, p.accessKey).setCallback(new Callback<PhotosGetInfo.Result>() {
                @Override
                public void success(PhotosGetInfo.Result r) {
                    photoInfoReq = null;
                    p.nLikes = r.likes;
                    p.nComments = r.comments;
                    p.nTags = r.tags;
                    p.isLiked = r.liked;
                    p.canComment = r.canComment;
                    p.infoLoaded = true;
                    updateBottomBar();
                }

                @Override
                public void fail(APIRequest.ErrorResponse error) {
                    // infoLoaded stays false on failure, so the next visit to this page retries.
                    photoInfoReq = null;
                }
            }).exec(getActivity());
        }
    }

    /**
     * Optimistic toggle: state and count change before the request, and only one WallLike runs at
     * a time. Example: tap like (sent true, 5 to 6), then unlike while pending (local false, 5);
     * success sets nLikes from the server, say 6, sees isLiked false differs from true, and posts
     * like(p, false), which drops it to 5 and sends false.
     */
    private void like(final Photo p, final boolean liked) {
        if (!Auth.ensureLoggedIn(getActivity()))
            return;
        p.isLiked = liked;
        if (liked)
            p.nLikes++;
        else
            p.nLikes--;
        // Returning here while a request is pending leaves only the local change, which the
        // pending success handler compares and sends if it differs.
        if (!liking) {
            liking = true;
            new WallLike(liked, p.ownerID, p.id, false, 1, 0, p.accessKey).setCallback(new Callback<WallLike.Result>() {
                @Override
                public void success(WallLike.Result result) {
                    p.nLikes = result.likes;
                    // Posts and the feed cache are updated only for a photo tied to a post.
                    if (p.postID != 0)
                        broadcastUpdate(p);
                    liking = false;
                    // UI work is posted to contentView so it runs on the main thread; the
                    // ACTION_UPDATE_PHOTO broadcast goes out only once server and local state
                    // agree.
                    if (p.isLiked != liked) {
                        contentView.post(new Runnable() {
                            @Override
                            public void run() {
                                like(p, p.isLiked);
                            }
                        });
                    } else {
                        contentView.post(new Runnable() {
                            @Override
                            public void run() {
                                updateBottomBar();
                            }
                        });
                        Intent intent = new Intent(ACTION_UPDATE_PHOTO);
                        intent.putExtra("aid", p.albumID);
                        intent.putExtra("photo", p);
                        getActivity().sendBroadcast(intent, "com.renlaria.android.permission.ACCESS_DATA");
                    }
                }

                @Override
                public void fail(APIRequest.ErrorResponse error) {
                    // Undoes this call's own change, using liked rather than the photo's current
                    // state, then shows an error and refreshes the bar.
                    p.isLiked = !liked;
                    if (liked)
                        p.nLikes--;
                    else
                        p.nLikes++;
                    liking = false;
                    contentView.post(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(getActivity(), R.string.error, Toast.LENGTH_SHORT).show();
                            updateBottomBar();
                        }
                    });
                }
            }).exec();
        }
    }

    /**
     * Tells other screens the post's like count and state changed, then writes the same values
     * into NewsfeedCache for that owner and post.
     */
    private void broadcastUpdate(Photo p) {
        Intent intent = new Intent("com.renlaria.android.POST_UPDATED");
        intent.putExtra("post_id", p.postID);
        intent.putExtra("owner_id", p.ownerID);
        intent.putExtra("likes", p.nLikes);
        intent.putExtra("liked", p.isLiked);
        getActivity().sendBroadcast(intent);
        NewsfeedCache.update(VKApplication.context, p.ownerID, p.postID, p.nLikes, -1, -1, p.isLiked, false);
    }

    /**
     * The action bar's built-in show and hide animations are switched off so ViewUtils drives the
     * fade. When animating, show() runs first and then its container fades; otherwise the bar is
     * shown or hidden directly. Bars and backgrounds change only for a photo with a nonzero id.
     */
    private void showControls(boolean show, boolean anim) {
        if (getActivity() != null) {
            ActionBarHacks.setShowHideAnimationsEnabled(getActivity().getActionBar(), false);
            if (anim) {
                if (show)
                    getActivity().getActionBar().show();
                ViewUtils.setVisibilityAnimated((View) ActionBarHacks.getActionBar(getActivity()).getParent(), show ? View.VISIBLE : View.INVISIBLE);
            } else {
                if (show)
                    getActivity().getActionBar().show();
                else
                    getActivity().getActionBar().hide();
            }
            // The dark bar backgrounds show together with the controls and the light gradients
            // take their place while controls are hidden.
            if (curPhoto.id != 0) {
                if (anim) {
                    ViewUtils.setVisibilityAnimated(buttonBar, show ? View.VISIBLE : View.INVISIBLE);
                    ViewUtils.setVisibilityAnimated(statusBarBG, show ? View.VISIBLE : View.GONE);
                    ViewUtils.setVisibilityAnimated(navBarBG, show ? View.VISIBLE : View.GONE);
                    ViewUtils.setVisibilityAnimated(statusBarLightBG, show ? View.GONE : View.VISIBLE);
                    ViewUtils.setVisibilityAnimated(navBarLightBG, show ? View.GONE : View.VISIBLE);
                } else {
                    buttonBar.setVisibility(show ? View.VISIBLE : View.INVISIBLE);
                    statusBarBG.setVisibility(show ? View.VISIBLE : View.GONE);
                    navBarBG.setVisibility(show ? View.VISIBLE : View.GONE);
                    statusBarLightBG.setVisibility(show ? View.GONE : View.VISIBLE);
                    navBarLightBG.setVisibility(show ? View.GONE : View.VISIBLE);
                }
                // From Ice Cream Sandwich on, hidden controls also dim the system bars with
                // SYSTEM_UI_FLAG_LOW_PROFILE.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
                    photoView.setSystemUiVisibility(show ? 0 : View.SYSTEM_UI_FLAG_LOW_PROFILE);
                }
            }
        }
    }

    /**
     * Runs only for the album picker's OK result; PhotosMove sends the photo to the chosen album,
     * and success closes the viewer.
     */
    @Override
    public void onActivityResult(int reqCode, int resCode, Intent data) {
        if (reqCode == SELECT_ALBUM_RESULT && resCode == Activity.RESULT_OK) {
            final PhotoAlbum album = data.getParcelableExtra("album");
            new PhotosMove(curPhoto.ownerID, curPhoto.id, album.id).setCallback(new ResultlessCallback(this) {
                @Override
                public void success() {
                    // Order matters: PHOTO_REMOVED must carry the old album id, so albumID is
                    // reassigned only after it is sent and before PHOTO_ADDED names the new album.
                    Intent intent = new Intent("com.renlaria.android.PHOTO_REMOVED");
                    intent.putExtra("aid", curPhoto.albumID);
                    intent.putExtra("pid", curPhoto.id);
                    getActivity().sendBroadcast(intent, "com.renlaria.android.permission.ACCESS_DATA");
                    curPhoto.albumID = album.id;
                    intent = new Intent("com.renlaria.android.PHOTO_ADDED");
                    intent.putExtra("aid", curPhoto.albumID);
                    intent.putExtra("photo", curPhoto);
                    getActivity().sendBroadcast(intent, "com.renlaria.android.permission.ACCESS_DATA");
                    getActivity().finish();
                    Toast.makeText(getActivity(), R.string.photo_moved, Toast.LENGTH_SHORT).show();
                }
            }).wrapProgress(getActivity()).exec(getActivity());
        }
    }

    /**
     * Document mode and a detached fragment are ignored. Example counter: pos 4 with total 120
     * shows 5 of 120; with total 0 the list size stands in for it.
     */
    @Override
    public void onPositionChanged(int pos) {
        if (getActivity() == null || docUrl != null) return;
        // Clamps a position past the end to the last index.
        if (pos >= photos.size())
            pos = photos.size() - 1;
        curPhoto = photos.get(pos);
        getActivity().invalidateOptionsMenu();
        if (title != null)
            getActivity().getActionBar().setSubtitle(getString(R.string.player_num, pos + 1, total != 0 ? total : photos.size()));
        else
            setTitle(getString(R.string.player_num, pos + 1, total != 0 ? total : photos.size()));
        if (!curPhoto.infoLoaded) {
            loadPhotoInfo();
        }
        updateBottomBar();
        // Paging starts when a source is set, fewer photos are loaded than total, and the page is
        // within the last two. Example: 100 loaded, total 250, pos 98 gives 98 >= 98, so loadMore
        // runs.
        if ((allUid != 0 || aid != 0) && photos.size() < total && pos >= photos.size() - 2) {
            Log.e("vk", "LOAD MORE!");
            loadMore();
        }
    }

    /**
     * The offset is always the current list size and results are appended; each request's
     * callbacks clear dataLoading. Sources are tried in order: allUid with pages of 100, aid above
     * -9000, aid -9000 and aid -9001, the last three with pages of 500.
     */
    private void loadMore() {
        if (dataLoading) return;
        dataLoading = true;
        if (allUid != 0) {
            new PhotosGetAll(allUid, photos.size(), 100).setCallback(new Callback<VKList<Photo>>() {
                @Override
                public void success(VKList<Photo> list) {
                    photos.addAll(list);
                    loadUsers();
                    dataLoading = false;
                }

                @Override
                public void fail(APIRequest.ErrorResponse error) {
                    dataLoading = false;
                }
            }).exec(getActivity());
        } else if (aid > -9000) {
            new PhotosGet(aoid, aid, photos.size(), 500).setCallback(new Callback<VKList<Photo>>() {
                @Override
                public void success(VKList<Photo> list) {
                    photos.addAll(list);
                    loadUsers();
                    dataLoading = false;
                }

                @Override
                public void fail(APIRequest.ErrorResponse err) {
                    dataLoading = false;
                }
            }).exec(getActivity());
        } else if (aid == -9000) {
            // Re-setting dataLoading here has no effect, since it is already true.
            dataLoading = true;
            new PhotosGetUserPhotos(aoid, photos.size(), 500).setCallback(new Callback<VKList<Photo>>() {
                @Override
                public void success(VKList<Photo> list) {
                    photos.addAll(list);
                    loadUsers();
                    dataLoading = false;
                }

                @Override
                public void fail(APIRequest.ErrorResponse error) {
                    dataLoading = false;
                }
            }).exec(getActivity());
        } else if (aid == -9001) {
            new FaveGetPhotos(photos.size(), 500).setCallback(new Callback<VKList<Photo>>() {
                @Override
                public void success(VKList<Photo> list) {
                    photos.addAll(list);
                    loadUsers();
                    dataLoading = false;
                }

                @Override
                public void fail(APIRequest.ErrorResponse error) {
                    dataLoading = false;
                }
            }).exec(getActivity());
        }
    }

    /**
     * Sets the beam link for the current photo, logging any exception, then shows counts only once
     * infoLoaded is set; otherwise zeros and an empty description keep the previous photo's values
     * off screen.
     */
    private void updateBottomBar() {
        if (curPhoto != null) {
            try {
                ActivityUtils.setBeamLink(getActivity(), "photo" + curPhoto.ownerID + "_" + curPhoto.id);
            } catch (Exception x) {
                x.printStackTrace();
            }
            if (curPhoto.infoLoaded) {
                setBottomBarData(curPhoto.nLikes, curPhoto.nComments, curPhoto.nTags, curPhoto.isLiked, curPhoto.descr);
            } else {
                setBottomBarData(0, 0, 0, false, "");
            }
        }
    }

    /**
     * Without recorded bounds, in a different orientation from the "orientation" argument, or
     * before Ice Cream Sandwich, afterDone runs at once with a fast fade-out transition; otherwise
     * the controls hide and PhotoView animates back into the thumbnail bounds, passing afterDone
     * on.
     */
    public void animateOut(Runnable afterDone) {
        if (curPhoto.viewBounds == null || getResources().getConfiguration().orientation != getArguments().getInt("orientation", Configuration.ORIENTATION_UNDEFINED) || Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            afterDone.run();
            getActivity().overridePendingTransition(0, R.anim.fade_out_fast);
        } else {
            if (buttonBar.getVisibility() != View.GONE)
                showControls(false, false);
            photoView.animateOut(curPhoto.viewBounds, curPhoto.viewClipTop, afterDone);
        }
    }

    /**
     * descrVisible lets onZoomChanged animate only on a real change and is reset by
     * setBottomBarData; dismissed makes onDismiss finish the activity once.
     */
    private boolean descrVisible = true;
    private boolean dismissed = false;

    /**
     * Zero counts show as blank text, so 0 likes shows nothing and 12 shows "12"; the like icon
     * follows liked, and the description passes through unwrapMentions and replaceEmoji.
     */
    private void setBottomBarData(int likes, int comments, int tags, boolean liked, String descr) {
        descrVisible = true;
        buttonBar.findViewById(R.id.photo_viewer_descr).setVisibility(View.VISIBLE);
        ((TextView) buttonBar.findViewById(R.id.photo_viewer_descr)).setText(Global.replaceEmoji(Global.unwrapMentions(descr)));
        ((TextView) buttonBar.findViewById(R.id.photo_viewer_likes_t)).setCompoundDrawablesWithIntrinsicBounds(liked ? R.drawable.ic_photoview_liked : R.drawable.ic_photoview_like, 0, 0, 0);
        ((TextView) buttonBar.findViewById(R.id.photo_viewer_likes_t)).setCompoundDrawablePadding(Global.scale(5));
        ((TextView) buttonBar.findViewById(R.id.photo_viewer_likes_t)).setText(likes > 0 ? likes + "" : "");
        ((TextView) buttonBar.findViewById(R.id.photo_viewer_comments_t)).setText(comments > 0 ? comments + "" : "");
        ((TextView) buttonBar.findViewById(R.id.photo_viewer_tags_t)).setText(tags > 0 ? tags + "" : "");
    }

    /**
     * Repeated dismiss callbacks finish the activity only once.
     */
    @Override
    public void onDismiss() {
        if (!dismissed) {
            dismissed = true;
            getActivity().finish();
        }
    }

    /**
     * The target is a copy of the recorded bounds with only its top edge moved down by
     * viewClipTop, so the stored bounds stay as they were; null tells PhotoView there is no
     * thumbnail to return to.
     */
    @Override
    public void onPrepareDismiss() {
        if (curPhoto.viewBounds != null) {
            Rect r = new Rect(curPhoto.viewBounds);
            r.top += curPhoto.viewClipTop;
            photoView.setThumbBounds(r);
        } else {
            photoView.setThumbBounds(null);
        }
        showControls(false, false);
    }

    /**
     * The description shows only at or below the minimum zoom: factor 1.0 with min 1.0 keeps it,
     * 1.5 hides it.
     */
    @Override
    public void onZoomChanged(float factor, float max, float min) {
        boolean show = factor <= min;
        if (show != descrVisible) {
            descrVisible = show;
            ViewUtils.setVisibilityAnimated(buttonBar.findViewById(R.id.photo_viewer_descr), show ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Reads the fragment's photos, docUrl and size flags directly, so changes to the list show up
     * in getCount without a new adapter.
     */
    private class PhotoAdapter implements PhotoView.PhotoViewerAdapter {

        @Override
        public int getCount() {
            return docUrl != null ? 1 : photos.size();
        }

        @Override
        public boolean isPhotoLoaded(int num) {
            return false;
        }

        /**
         * Each call returns a new loader; the anonymous one gets its photo through init because an
         * anonymous class cannot declare a constructor.
         */
        @Override
        public PhotoView.RunnableFuture<Bitmap> getPhoto(int num) {
            return docUrl != null ? new DocPhotoLoader() : new PhotoView.RunnableFuture<Bitmap>() {
                private Bitmap bmp;
                private ImageCache.ProgressCallback progr;
                private ImageCache.RequestWrapper wrapper = new ImageCache.RequestWrapper();
                private boolean canceled = false;
                private Photo photo;

                public PhotoView.RunnableFuture<Bitmap> init(Photo p) {
                    photo = p;
                    return this;
                }

                // Blocks in ImageCache.get with the wrapper for cancellation and the progress
                // callback, choosing 'x' on low memory, 'z' then 'y' then 'x' when useBig holds,
                // and 'y' then 'x' otherwise.
                @Override
                public void run() {
                    canceled = false;
                    bmp = ImageCache.get(useSmall ? photo.getImage('x').url : useBig ? photo.getImage('z', 'y', 'x').url : photo.getImage('y', 'x').url, wrapper, progr, true);
                }

                // Cancels through the wrapper and reports success in every case.
                @Override
                public boolean cancel(boolean mayInterruptIfRunning) {
                    if (wrapper != null) {
                        wrapper.cancel();
                        canceled = true;
                    }
                    return true;
                }

                // Returns whatever run stored, null until run has finished; the timed get always
                // returns null.
                @Override
                public Bitmap get() throws InterruptedException, ExecutionException {
                    return bmp;
                }

                @Override
                public Bitmap get(long l, TimeUnit timeUnit) throws InterruptedException, ExecutionException, TimeoutException {
                    return null;
                }

                @Override
                public boolean isCancelled() {
                    return canceled;
                }

                // Done means a bitmap exists, so a failed load never counts as done.
                @Override
                public boolean isDone() {
                    return bmp != null;
                }

                @Override
                public void setProgressCallback(ImageCache.ProgressCallback c) {
                    progr = c;
                }
            }.init(photos.get(num));
        }

        @Override
        public void requestPhotoDownload(int num) {

        }

        @Override
        public float getPhotoLoadProgress(int num) {
            return 0;
        }

        /**
         * Preloading of neighbouring pages is allowed only off a mobile network.
         */
        @Override
        public boolean shouldPreload() {
            return !NetworkStateReceiver.isMobile();
        }

        @Override
        public boolean allowZoom(int pos) {
            return true;
        }

        /**
         * Before loaded, the thumbnail from the opening screen is used; afterwards the first size
         * of the photo found in the cache, in the order of ph.sizes. Document mode and
         * out-of-range indexes return null.
         */
        @Override
        public Bitmap getThumb(int num) {
            Bitmap bitmap = null;
            if (!loaded)
                bitmap = sharedThumb;
            else if (docUrl == null && num >= 0 && num < getCount()) {
                Photo ph = photos.get(num);
                for (Photo.Image im : ph.sizes) {
                    if (ImageCache.isInCache(im.url)) {
                        bitmap = ImageCache.get(im.url);
                        break;
                    }
                }
            }
            return bitmap;
        }

        /**
         * Uses the same size rule as the thumb setup in onAttach, not useBig, and is false in
         * document mode or for out-of-range indexes.
         */
        @Override
        public boolean isCached(int num) {
            return docUrl == null && num >= 0 && num < photos.size() && ImageCache.isInCache(useSmall ? photos.get(num).getImage('x').url : photos.get(num).getImage('y', 'x').url);
        }
    }

    /**
     * Set by DocPhotoLoader after a successful decode; onCreateOptionsMenu enables Save in
     * document mode only once it is true.
     */
    private boolean photoLoaded = false;

    /**
     * Downloads docUrl into a fixed temp file under external storage, then decodes it scaled to
     * the screen; savePhoto later moves that same file into Downloads.
     */
    private class DocPhotoLoader implements PhotoView.RunnableFuture<Bitmap> {
        private Bitmap bmp;
        private ImageCache.ProgressCallback progr;
        private boolean canceled = false;
        private Photo photo;

        public DocPhotoLoader() {

        }

        /**
         * Kept as a field so cancel can close the stream that run is reading.
         */
        InputStream in = null;

        @Override
        public void run() {
            OutputStream out = null;
            canceled = false;
            try {
                File vkdir = new File(Environment.getExternalStorageDirectory(), ".vkontakte");
                if (!vkdir.exists())
                    vkdir.mkdirs();
                File file = new File(Environment.getExternalStorageDirectory(), ".vkontakte/temp_doc");
                // createNewFile does nothing when the file exists; the FileOutputStream then
                // truncates it, so each download starts empty.
                file.createNewFile();
                out = new FileOutputStream(file);
                URL url = new URL(docUrl);
                HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                conn.connect();
                in = conn.getInputStream();
                // getContentLength is -1 when the server sends no length, and that value is passed
                // through to the progress callback.
                int len = conn.getContentLength(), c = 0;
                int l = 0;
                Log.d("vk", "url=" + url);
                Log.d("vk", "Len=" + len);
                if (progr != null)
                    progr.onProgressChanged(0, len);
                // Progress is reported every fifth read of up to 10240 bytes, so at most about
                // every 50 KB.
                byte[] buf = new byte[10240];
                while (true) {
                    int r = in.read(buf);
                    // read returns -1 at the end of the stream, which ends the copy.
                    if (r <= 0)
                        break;
                    out.write(buf, 0, r);
                    l += r;
                    c++;
                    if (c % 5 == 0 && progr != null)
                        progr.onProgressChanged(l, len);
                }
                in.close();
                out.close();
                conn.disconnect();
                Log.d("vk", "Downloaded " + l + " / " + len);

                // The first pass reads only the dimensions; a file that does not decode as an
                // image leaves bmp null and returns.
                BitmapFactory.Options opts = new BitmapFactory.Options();
                opts.inJustDecodeBounds = true;
                BitmapFactory.decodeFile(file.getAbsolutePath(), opts);
                if (opts.outWidth <= 0 || opts.outHeight <= 0) return;
                DisplayMetrics display = VKApplication.context.getResources().getDisplayMetrics();
                // The limit is the larger of 512 or 1024 and the longer screen side. Example: a
                // 4000x3000 image with limit 1920 gives round(4000/1920) = 2, decoding to about
                // 2000x1500.
                int limit = Math.max(useSmall ? 512 : 1024, Math.max(display.widthPixels, display.heightPixels));
                opts.inJustDecodeBounds = false;
                if (opts.outWidth > limit || opts.outHeight > limit)
                    opts.inSampleSize = Math.round((float) Math.max(opts.outWidth, opts.outHeight) / limit);
                bmp = BitmapFactory.decodeFile(file.getAbsolutePath(), opts);
                // The menu is invalidated on the UI thread so Save becomes enabled.
                photoLoaded = true;
                if (getActivity() != null)
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (getActivity() != null)
                                getActivity().invalidateOptionsMenu();
                        }
                    });
            } catch (Exception e) {
                // Errors are logged; only when external storage is not mounted does the viewer
                // show the no-SD-card message.
                Log.w("vk", e);
                if (!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState()) && getActivity() != null) {
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (photoView != null)
                                photoView.setErrorText(getString(R.string.no_sd_card));
                        }
                    });
                }
            } finally {
                // Both streams are closed again even after a failure, and errors from closing are
                // ignored.
                if (out != null)
                    try {
                        out.close();
                    } catch (Exception eerr) {
                    }
                try {
                    if (in != null)
                        in.close();
                } catch (Exception eerr) {
                }
            }
        }

        /**
         * Closing the stream makes a read in progress in run end, with the failure caught in run's
         * catch block.
         */
        @Override
        public boolean cancel(boolean mayInterruptIfRunning) {
            canceled = true;
            if (in != null)
                try {
                    in.close();
                } catch (Exception eerr) {
                }
            return true;
        }

        @Override
        public Bitmap get() throws InterruptedException, ExecutionException {
            return bmp;
        }

        @Override
        public Bitmap get(long l, TimeUnit timeUnit) throws InterruptedException, ExecutionException, TimeoutException {
            return null;
        }

        @Override
        public boolean isCancelled() {
            return canceled;
        }

        /**
         * As with the photo loader, only a decoded bitmap counts as done, so a failed or cancelled
         * download never does.
         */
        @Override
        public boolean isDone() {
            return bmp != null;
        }

        @Override
        public void setProgressCallback(ImageCache.ProgressCallback c) {
            progr = c;
        }
    }
}
