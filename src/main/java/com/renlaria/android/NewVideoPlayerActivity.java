/*
 * Runs a full-screen player for one video passed as the "file" extra, either playing it in a
 * TextureView through AbsVideoPlayer, handing it to another app, or loading an embed page in a
 * WebView. startFile picks the route and, for direct files, counts the available qualities and
 * chooses one from saved per-network preferences or a remote network-status reply, then
 * switchQuality tears down any player and initPlayer builds a new one. Player callbacks then drive
 * the screen: onPlayerReady seeks, sizes and starts playback, position updates move the seek bar
 * and send analytics, and completion shows the end menu. Shared flags such as ready, playing,
 * completed and uiVisible, plus one Timer for auto-hiding the controls, tie the click handlers,
 * callbacks and lifecycle methods together.
 */
package com.renlaria.android;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.graphics.Rect;
import android.hardware.Camera;
import android.media.AudioManager;
import android.media.CamcorderProfile;
import android.net.TrafficStats;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.PowerManager;
import android.preference.PreferenceManager;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.DecelerateInterpolator;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.squareup.okhttp.OkHttpClient;
import com.renlaria.android.api.APIRequest;
import com.renlaria.android.api.Callback;
import com.renlaria.android.api.ResultlessCallback;
import com.renlaria.android.api.SimpleCallback;
import com.renlaria.android.api.VideoFile;
import com.renlaria.android.api.video.VideoAdd;
import com.renlaria.android.api.video.VideoGetById;
import com.renlaria.android.api.video.VideoIsAdded;
import com.renlaria.android.api.video.VideoRemoveFromAlbum;
import com.renlaria.android.data.Analytics;
import com.renlaria.android.data.Posts;
import com.renlaria.android.media.AbsVideoPlayer;
import com.renlaria.android.media.Vigo;
import com.renlaria.android.ui.CircularProgressBar;
import com.renlaria.android.ui.Fonts;

import java.lang.reflect.Method;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;

/**
 * Acts as its own seek bar listener and as the player's state listener, so player events arrive
 * here; several of them may arrive off the main thread, which is why they post their view work
 * through runOnUiThread.
 */
public class NewVideoPlayerActivity extends Activity implements SeekBar.OnSeekBarChangeListener, AbsVideoPlayer.PlayerStateListener{

    /**
     * Read once in onCreate when the "shared_thumb" extra is present and then set back to null, so
     * the static slot holds a bitmap only between the launching screen and this one.
     */
    public static Bitmap sharedThumb;
    /**
     * Nonzero after VideoAdd returns an id or after updateAddedState finds the video added (stored
     * as 1); both the action bar icon and the end menu icon read it.
     */
    private int addedID = 0;
    /**
     * True while an add or remove request is in flight; onOptionsItemSelected ignores the add item
     * until a callback clears it.
     */
    private boolean adding = false;
    private View actionBarView;
    private boolean canLike = true;
    /**
     * Set by onPlaybackCompleted when the video does not repeat and cleared by replay; while set,
     * the tap area no longer toggles controls and the add, share and like menu items are hidden.
     */
    private boolean completed = false;
    /**
     * Inflated once in onCreate, attached to video_root at index 3 when playback ends and detached
     * again on replay or when the play button is pressed.
     */
    private View endMenu;
    private VideoFile file;
    private int height;
    /**
     * Keeps the "5s" analytics event to one send per playback; replay clears it so a new run can
     * send it again.
     */
    private boolean incViewSent = false;
    private Animation animBottomHide;
    private Animation animBottomShow;
    private Animation animTopHide;
    private Animation animTopShow;
    private boolean isLiked = false;
    /**
     * Becomes true in onPlayerReady; the play button, resize button, tap area and seek bar all do
     * nothing until then.
     */
    private boolean ready = false;
    /**
     * -1 means no pending seek; any other value is a position from player.getPosition(), applied
     * by onPlayerReady once the next player is prepared. Filled from saved state, from
     * switchQuality and from onPause.
     */
    private int needSeekTo = -1;
    /**
     * Chooses between fitting the whole frame on screen (false) and cropping it to fill the screen
     * (true) in resize.
     */
    private boolean fillScreen = false;
    private boolean playing;
    private AbsVideoPlayer player;
    private ProgressBar progress;
    private SeekBar seekBar;
    /**
     * While the user drags the seek bar, position updates stop moving its thumb so the drag is not
     * overwritten.
     */
    private boolean seeking;
    /**
     * Holds at most one pending auto-hide; every path that schedules or cancels a hide replaces or
     * nulls it first.
     */
    private Timer timer;
    private int numLikes, numComments;
    private NewsEntry post;
    private View statusBG;
    private WebView externalWebView;
    private ImageView thumb;
    private TextureView texView;
    private boolean needRestartPlayer = false;
    /**
     * Marks that the call listener paused playback, so it resumes only what it paused itself and
     * leaves a user pause alone.
     */
    private boolean pausedByCall = false;
    /**
     * Index into QUALITY_OPTIONS; starting at -1 means the first switchQuality call never returns
     * early as a repeat.
     */
    private int curQuality = -1;
    /**
     * Counts position callbacks; the fifth one triggers the "5s" analytics event.
     */
    private int playedTime = 0;
    /**
     * Pending delayed analytics task for external playback; it clears itself when run and
     * onDestroy removes it if still pending.
     */
    private Runnable trackRunnable;
    String currentUrl;
    /**
     * The first resize applies layout size and scale at once, later ones animate from the current
     * scale.
     */
    private boolean firstResize = true;
    /**
     * Set just before this activity changes the system UI flags, so the visibility listener
     * swallows the resulting callback instead of treating it as the user bringing the bars back.
     */
    private boolean ignoreNextVisibilityChange = false;
    private int width;
    private PowerManager.WakeLock wakelock;
    private PopupMenu qualityMenu;
    /**
     * Number of selectable qualities counted in startFile; the background network-status thread
     * reads it to build its query and to bound the reply.
     */
    int qualityByNetwork;
    /**
     * Creation time, logged in onPlayerReady as the delay until the player became ready.
     */
    long t = System.currentTimeMillis();
    /**
     * Last flags reported by the system UI visibility listener.
     */
    private int uiVisibility = 1;
    private boolean uiVisible = true;

    /**
     * Keeps the like state in step with other screens: a POST_UPDATED broadcast sets file.liked
     * (defaulting to true when the extra is missing) and refreshes both the end menu and the
     * action bar icons.
     */
    private BroadcastReceiver receiver=new BroadcastReceiver(){
        @Override
        public void onReceive(Context context, Intent intent) {
            if ("com.renlaria.android.POST_UPDATED".equals(intent.getAction())){
                file.liked=intent.getBooleanExtra("liked", true);
                updateEndMenuIcons();
                invalidateOptionsMenu();
            }
        }
    };
    /**
     * Registered for call-state changes in onCreate and unregistered with LISTEN_NONE in
     * onDestroy.
     */
    private CallStateReceiver callStateReceiver=new CallStateReceiver();

    /**
     * Filled from the "referer" extra and sent as the "source" of every analytics event; stays
     * empty when the extra is absent.
     */
    private String referer="";

    private class CallStateReceiver extends PhoneStateListener{
        @Override
        public void onCallStateChanged(int state, String incomingNumber) {
            Log.i("vk", "call state is "+state+"; "+playing);
            // Ringing or off-hook both count as a call; playback is paused only if it was running
            // and this listener has not already paused it.
            if (!pausedByCall && state!=TelephonyManager.CALL_STATE_IDLE && playing){
                pausedByCall=true;
                player.pause();
            }
            // Back at idle, playback resumes only when this listener was the one that paused it.
            if (pausedByCall && state==TelephonyManager.CALL_STATE_IDLE){
                pausedByCall=false;
                player.play();
            }
        }
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Both the down and up events for Back are consumed, but onBackPressed runs only on up, so
        // one press acts once.
        if(event.getKeyCode()==KeyEvent.KEYCODE_BACK){
            if(event.getAction()==KeyEvent.ACTION_UP)
                onBackPressed();
            return true;
        }
        return super.dispatchKeyEvent(event);
    }

    /**
     * Adding to a specific album is handed to VideoAddHelper's dialog for the signed-in user.
     */
    private void addToAlbum(){
        new VideoAddHelper(this).showAlbumsDialog(Global.uid, file);
    }

    /**
     * Cancels auto-hide so the controls stay up during the request; each callback clears adding
     * and re-arms a 1 s hide unless playback has ended, where the end menu must stay visible.
     */
    private void addVideo(){
        adding = true;
        cancelHideUI();
        // addedID 0 means not added. Any other value removes this video from the added ones
        // instead of adding it.
        if (addedID == 0) {
            new VideoAdd(file.oid, file.vid)
                    .setCallback(new SimpleCallback<Integer>(this) {
                        @Override
                        public void fail(APIRequest.ErrorResponse error) {
                            super.fail(error);
                            if (!completed)
                                hideUI(1000);
                            adding = false;
                        }

                        @Override
                        public void success(Integer id) {
                            // Storing the returned id makes the next call take the remove branch
                            // below.
                            addedID = id;
                            invalidateOptionsMenu();
                            updateEndMenuIcons();
                            if (!completed)
                                hideUI(1000);
                            adding = false;
                        }
                    }).exec(this);
        } else {
            // After a successful remove the state is re-read from the server through
            // updateAddedState rather than set locally.
            new VideoRemoveFromAlbum(file.oid, file.vid, Global.uid, -2)
                    .setCallback(new ResultlessCallback(this) {
                        @Override
                        public void success() {
                            updateAddedState();
                            invalidateOptionsMenu();
                            updateEndMenuIcons();
                            if (!completed)
                                hideUI(1000);
                            adding = false;
                        }

                        @Override
                        public void fail(APIRequest.ErrorResponse error) {
                            super.fail(error);
                            if (!completed)
                                hideUI(1000);
                            adding = false;
                        }
                    }).exec(this);
        }
    }

    private void cancelHideUI(){
        if (timer != null) timer.cancel();
        timer = null;
    }


    /**
     * Picks the highest quality worth offering: 360 before Gingerbread, 720 with no camera,
     * otherwise the larger of the back camera's high-profile size class and the screen size class.
     * Example: a 1280x720 camera profile gives videoRes 720, a 1920x1080 display has a long side
     * of 1920, at least 1024, so screenRes is 1080 and 1080 is returned.
     */
    private int getMaxQuality() {
        int res = 360;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
            if (Camera.getNumberOfCameras() != 0) {
                int videoRes = 0;
                boolean can = false;
                Camera.CameraInfo info = new Camera.CameraInfo();
                // Only the presence of a back-facing camera matters; the loop stops at the first
                // one.
                for (int i = 0; i < Camera.getNumberOfCameras(); i++) {
                    Camera.getCameraInfo(i, info);
                    if (info.facing == Camera.CameraInfo.CAMERA_FACING_BACK) {
                        can = true;
                        break;
                    }
                }
                if (can) {
                    // If reading the profile throws, videoRes stays 0 and the screen class alone
                    // decides.
                    try {
                        CamcorderProfile profile = CamcorderProfile.get(CamcorderProfile.QUALITY_HIGH);
                        if (Math.max(profile.videoFrameHeight, profile.videoFrameWidth) >= 1080)
                            videoRes = 1080;
                        else if (Math.max(profile.videoFrameHeight, profile.videoFrameWidth) >= 720)
                            videoRes = 720;
                        else if (Math.max(profile.videoFrameHeight, profile.videoFrameWidth) >= 480)
                            videoRes = 480;
                        else
                            videoRes = 360;
                    } catch (Exception ignore) {
                    }
                }
                int screenRes;
                DisplayMetrics metrics = getResources().getDisplayMetrics();
                // Long side of the display decides: at least 1024 gives 1080, at least 800 gives
                // 720, above 480 gives 480, otherwise 360; an 800x480 screen lands on 720.
                if (Math.max(metrics.widthPixels, metrics.heightPixels) >= 1024)
                    screenRes = 1080;
                else if (Math.max(metrics.widthPixels, metrics.heightPixels) >= 800)
                    screenRes = 720;
                else if (Math.max(metrics.widthPixels, metrics.heightPixels) > 480)
                    screenRes = 480;
                else
                    screenRes = 360;
                return Math.max(videoRes, screenRes);
            }
            res = 720;
        }
        return res;
    }

    /**
     * Hides the controls immediately; the pending timer is cancelled first so a queued hide does
     * not run again, and an already hidden UI returns early.
     */
    private void hideUI(){
        if (timer != null) timer.cancel();
        timer = null;
        if (!uiVisible){
            return;
        }
        uiVisible = false;
        findViewById(R.id.video_bottombar).startAnimation(animBottomHide);
        if (actionBarView != null) {
            actionBarView.startAnimation(animTopHide);
            if (statusBG != null)
                statusBG.startAnimation(animTopHide);
        } else
            getActionBar().hide();
        // Views are made invisible only after the 300 ms slide-out, matching the animation
        // durations set in onCreate, so they do not vanish mid-animation.
        findViewById(R.id.video_root).postDelayed(new Runnable() {
            @Override
            public void run() {
                findViewById(R.id.video_bottombar).setVisibility(View.INVISIBLE);
                if (actionBarView != null) {
                    actionBarView.setVisibility(View.INVISIBLE);
                }
                if (statusBG != null)
                    statusBG.setVisibility(View.INVISIBLE);
            }
        }, 300);

        // On Ice Cream Sandwich and later the navigation bar is hidden after the slide-out, and
        // the listener is told to ignore the change this causes; setSystemUiVisibility is looked
        // up by reflection and any failure is swallowed.
        if (Integer.parseInt(Build.VERSION.SDK) >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            findViewById(R.id.video_root).postDelayed(new Runnable() {
                @Override
                public void run() {
                    ignoreNextVisibilityChange = true;
                    try {
                        View.class.getMethod("setSystemUiVisibility", int.class).invoke(findViewById(R.id.video_root), View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
                    } catch (Exception ignore) {

                    }
                    // Hiding the navigation bar changes the visible area, so the video is rescaled
                    // afterwards.
                    resize();
                }
            }, 300);
        } else if (Integer.parseInt(Build.VERSION.SDK) >= Build.VERSION_CODES.HONEYCOMB) {
            // Low-profile mode on Honeycomb does not expect a callback to skip, so the ignore flag
            // is cleared.
            ignoreNextVisibilityChange = false;
            try {
                View.class.getMethod("setSystemUiVisibility", int.class).invoke(findViewById(R.id.video_root), View.SYSTEM_UI_FLAG_LOW_PROFILE);
            } catch (Exception ignore) {

            }
        }
    }
    /**
     * Schedules hideUI after delay milliseconds; the Timer thread cannot touch views, so the hide
     * is posted back to the UI thread. Any earlier schedule is cancelled and replaced.
     */
    private void hideUI(int delay){
        if (timer != null) timer.cancel();
        timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        hideUI();
                    }
                });
            }
        }, delay);
    }

    public void initPlayer(String url){
        // With the "exVideo" preference on (its default), the stream URL goes to another app and
        // no player is created here.
        if(PreferenceManager.getDefaultSharedPreferences(VKApplication.context).getBoolean("exVideo", true)){
            Intent view = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            startActivity(view);
        }else{
            // FLV files are handed to VideoPlayerProxyActivity with the same extras plus "_flv";
            // that extra stops the proxy's own launch of this class from redirecting again.
            if (Uri.parse(url).getPath().endsWith(".flv") && !getIntent().hasExtra("_flv")){
                Intent intent=new Intent(this, VideoPlayerProxyActivity.class);
                intent.putExtras(getIntent());
                intent.putExtra("_flv", true);
                startActivity(intent);
                finish();
            }else{
                // The TextureView is created once and reused across quality switches; index 0
                // keeps it behind the thumbnail, controls and end menu.
                if (texView == null) {
                    texView = new TextureView(this);

                    texView.setScaleX(1.00001f);
                    texView.setScaleY(1.00001f);


                    ((ViewGroup) findViewById(R.id.video_root)).addView(texView, 0);
                }
                player = AbsVideoPlayer.createPlayer(this, texView, url);
                // A null player is reported as error code 1, which onError shows as a decode
                // error.
                if (player == null) {
                    onError(1);
                } else {
                    player.setPlayerStateListener(this);
                    // With the network-status service in use the quality index is passed as its
                    // service code (index plus 2, the same numbering used in the request),
                    // otherwise -1.
                    player.setDataSourceAndPrepare(url, useVigo ? (curQuality + 2) : -1);
                }
            }
        }
    }

    /**
     * Narrows the view intent to the YouTube app's activity when it is among the handlers,
     * otherwise leaves the intent for the system to resolve. Started for a result so that
     * onActivityResult closes this screen on return.
     */
    private void openYoutubeApp(String url) {
        String appId = "com.google.android.youtube";

        Intent lIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));

        PackageManager lPackMan = getPackageManager();
        List<ResolveInfo> lList = lPackMan.queryIntentActivities(lIntent, PackageManager.MATCH_DEFAULT_ONLY);

        for (ResolveInfo lInfo : lList)
        {
            if (lInfo.activityInfo.packageName.equals(appId))
            {
                lIntent.setClassName(lInfo.activityInfo.packageName, lInfo.activityInfo.name);
                break;
            }
        }

        startActivityForResult(lIntent, 100500);
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
        trackExternalView();
    }

    private void playExternal(String url){
        // With the "exVideoEX" preference on (its default), the embed page opens in another app;
        // otherwise it is shown here in a WebView that replaces the player layout.
        if(PreferenceManager.getDefaultSharedPreferences(VKApplication.context).getBoolean("exVideoEX", true)){
            Intent view = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            startActivity(view);
        }else{
            // One-element array so the anonymous clients can change it; true while the progress
            // ring may be shown.
            final boolean[] loadingAllowed={true};
            final FrameLayout root=new FrameLayout(this);
            final WebView wv=new WebView(this);
            final CircularProgressBar pbStart=new CircularProgressBar(this);
            externalWebView=wv;
            wv.setWebViewClient(new WebViewClient(){
                @Override
                public void onPageFinished(WebView view, String url) {
                    super.onPageFinished(view, url);
                    // Once the first page has finished, every later navigation leaves the WebView.
                    allowLoading = false;
                }

                boolean allowLoading = true;
                @Override
                public boolean shouldOverrideUrlLoading(WebView view, String url) {
                    Uri parsed=Uri.parse(url);
                    Uri pref=Uri.parse(file.urlExternal);
                    // A link to a host other than urlExternal's, or any link after the first page
                    // finished, opens in another app; a same-host link before that loads in place
                    // and re-enables the ring.
                    if (!TextUtils.equals(parsed.getHost(), pref.getHost()) || !allowLoading){
                        startActivity(new Intent(Intent.ACTION_VIEW, parsed));
                    }else{
                        loadingAllowed[0] =true;
                        view.loadUrl(url);
                    }
                    // Returning true in both branches means the WebView never loads a URL by
                    // itself; the else branch loads it explicitly.
                    return true;
                }
            });
            wv.setWebChromeClient(new WebChromeClient(){
                // The page's full-screen view and its callback; only one is held at a time, and
                // the WebView is hidden while it is shown.
                View custom;
                WebChromeClient.CustomViewCallback callback;

                @Override
                public View getVideoLoadingProgressView() {
                    ProgressBar pb=new ProgressBar(NewVideoPlayerActivity.this);
                    pb.setIndeterminateDrawable(getResources().getDrawable(R.drawable.progress_light));
                    pb.setBackgroundResource(R.drawable.video_btn_bg_up);
                    pb.setPadding(Global.scale(10), Global.scale(10), Global.scale(10), Global.scale(10));
                    return pb;
                }

                @Override
                public void onHideCustomView() {
                    Log.d("vk", "On hide custom view");
                    if (custom != null && callback != null) {
                        root.removeView(custom);
                        callback.onCustomViewHidden();
                        custom = null;
                        callback = null;
                        wv.setVisibility(View.VISIBLE);
                    }
                }

                @Override
                public void onProgressChanged(WebView view, int newProgress) {
                    // At 100 percent the ring fades out and further progress events may not bring
                    // it back until a same-host navigation sets the flag again.
                    if (newProgress == 100 && pbStart.getVisibility() == View.VISIBLE) {
                        ViewUtils.setVisibilityAnimated(pbStart, View.GONE);
                        loadingAllowed[0] = false;
                    } else if (pbStart.getVisibility() == View.GONE && loadingAllowed[0]) {
                        ViewUtils.setVisibilityAnimated(pbStart, View.VISIBLE);
                    }
                    // Progress is passed as a fraction, so 45 becomes 0.45.
                    pbStart.setProgress(newProgress / 100.0);
                }

                @Override
                public void onShowCustomView(View view, WebChromeClient.CustomViewCallback callback) {
                    Log.d("vk", "on show custom view");
                    // A second full-screen request while one is shown is refused at once through
                    // its own callback.
                    if (custom != null) callback.onCustomViewHidden();
                    else {
                        this.custom = view;
                        this.callback = callback;
                        wv.setVisibility(View.GONE);
                        root.addView(custom, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
                    }
                }
            });
            wv.getSettings().setJavaScriptEnabled(true);
            wv.getSettings().setPluginState(WebSettings.PluginState.ON);
            wv.setBackgroundColor(0xff000000);
            root.setBackgroundColor(0xff000000);

            // The player layout is swapped out for this frame, so the video_* views are no longer
            // in the window.
            setContentView(root);
            root.addView(wv, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
            root.addView(pbStart, new FrameLayout.LayoutParams(Global.scale(70), Global.scale(70), Gravity.CENTER));
            pbStart.setVisibility(View.GONE);
            wv.loadUrl(url);
            getActionBar().hide();

            trackExternalView();
        }
    }

    /**
     * Sends the opposite of the current like state; the icons here change when a POST_UPDATED
     * broadcast arrives, not in this method.
     */
    private void toggleLike(){
        Posts.like(post, !file.liked, this, null);
    }

    /**
     * Sends the "5s" event five seconds after external playback starts; onDestroy removes the
     * task, so leaving earlier sends nothing.
     */
    private void trackExternalView() {
        trackRunnable = new Runnable() {
            @Override
            public void run() {
                trackRunnable=null;
                Analytics.track("video_play")
                        .addParam("video_id", file.oid + "_" + file.vid)
                        .addParam("position", "5s")
                        .addParam("source", referer)
                        .sendNow();
            }
        };
        getWindow().getDecorView().postDelayed(trackRunnable, 5000);
    }

    /**
     * Restarts after completion: the thumbnail re-added by onPlaybackCompleted is removed, and the
     * rest runs only with a prepared player.
     */
    private void replay() {
        completed = false;
        invalidateOptionsMenu();
        if (thumb != null) {
            if (thumb.getParent() != null)
                ((ViewGroup) thumb.getParent()).removeView(thumb);
        }
        if (player != null && ready) {
            hideUI(5000);
            // A seek bar at its maximum means the video ended, so both the bar and the player go
            // back to 0; for a 125 s video the bar holds 125 at the end.
            if (seekBar.getProgress() == seekBar.getMax()) {
                seekBar.setProgress(0);
                player.seek(0);
            }
            if (endMenu != null) {
                if (endMenu.getParent() != null)
                    ((ViewGroup) endMenu.getParent()).removeView(endMenu);
            }
            Analytics.track("video_play")
                    .addParam("video_id", file.oid + "_" + file.vid)
                    .addParam("quality", curQuality)
                    .addParam("position", "start")
                    .addParam("source", referer)
                    .sendNow();
            needRestartPlayer = false;
            player.play();
            ((ImageView) findViewById(R.id.video_btn)).setImageResource(R.drawable.ic_video_pause);
            playing = true;
            incViewSent = false;
        }
    }

    private boolean useVigo = false;

    /**
     * Default index by network: edge 0 (240), 3g 2 (480), lte 3 (720), wifi or ethernet 99,
     * anything else 1 (360). A choice saved under "video_quality_<type>" overrides it, and the
     * result is capped at max - 1. Example: wifi with max 3 gives min(99, 2) = 2, which is 480.
     */
    private void setQualityByNetwork(int max) {
        final String type = NetworkStateReceiver.getNetworkType();
        byte def;
        if ("edge".equals(type))
            def = 0;
        else if ("3g".equals(type))
            def = 2;
        else if ("wifi".equals(type) || "ethernet".equals(type))
            def = 99;
        else if ("lte".equals(type))
            def = 3;
        else
            def = 1;
        switchQuality(Math.min(getSharedPreferences((String) null, MODE_PRIVATE).getInt("video_quality_" + type, def), max - 1));
    }

    /**
     * Builds a post from the video and opens RepostActivity with it; the local post shadows the
     * field.
     */
    private void share() {
        NewsEntry post = file.convertToPost();
        Intent intent = new Intent(this, RepostActivity.class);
        intent.putExtra("post", post);
        startActivity(intent);
    }

    private int statusBarHeight = 0;
    /**
     * Does nothing when already visible. Views become visible before their slide-in starts, the
     * system bars are cleared with the ignore flag set so the listener does not call back into
     * here, and a 5 s auto-hide is armed.
     */
    private void showUI(){
        if (!uiVisible) {
            uiVisible = true;
            findViewById(R.id.video_bottombar).setVisibility(View.VISIBLE);
            findViewById(R.id.video_bottombar).startAnimation(animBottomShow);
            if (actionBarView != null) {
                actionBarView.setVisibility(View.VISIBLE);
                actionBarView.startAnimation(animTopShow);
            } else
                getActionBar().show();
            if (Integer.parseInt(Build.VERSION.SDK) >= Build.VERSION_CODES.HONEYCOMB) {
                ignoreNextVisibilityChange = true;
                try {
                    View.class.getMethod("setSystemUiVisibility", int.class).invoke(findViewById(R.id.video_root), 0);
                } catch (Exception ignore) {

                }
            }
            hideUI(5000);
        }
    }

    /**
     * Counts playable qualities starting from one for 240, then 360, then 480, 720 and 1080 only
     * if the device limit allows. Example: urls for 240, 360, 480 and 720 with a limit of 720 give
     * max 4, so the menu offers indices 0 to 3.
     */
    private void startFile() {
        post = file.convertToPost();
        if (file.url240 != null || file.url360 != null || file.url480 != null) {
            int max = 1;
            int availableQuality = getMaxQuality();
            if (file.url360 != null)
                max++;
            if (file.url480 != null && availableQuality >= 480)
                max++;
            if (file.url720 != null && availableQuality >= 720)
                max++;
            if (file.url1080 != null && availableQuality >= 1080)
                max++;
            qualityByNetwork = max;
            if (max > 1) {
                // Menu item ids equal quality indices, which onMenuItemClick stores and passes to
                // switchQuality.
                qualityMenu.getMenu().clear();
                for (int i = 0; i < max; i++) {
                    qualityMenu.getMenu().add(0, i, i, QUALITY_OPTIONS[i]);
                }
                if (getSharedPreferences((String) null, MODE_PRIVATE).getBoolean("use_vigo", false)) {
                    // The network-status query runs on its own thread; switchQuality posts its
                    // player work to the decor view, so the UI changes still happen on the UI
                    // thread.
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                Uri.Builder b = Uri.parse("http://api.vigo.ru/uxzoom/1/network_status").buildUpon();
                                Vigo.fillUrlParams(b);
                                b.appendQueryParameter("bytes", Long.toString(TrafficStats.getTotalRxBytes()));
                                // The query lists service codes i + 1 for i from 1 to
                                // qualityByNetwork, so four qualities send 2, 3, 4 and 5.
                                for (int i = 1; i <= qualityByNetwork; i++) {
                                    b.appendQueryParameter("quality", i + 1 + "");
                                }
                                final String url = b.build().toString();
                                Log.d("vk", url);
                                com.squareup.okhttp.Request req = new com.squareup.okhttp.Request.Builder().url(url).build();
                                OkHttpClient httpc = Global.httpclient.clone();
                                // Connect and read timeouts come from preferences, 1000 ms each by
                                // default.
                                httpc.setConnectTimeout(getSharedPreferences((String) null, MODE_PRIVATE).getInt("vigo_connect_timeout", 1000), TimeUnit.MILLISECONDS);
                                httpc.setReadTimeout(getSharedPreferences((String) null, MODE_PRIVATE).getInt("vigo_read_timeout", 1000), TimeUnit.MILLISECONDS);
                                httpc.setWriteTimeout(1000, TimeUnit.MILLISECONDS);

                                String res = httpc.newCall(req).execute().body().string();
                                Log.i("vk", res);
                                JSONObject json = new JSONObject(res);
                                useVigo = json.getBoolean("supported");
                                int quality = json.getJSONObject("load_info").getInt("quality");
                                // Reply codes from 2 up to qualityByNetwork + 1 map back to index
                                // code - 2; with four qualities a reply of 4 selects index 2,
                                // which is 480. Other codes fall back to the network-type choice.
                                if (quality >= 2 && quality < (qualityByNetwork + 2)) {
                                    switchQuality(quality - 2);
                                } else {
                                    setQualityByNetwork(qualityByNetwork);
                                }
                            } catch (Exception x) {
                                useVigo = false;
                                Log.w("vk", "error sending quality request", x);
                                setQualityByNetwork(qualityByNetwork);
                            }
                        }
                    }).start();
                } else {
                    setQualityByNetwork(max);
                }
            } else {
                // With one quality the selector is hidden and url240 is loaded after the next
                // pre-draw, the same delayed pattern switchQuality uses.
                findViewById(R.id.video_quality_btn).setVisibility(View.GONE);
                getWindow().getDecorView().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        getWindow().getDecorView().getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
                            @Override
                            public boolean onPreDraw() {
                                getWindow().getDecorView().getViewTreeObserver().removeOnPreDrawListener(this);
                                initPlayer(file.url240);
                                return true;
                            }
                        });
                    }
                }, 50);
            }
        } else {
            // Only URLs starting with that exact prefix go to openYoutubeApp; other external
            // videos use the embed URL when present, or another app, and a video with no URL at
            // all closes the screen.
            if (file.urlExternal != null && file.urlExternal.startsWith("http://www.youtube.com/")) {
                openYoutubeApp(file.urlExternal);
            } else {
                if (file.urlExternal != null) {
                    Log.i("vk", "ext=" + file.urlExternal + "; embed=" + file.urlEmbed);

                    if (file.urlEmbed != null) {
                        playExternal(file.urlEmbed);
                    } else {
                        startActivityForResult(new Intent(Intent.ACTION_VIEW, Uri.parse(file.urlExternal)), 100500);
                    }
                } else {
                    finish();
                }
            }
        }
    }

    /**
     * Returns at once for the index already playing. Otherwise, after 50 ms, the current position
     * is kept in needSeekTo so onPlayerReady can resume there, the old player is released and the
     * URL for the index is chosen, for example 3 gives url720.
     */
    private void switchQuality(final int quality) {
        if (curQuality == quality)
            return;
        getWindow().getDecorView().postDelayed(new Runnable() {
            @Override
            public void run() {
                curQuality = quality;
                if (player != null) {
                    needSeekTo = player.getPosition();
                    player.stopAndRelease();
                    player = null;
                }
                ((TextView) findViewById(R.id.video_quality_text)).setText(QUALITY_OPTIONS[quality]);
                // An index outside 0..4 leaves url240 selected.
                currentUrl = file.url240;
                switch (quality) {
                    case 0:
                        currentUrl = file.url240;
                        break;
                    case 1:
                        currentUrl = file.url360;
                        break;
                    case 2:
                        currentUrl = file.url480;
                        break;
                    case 3:
                        currentUrl = file.url720;
                        break;
                    case 4:
                        currentUrl = file.url1080;
                        break;
                }
                findViewById(R.id.video_progress_wrap).setVisibility(View.VISIBLE);
                // initPlayer runs from the next pre-draw pass, after the spinner is shown; the
                // listener removes itself so it runs once.
                getWindow().getDecorView().getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
                    @Override
                    public boolean onPreDraw() {
                        getWindow().getDecorView().getViewTreeObserver().removeOnPreDrawListener(this);
                        initPlayer(currentUrl);
                        return true;
                    }
                });
            }
        }, 50);
    }

    private void updateAddedState() {
        new VideoIsAdded(Global.uid, file.oid, file.vid)
                .setCallback(new SimpleCallback<Boolean>() {
                    @Override
                    public void success(Boolean result) {
                        // true is stored as 1, which is nonzero, so the next add action takes the
                        // remove branch.
                        addedID = result ? 1 : 0;
                        invalidateOptionsMenu();
                        updateEndMenuIcons();
                    }
                }).exec(this);
    }

    /**
     * The add icon shows a check when the video is added or belongs to the signed-in user; endMenu
     * must already be inflated, which onCreate does before any caller can run.
     */
    private void updateEndMenuIcons() {
        ImageView img = (ImageView) endMenu.findViewById(R.id.video_end_like);
        img.setImageResource(file.liked ? R.drawable.ic_videoplayer_big_like_blue : R.drawable.ic_videoplayer_big_like);
        img = (ImageView) endMenu.findViewById(R.id.video_end_add);
        img.setImageResource(addedID == 0 && file.oid != Global.uid ? R.drawable.ic_videoplayer_big_add : R.drawable.ic_videoplayer_big_check);
    }


    /**
     * Any result, including from the external player or YouTube app, simply closes this screen.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        finish();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        int currentOrientation=getResources().getConfiguration().orientation;
        // With "videoOrentCh" off (default) the screen is locked to the orientation it opened in;
        // with it on, either landscape by sensor.
        if(!PreferenceManager.getDefaultSharedPreferences(VKApplication.context).getBoolean("videoOrentCh", false))
            setRequestedOrientation(currentOrientation == Configuration.ORIENTATION_LANDSCAPE ? ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE : ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        else
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
        // Restores a position saved by onSaveInstanceState, applied once the new player is ready.
        if(savedInstanceState!=null)
            needSeekTo=savedInstanceState.getInt("play_position", -1);
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        // Window feature and flags are set before setContentView, as the platform requires for
        // requestWindowFeature.
        requestWindowFeature(Window.FEATURE_ACTION_BAR_OVERLAY);
        setContentView(R.layout.video_player);
        findViewById(R.id.video_root).setBackgroundColor(0xff000000);
        // The action bar container is looked up by its framework id; when no such view is found,
        // the show and hide code falls back to getActionBar().
        actionBarView = findViewById(Resources.getSystem().getIdentifier("action_bar_container", "id", "android"));
        // A thumbnail sits behind the controls while the player prepares; onPlayerReady removes
        // it.
        if (getIntent().hasExtra("thumb") || getIntent().hasExtra("shared_thumb")) {
            thumb = new ImageView(this);
            Rect statusBar = new Rect();
            getWindow().getDecorView().getGlobalVisibleRect(statusBar);
            thumb.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
            thumb.setScaleType(ImageView.ScaleType.FIT_CENTER);
            thumb.setBackgroundColor(0xff000000);
            ((ViewGroup) findViewById(R.id.video_root)).addView(thumb, 0);
            Bitmap bmp;
            // A byte array extra is decoded, while a shared bitmap is taken from the static slot
            // and the slot emptied.
            if (!getIntent().hasExtra("shared_thumb")) {
                byte[] data = getIntent().getByteArrayExtra("thumb");
                bmp = BitmapFactory.decodeByteArray(data, 0, data.length);
            } else {
                bmp = sharedThumb;
                sharedThumb = null;
            }
            thumb.setImageBitmap(bmp);

            // Counts the thumbnail as letterboxed when the centre column is opaque black at 1/20
            // and 19/20 of its height; for a 320x180 bitmap that tests pixels (160, 9) and (160,
            // 171).
            final boolean letterboxed = bmp != null && bmp.getPixel(bmp.getWidth() / 2, bmp.getHeight() / 20) == 0xff000000 && bmp.getPixel(bmp.getWidth() / 2, (bmp.getHeight() / 20) * 19) == 0xff000000;

            thumb.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
                @Override
                public boolean onPreDraw() {
                    thumb.getViewTreeObserver().removeOnPreDrawListener(this);
                    if (letterboxed) {
                        // A letterboxed thumbnail is widened to 16:9 of the view height and
                        // centre-cropped, so a 720 px tall view gets 720 / 9 * 16 = 1280 px width.
                        thumb.setLayoutParams(new FrameLayout.LayoutParams(thumb.getHeight() / 9 * 16, FrameLayout.LayoutParams.MATCH_PARENT));
                        thumb.setScaleType(ImageView.ScaleType.CENTER_CROP);
                    }
                    return true;
                }
            });
            overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
        }
        if (getIntent().hasExtra("referer"))
            referer=getIntent().getStringExtra("referer");

        progress = (ProgressBar)findViewById(R.id.video_progress);
        seekBar = (SeekBar) findViewById(R.id.video_seekbar);

        // The rest of onCreate and every callback read this parcel, so the "file" extra must be
        // present.
        file = getIntent().getParcelableExtra("file");
        ActivityUtils.setBeamLink(this, "video"+file.oid+"_"+file.vid);
        // All four slides last 300 ms, matching the delay hideUI waits before making the views
        // invisible.
        animBottomHide = AnimationUtils.loadAnimation(this, R.anim.slide_bottom_out);
        animBottomHide.setDuration(300);
        animTopHide = AnimationUtils.loadAnimation(this, R.anim.slide_top_out);
        animTopHide.setDuration(300);
        animBottomShow = AnimationUtils.loadAnimation(this, R.anim.slide_bottom_in);
        animBottomShow.setDuration(300);
        animTopShow = AnimationUtils.loadAnimation(this, R.anim.slide_top_in);
        animTopShow.setDuration(300);

        seekBar.setOnSeekBarChangeListener(this);
        // After completion the button replays; otherwise it removes the end menu, toggles pause
        // and play with the matching icon, and re-arms the 5 s hide.
        findViewById(R.id.video_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (player != null && ready){
                    if (completed){
                        replay();
                    }else{
                        hideUI(5000);
                        if (endMenu != null) {
                            if (endMenu.getParent() != null)
                                ((ViewGroup) endMenu.getParent()).removeView(endMenu);
                        }
                        if(playing){
                            player.pause();
                            ((ImageView)findViewById(R.id.video_btn)).setImageResource(R.drawable.ic_video_play);
                        }else{
                            player.play();
                            ((ImageView)findViewById(R.id.video_btn)).setImageResource(R.drawable.ic_video_pause);
                        }
                        playing=!playing;
                    }
                }
            }
        });
        findViewById(R.id.video_click).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Taps toggle the controls only while playing is possible and not after the end,
                // when the end menu is shown.
                if (ready && !completed) {
                    if (uiVisible)
                        hideUI();
                    else
                        showUI();
                }
            }
        });
        findViewById(R.id.video_resize).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (ready) {
                    hideUI(5000);
                    fillScreen = !fillScreen;
                    ((ImageView) findViewById(R.id.video_resize)).setImageResource(fillScreen ? R.drawable.ic_video_shrink : R.drawable.ic_video_expand);
                    resize();
                }
            }
        });

        setTitle(file.title);
        // Durations under an hour show as m:ss, longer ones as h:mm:ss; 125 gives 2:05 and 3725
        // gives 1:02:05.
        if (file.duration < 3600)
            ((TextView) findViewById(R.id.video_time2)).setText(String.format("%d:%02d", file.duration / 60, file.duration % 60));
        else
            ((TextView) findViewById(R.id.video_time2)).setText(String.format("%d:%02d:%02d", file.duration / 3600, (file.duration / 60) % 60, file.duration % 60));
        // The seek bar runs in seconds, one step per second of duration.
        seekBar.setMax(file.duration);

        // Keeps the screen bright for the life of the activity; onDestroy releases it.
        wakelock = ((PowerManager)getSystemService(POWER_SERVICE)).newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK, "VkVideoPlayer");
        wakelock.acquire();
        // ACTION_PAUSE is paired with ACTION_RESUME, sent in onDestroy.
        Intent intent = new Intent("com.renlaria.android.PLAYER_CONTROL");
        intent.putExtra("action", AudioPlayerService.ACTION_PAUSE);
        sendBroadcast(intent);
        if (Integer.parseInt(Build.VERSION.SDK) >= Build.VERSION_CODES.HONEYCOMB)
        {
            final View root = findViewById(R.id.video_root);
            // The listener is attached in a posted runnable, after the layout is in place.
            root.post(new Runnable() {
                @Override
                public void run() {
                    root.setOnSystemUiVisibilityChangeListener(new View.OnSystemUiVisibilityChangeListener() {
                        @Override
                        public void onSystemUiVisibilityChange(int visibility) {
                            uiVisibility = visibility;
                            Log.i("vk", "onSystemUiVisibilityChange " + visibility);
                            if (Integer.parseInt(Build.VERSION.SDK) >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
                                // On Ice Cream Sandwich and later the visible area changes with
                                // the navigation bar, so every change rescales the video.
                                resize();
                            }
                            // SYSTEM_UI_FLAG_VISIBLE means the system bars came back without this
                            // activity asking for it, so the controls are shown with them.
                            if (ignoreNextVisibilityChange)
                                ignoreNextVisibilityChange = false;
                            else if (visibility == View.SYSTEM_UI_FLAG_VISIBLE)
                                showUI();
                        }
                    });
                }
            });
        }

        ((TelephonyManager)getSystemService(TELEPHONY_SERVICE)).listen(callStateReceiver, PhoneStateListener.LISTEN_CALL_STATE);

        // End-of-video actions: like, share and add to album.
        endMenu = View.inflate(this, R.layout.video_end_menu, null);
        endMenu.findViewById(R.id.video_end_like).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                toggleLike();
            }
        });
        endMenu.findViewById(R.id.video_end_share).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                share();
            }
        });
        endMenu.findViewById(R.id.video_end_add).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                addToAlbum();
            }
        });

        ((TextView) findViewById(R.id.video_time1)).setTypeface(Fonts.getRobotoLightItalic());
        ((TextView) findViewById(R.id.video_time2)).setTypeface(Fonts.getRobotoLightItalic());

        qualityMenu = new PopupMenu(this, findViewById(R.id.video_quality_btn));
        // The picked index is saved under the current network type, so setQualityByNetwork offers
        // it again next time on that same type of network.
        qualityMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem menuItem) {
                String net = NetworkStateReceiver.getNetworkType();
                getSharedPreferences((String) null, MODE_PRIVATE).edit().putInt("video_quality_" + net, menuItem.getItemId()).commit();
                switchQuality(menuItem.getItemId());
                return true;
            }
        });
        findViewById(R.id.video_quality_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                qualityMenu.show();
            }
        });
        // Because && binds tighter than ||, the full record is fetched when the video is
        // processing, or when it has neither a 240 URL nor an external URL.
        if (file.processing || (file.url240 == null || file.url240.length() == 0) && (file.urlExternal == null || file.urlExternal.length() == 0)) {
            findViewById(R.id.video_bottombar).setVisibility(View.GONE);
            if (actionBarView != null) {
                actionBarView.setVisibility(View.GONE);
            } else
                getActionBar().hide();
            // Marking the UI hidden lets the later showUI animate the bars in once details arrive.
            uiVisible = false;
            new VideoGetById(file.oid, file.vid, file.accessKey)
                    .setCallback(new Callback<VideoFile>() {
                        @Override
                        public void success(VideoFile ret) {
                            Log.i("vk", "Video file = " + ret);
                            // A null record closes the screen with a not-found toast, and a
                            // still-processing one shows error 4.
                            if (ret == null) {
                                Toast.makeText(NewVideoPlayerActivity.this, R.string.post_not_found, Toast.LENGTH_SHORT).show();
                                finish();
                            } else if (ret.processing) {
                                onError(4);
                            } else {
                                file = ret;
                                setTitle(file.title);
                                // The header fields are refreshed only while the player layout is
                                // the content.
                                if (findViewById(R.id.video_root) != null) {
                                    if (file.duration < 3600)
                                        ((TextView) findViewById(R.id.video_time2)).setText(String.format("%d:%02d", file.duration / 60, file.duration % 60));
                                    else
                                        ((TextView) findViewById(R.id.video_time2)).setText(String.format("%d:%02d:%02d", file.duration / 3600, (file.duration / 60) % 60, file.duration % 60));
                                    seekBar.setMax(file.duration);
                                    // The controls stay up with no auto-hide until the player is
                                    // ready.
                                    showUI();
                                    cancelHideUI();
                                }
                                startFile();
                            }
                        }

                        @Override
                        public void fail(APIRequest.ErrorResponse error) {
                            onError(-1);
                        }
                    }).exec(this);
        } else {
            startFile();
        }

        getActionBar().setDisplayHomeAsUpEnabled(true);
        // Own videos skip the check, since their icons show as added regardless.
        if (file.oid != Global.uid)
            updateAddedState();
        // Only broadcasters holding the given permission reach this receiver; it is unregistered
        // first thing in onDestroy.
        registerReceiver(receiver, new IntentFilter("com.renlaria.android.POST_UPDATED"), "com.renlaria.android.permission.ACCESS_DATA", null);
    }

    /**
     * Runs again after every invalidateOptionsMenu; after the end, add, share and like are hidden
     * because the end menu offers them.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.video_player, menu);
        MenuItem addItem = menu.findItem(R.id.add);
        addItem.setVisible(file.canAdd && !completed);
        addItem = menu.findItem(R.id.share);
        addItem.setVisible(!completed);
        addItem = menu.findItem(R.id.like);
        addItem.setVisible(!completed);
        addItem = menu.findItem(R.id.add);
        addItem.setIcon(addedID == 0 && file.oid != Global.uid ? R.drawable.ic_ab_add : R.drawable.ic_ab_done);
        addItem = menu.findItem(R.id.like);
        addItem.setIcon(file.liked ? R.drawable.ic_videoplayer_like_blue : R.drawable.ic_videoplayer_like);
        MenuItem reportItem = menu.findItem(R.id.report);
        reportItem.setVisible(file.oid != Global.uid);
        return true;
    }

    @Override
    public void onDestroy() {
        unregisterReceiver(receiver);
        super.onDestroy();
        // Releases the wake lock taken in onCreate and frees the player and any WebView.
        wakelock.release();
        if (player != null) {
            player.stopAndRelease();
        }
        if (externalWebView != null) {
            externalWebView.destroy();
            externalWebView = null;
        }
        // Resumes the audio service paused in onCreate.
        Intent intent = new Intent("com.renlaria.android.PLAYER_CONTROL");
        intent.putExtra("action", AudioPlayerService.ACTION_RESUME);
        sendBroadcast(intent);
        // When running as the FLV proxy's relaunch, the process exits 200 ms after destruction.
        if (getIntent().hasExtra("_flv")) {
            new Timer().schedule(new TimerTask() {
                @Override
                public void run() {
                    System.exit(0);
                }
            }, 200);
        }
        ((TelephonyManager)getSystemService(TELEPHONY_SERVICE)).listen(callStateReceiver, PhoneStateListener.LISTEN_NONE);
        // Drops the external 5 s event if it has not fired yet.
        if (trackRunnable != null) {
            getWindow().getDecorView().removeCallbacks(trackRunnable);
            trackRunnable = null;
        }
    }

    /**
     * Shows the spinner while the player waits for data; onPlaybackResumed hides it again.
     */
    @Override
    public void onEndOfBuffer() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                findViewById(R.id.video_progress_wrap).setVisibility(View.VISIBLE);
            }
        });
    }

    /**
     * Maps codes to messages: -1 network, 0 system, 1 decode, 4 not processed; any other code
     * shows nothing. Confirming or cancelling the dialog closes the screen.
     */
    @Override
    public void onError(final int code) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                int message = -1;
                switch (code) {
                    case -1:
                        message = R.string.video_err_network;
                        break;
                    case 0:
                        message = R.string.video_err_os;
                        break;
                    case 1:
                        message = R.string.video_err_decode;
                        break;
                    case 4:
                        message = R.string.err_video_not_processed;
                        break;
                }
                if (message == -1)
                    return;
                new VKAlertDialog.Builder(NewVideoPlayerActivity.this)
                        .setTitle(R.string.error)
                        .setMessage(message)
                        .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                finish();
                            }
                        })
                        .setOnCancelListener(new DialogInterface.OnCancelListener() {
                            @Override
                            public void onCancel(DialogInterface dialog) {
                                finish();
                            }
                        }).show();
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if(item.getItemId()== android.R.id.home){
            onBackPressed();
            return true;
        }
        // For own videos the add item opens the album dialog directly; for others a popup offers
        // the added-list toggle (id 0) or an album (id 1). Presses while a request is in flight
        // fall through.
        if (item.getItemId() == R.id.add && !adding) {
            if (file.oid == Global.uid) {
                addToAlbum();
                return true;
            } else {
                PopupMenu popup;
                View v;
                // From Lollipop on, the popup is anchored to a temporary 10 px tall view placed at
                // the add button's x in the decor view, with right gravity; it is removed when the
                // popup closes.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                    popup = new PopupMenu(this, findViewById(R.id.add));
                    v = null;
                } else {
                    v = new View(this);
                    View addView = findViewById(R.id.add);
                    int[] location = new int[2];
                    addView.getLocationInWindow(location);
                    FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(addView.getWidth(), 10, Gravity.TOP | Gravity.LEFT);
                    lp.leftMargin = location[0];
                    v.setLayoutParams(lp);
                    ((ViewGroup) getWindow().getDecorView()).addView(v);
                    popup = new PopupMenu(this, v, Gravity.RIGHT);
                }
                popup.getMenu().add(0, 0, 0, addedID == 0 ? R.string.video_add_to_added : R.string.video_remove_from_added);
                popup.getMenu().add(0, 1, 0, R.string.video_add_to_album);
                popup.show();
                // Controls stay up while the popup is open and hide 1 s after it closes.
                cancelHideUI();
                final View _v = v;
                popup.setOnDismissListener(new PopupMenu.OnDismissListener() {
                    @Override
                    public void onDismiss(PopupMenu popupMenu) {
                        hideUI(1000);
                        if (_v != null)
                            ((ViewGroup) getWindow().getDecorView()).removeView(_v);
                    }
                });
                popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem item) {
                        if (item.getItemId() == 1) {
                            addToAlbum();
                        } else {
                            addVideo();
                        }
                        return true;
                    }
                });
            }
        }
        // Report opens the report screen with the video's ids and then continues to the remaining
        // checks and the super call.
        if (item.getItemId() == R.id.report) {
            Intent intent = new Intent(this, ReportContentActivity.class);
            intent.putExtra("itemID", file.vid);
            intent.putExtra("ownerID", file.oid);
            intent.putExtra("type", "video");
            startActivity(intent);
        }

        if (item.getItemId() == R.id.like) {
            toggleLike();
            return true;
        }
        if (item.getItemId() == R.id.share) {
            share();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onPause() {
        super.onPause();
        // An ended video is marked for restart when the screen returns.
        if(completed)
            needRestartPlayer = true;
        // A running video is paused, its position kept in needSeekTo, and the controls shown
        // without auto-hide.
        if(playing){
            player.pause();
            ((ImageView)findViewById(R.id.video_btn)).setImageResource(R.drawable.ic_video_play);
            needSeekTo = player.getPosition();
            playing = false;
            showUI();
            cancelHideUI();
        }
        if (externalWebView != null) {
            externalWebView.onPause();
        }
    }

    @Override
    public void onPlaybackCompleted() {
        // A repeating video seeks to 0 and plays again without touching the UI.
        if (file.repeat) {
            player.seek(0);
            player.play();
        } else {
            playing=false;
            completed = true;
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    ((ImageView)findViewById(R.id.video_btn)).setImageResource(R.drawable.ic_videoplayer_replay);
                    showUI();
                    cancelHideUI();
                    invalidateOptionsMenu();
                    // The thumbnail goes back at index 2, above the TextureView at 0, and the end
                    // menu at index 3 above it, then fades in over 350 ms.
                    FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
                    endMenu.setLayoutParams(lp);
                    if (thumb != null) {
                        try {
                            if (thumb.getParent() != null)
                                ((ViewGroup) thumb.getParent()).removeView(thumb);
                            ((ViewGroup) findViewById(R.id.video_root)).addView(thumb, 2);
                        } catch (Exception ignore) {

                        }
                    }
                    if (endMenu.getParent() == null)
                        ((ViewGroup) findViewById(R.id.video_root)).addView(endMenu, 3);
                    endMenu.setAlpha(0f);
                    endMenu.animate().alpha(1f).setDuration(350).start();
                    updateEndMenuIcons();
                }
            });
        }
    }

    @Override
    public void onPlaybackResumed() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                findViewById(R.id.video_progress_wrap).setVisibility(View.GONE);
            }
        });
    }

    @Override
    public void onPlayerReady(int width, int height) {
        // The frame size is kept for resize, and a pending seek from a quality switch, pause or
        // restore is applied before playback starts.
        this.width = width;
        this.height = height;
        if (needSeekTo != -1) {
            player.seek(needSeekTo);
            needSeekTo = -1;
        }
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (thumb != null)
                    if (thumb.getParent() != null)
                        ((ViewGroup) thumb.getParent()).removeView(thumb);
                Log.i("vk", "VIDEO SIZE = " + NewVideoPlayerActivity.this.width + "x" + NewVideoPlayerActivity.this.height);
                resize();
                findViewById(R.id.video_progress_wrap).setVisibility(View.GONE);
                player.play();
                Log.i("vk", "t = " + (System.currentTimeMillis() - t));
                // Sends the "start" event with the current quality index, then shows the controls
                // and hides them 3 s later.
                Analytics.track("video_play")
                        .addParam("video_id", file.oid + "_" + file.vid)
                        .addParam("quality", curQuality)
                        .addParam("position", "start")
                        .addParam("source", referer)
                        .sendNow();
                ((ImageView) findViewById(R.id.video_btn)).setImageResource(R.drawable.ic_video_pause);
                showUI();
                hideUI(3000);
                playing = true;
            }
        });
        ready = true;
        player.play();
    }

    /**
     * Dragging only moves the bar; the seek happens in onStopTrackingTouch.
     */
    @Override
    public void onProgressChanged(SeekBar arg0, int arg1, boolean fromUser) {
    }

    @Override
    protected void onResume() {
        super.onResume();
        AppStateTracker.onActivityResumed(this);
        if (externalWebView != null) {
            externalWebView.onResume();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The position is read again in onCreate as needSeekTo.
        if (player != null)
            outState.putInt("play_position", player.getPosition());
    }

    @Override
    public void onStartTrackingTouch(SeekBar arg0) {
        // Before the player is ready, dragging is ignored and auto-hide is left alone.
        if (ready) {
            seeking = true;
            cancelHideUI();
        }
    }

    @Override
    public void onStopTrackingTouch(SeekBar sb) {
        if (ready) {
            seeking = false;
            // The bar is in seconds, so progress 90 seeks to 90000.
            player.seek(sb.getProgress() * 1000);
            if (!completed)
                hideUI(5000);
        }
    }

    @Override
    public void onUpdateBuffered(int percent) {
        // Buffered percent becomes seconds on the secondary bar; a 200 s video at 35 percent shows
        // 70.
        seekBar.setSecondaryProgress((int) (file.duration * (percent / 100f)));
    }

    @Override
    public void onUpdatePlaybackPosition(final int position) {
        // The count is of callbacks, not seconds, so the "5s" event fires on the fifth update.
        playedTime++;
        if (playedTime >= 5 && !incViewSent) {
            incViewSent = true;
            Analytics.track("video_play")
                    .addParam("video_id", file.oid + "_" + file.vid)
                    .addParam("quality", curQuality)
                    .addParam("position", "5s")
                    .addParam("source", referer)
                    .sendNow();
        }
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (!seeking)
                    seekBar.setProgress(position);
                // Uses the same m:ss or h:mm:ss format as the total, chosen by the duration rather
                // than the position.
                if (file.duration<3600)
                    ((TextView) findViewById(R.id.video_time1)).setText(String.format("%d:%02d", position / 60, position % 60));
                else
                    ((TextView) findViewById(R.id.video_time1)).setText(String.format("%d:%02d:%02d", position / 3600, (position / 60) % 60, position % 60));
            }
        });
    }

    /**
     * Sizes the TextureView to the full real display once, then scales one axis so the frame keeps
     * its aspect ratio. Example: a 1920x1080 display and a 640x480 video in fit mode take the
     * first branch, ratio 1080 / 480 = 2.25, scaleX = 640 * 2.25 / 1920 = 0.75; in fill mode the
     * else branch gives ratio 3 and scaleY = 480 * 3 / 1080 ≈ 1.33, cropping top and bottom.
     */
    public void resize(){
        if (texView != null) {
            int screenWidth = getResources().getDisplayMetrics().widthPixels;
            int screenHeight = getResources().getDisplayMetrics().heightPixels;
            int viewWidth, viewHeight;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                Point point = new Point();
                ((WindowManager)getSystemService(WINDOW_SERVICE)).getDefaultDisplay().getRealSize(point);
                viewWidth = point.x;
                viewHeight = point.y;
            } else {
                // Before Jelly Bean MR1 the raw size comes from reflected getRawWidth and
                // getRawHeight, falling back to the display metrics if either is missing.
                try {
                    Method widthM = Display.class.getMethod("getRawWidth");
                    Method heightM = Display.class.getMethod("getRawHeight");

                    WindowManager wm = (WindowManager)getSystemService(WINDOW_SERVICE);
                    viewWidth = ((Integer)widthM.invoke(wm.getDefaultDisplay()));
                    viewHeight = ((Integer)heightM.invoke(wm.getDefaultDisplay()));
                } catch (Exception e) {
                    viewWidth = screenWidth;
                    viewHeight = screenHeight;
                }
            }
            if (firstResize) {
                texView.setLayoutParams(new FrameLayout.LayoutParams(viewWidth, viewHeight));
            }

            float screenRatio = (float) screenWidth / (float) screenHeight;
            float videoRatio = (float) width / (float) height;

            float scaleX = 1.00001f, scaleY = 1.00001f;

            // The view spans the whole display; only one axis is scaled to keep the video's aspect ratio
            if (fillScreen ? (videoRatio > screenRatio) : (videoRatio < screenRatio)) {
                float ratio = (float) viewHeight / (float) height;
                scaleX = (float) width * ratio / viewWidth;
            } else {
                float ratio = (float) viewWidth / (float) width;
                scaleY = (float) height * ratio / viewHeight;
            }

            Log.i("vk", "Video scale: " + scaleX + ", " + scaleY);
            if (firstResize) {
                texView.setTranslationX(0);
                texView.setTranslationY(0);
                texView.setScaleX(scaleX);
                texView.setScaleY(scaleY);
                firstResize = false;
            } else {
                // Later calls animate scale over 300 ms and bring any translation back to 0.
                ObjectAnimator animX = ObjectAnimator.ofFloat(texView, "scaleX", scaleX);
                ObjectAnimator animY = ObjectAnimator.ofFloat(texView, "scaleY", scaleY);
                AnimatorSet set = new AnimatorSet();
                AnimatorSet.Builder animSetBuilder = set.play(animX).with(animY);
                if (texView.getTranslationX() != 0)
                    animSetBuilder.with(ObjectAnimator.ofFloat(texView, "translationX", 0));
                if (texView.getTranslationY() != 0)
                    animSetBuilder.with(ObjectAnimator.ofFloat(texView, "translationY", 0));
                set.setDuration(300);
                set.setInterpolator(new DecelerateInterpolator());
                set.start();
            }
        }
    }

    /**
     * Labels indexed by quality index 0 to 4; startFile never counts more than five qualities, so
     * menu indices stay within this array.
     */
    public static final String[] QUALITY_OPTIONS = new String[]{"240", "360", "480", "720", "1080"};

}
