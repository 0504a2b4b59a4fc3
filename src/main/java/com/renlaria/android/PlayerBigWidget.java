/*
 * Renders every placed instance of the large player home-screen widget from the state of the
 * shared AudioPlayerService instance. update builds one RemoteViews: when a track is loaded it
 * wires the control buttons to service PendingIntents and shows title, artist, cover and shuffle
 * and repeat state; otherwise it blanks the texts, removes the button handlers and sends a tap on
 * the widget body to the audio list screen. The system calls onUpdate, and the public static
 * update can also be called directly to refresh the widget.
 */
package com.renlaria.android;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.view.View;
import android.widget.RemoteViews;

import com.renlaria.android.cache.AlbumArtRetriever;
import com.renlaria.android.fragments.AudioListFragment;
import com.renlaria.android.navigation.Navigator;
import com.renlaria.android.ui.drawable.RecoloredDrawable;

public class PlayerBigWidget extends AppWidgetProvider {

    /**
     * The ids passed in are ignored; update redraws all instances itself.
     */
    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        update(context, appWidgetManager);
    }

    public static void update(Context context, AppWidgetManager appWidgetManager){
        // A single RemoteViews describes the whole widget and is pushed to all instances at the
        // end.
        RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.widget_player_big);

        Intent w_player_play_pause_i = new Intent(context, AudioPlayerService.class);
        // Every PendingIntent here uses request code 0 and targets the same service, and
        // PendingIntent matching ignores extras, so a distinct action per button keeps them from
        // resolving to one shared PendingIntent carrying the same extras.
        w_player_play_pause_i.setAction("PlayPause");
        w_player_play_pause_i.putExtra("action", AudioPlayerService.ACTION_PLAY_PAUSE);
        PendingIntent w_player_play_pause = PendingIntent.getService(context, 0, w_player_play_pause_i, PendingIntent.FLAG_IMMUTABLE);

        Intent w_player_next_i = new Intent(context, AudioPlayerService.class);
        w_player_next_i.setAction("Next");
        w_player_next_i.putExtra("action", AudioPlayerService.ACTION_NEXT);
        PendingIntent w_player_next = PendingIntent.getService(context, 0, w_player_next_i, PendingIntent.FLAG_IMMUTABLE);

        Intent w_player_prev_i = new Intent(context, AudioPlayerService.class);
        w_player_prev_i.setAction("Prev");
        w_player_prev_i.putExtra("action", AudioPlayerService.ACTION_PREV);
        PendingIntent w_player_prev = PendingIntent.getService(context, 0, w_player_prev_i, PendingIntent.FLAG_IMMUTABLE);

        Intent w_player_shuffle_i = new Intent(context, AudioPlayerService.class);
        w_player_shuffle_i.setAction("Shuffle");
        w_player_shuffle_i.putExtra("action", AudioPlayerService.ACTION_SHUFFLE);
        PendingIntent w_player_shuffle = PendingIntent.getService(context, 0, w_player_shuffle_i, PendingIntent.FLAG_IMMUTABLE);

        Intent w_player_repeat_i = new Intent(context, AudioPlayerService.class);
        w_player_repeat_i.setAction("Repeat");
        w_player_repeat_i.putExtra("action", AudioPlayerService.ACTION_REPEAT);
        PendingIntent w_player_repeat = PendingIntent.getService(context, 0, w_player_repeat_i, PendingIntent.FLAG_IMMUTABLE);

        Intent w_player_show_i = new Intent(context, AudioPlayerService.class);
        w_player_show_i.setAction("Show");
        w_player_show_i.putExtra("action", AudioPlayerService.ACTION_SHOW);
        w_player_show_i.putExtra("from_notify", true);
        PendingIntent w_player_show = PendingIntent.getService(context, 0, w_player_show_i, PendingIntent.FLAG_IMMUTABLE);

        // Used only in the idle branch, where a tap on the widget body opens the AudioListFragment
        // screen through the activity intent built by Navigator.
        Intent w_open_app_i = new Navigator(AudioListFragment.class).intent(context);
        w_open_app_i.setAction("fdsafsafdsafs");
        final PendingIntent w_open_app = PendingIntent.getActivity(context, 0, w_open_app_i, PendingIntent.FLAG_IMMUTABLE);

        // Active state needs both a live service instance and a current file; every other case
        // falls to the idle branch.
        if (AudioPlayerService.sharedInstance != null && AudioPlayerService.sharedInstance.getCurrentFile() != null) {
            AudioFile track = AudioPlayerService.sharedInstance.getCurrentFile();

            if(track!=null) {
                views.setOnClickPendingIntent(R.id.w_player_play_pause, w_player_play_pause);
                views.setOnClickPendingIntent(R.id.w_player_next, w_player_next);
                views.setOnClickPendingIntent(R.id.w_player_prev, w_player_prev);
                views.setOnClickPendingIntent(R.id.w_player_shuffle, w_player_shuffle);
                views.setOnClickPendingIntent(R.id.w_player_repeat, w_player_repeat);
                // The clickbox covers the widget body; while a track is loaded, a tap sends the
                // show action to the service instead of opening the app.
                views.setOnClickPendingIntent(R.id.w_player_clickbox, w_player_show);

                views.setTextViewText(R.id.w_player_artist, track.artist);
                views.setTextViewText(R.id.w_player_title, track.title);

                // With no cover bitmap, the placeholder is shown in place of the cover view.
                Bitmap cover = AlbumArtRetriever.getCoverImage(track.aid, track.oid, 0);
                if(cover!=null) {
                    views.setImageViewBitmap(R.id.w_player_cover, cover);
                    views.setViewVisibility(R.id.w_player_cover, View.VISIBLE);
                    views.setViewVisibility(R.id.w_player_placeholder, View.GONE);
                }else{
                    views.setViewVisibility(R.id.w_player_cover, View.GONE);
                    views.setViewVisibility(R.id.w_player_placeholder, View.VISIBLE);
                }
            }

            // setSingleLine is applied through a reflective RemoteViews call on the artist text.
            views.setBoolean(R.id.w_player_artist, "setSingleLine", true);
            // The play/pause icon mirrors isPlaying: pause while playing, play otherwise.
            views.setImageViewResource(R.id.w_player_play_pause, AudioPlayerService.sharedInstance.isPlaying() ? R.drawable.ic_pause_48dp : R.drawable.ic_play_48dp);

            // An active shuffle mode is shown with a recolored bitmap copy of the icon, since
            // RemoteViews cannot take a Drawable object; the plain resource marks it off. Repeat
            // below follows the same rule with isLoop.
            if (AudioPlayerService.sharedInstance.isRandom())
                views.setImageViewBitmap(R.id.w_player_shuffle, getSelectedIcon(context, R.drawable.ic_shuffle_24dp));
            else
                views.setImageViewResource(R.id.w_player_shuffle, R.drawable.ic_shuffle_24dp);

            if (AudioPlayerService.sharedInstance.isLoop())
                views.setImageViewBitmap(R.id.w_player_repeat, getSelectedIcon(context, R.drawable.ic_repeat_24dp));
            else
                views.setImageViewResource(R.id.w_player_repeat, R.drawable.ic_repeat_24dp);

            // Hides the inactive overlay and restores the touch highlight backgrounds that the
            // idle branch replaces with a zero background color.
            views.setViewVisibility(R.id.w_player_inactive_view, View.GONE);
            views.setInt(R.id.w_player_play_pause, "setBackgroundResource", R.drawable.highlight);
            views.setInt(R.id.w_player_next, "setBackgroundResource", R.drawable.highlight);
            views.setInt(R.id.w_player_prev, "setBackgroundResource", R.drawable.highlight);
            views.setInt(R.id.w_player_shuffle, "setBackgroundResource", R.drawable.highlight_icon);
            views.setInt(R.id.w_player_repeat, "setBackgroundResource", R.drawable.highlight_icon);

        } else {
            views.setOnClickPendingIntent(R.id.w_player_clickbox, w_open_app);
            views.setTextViewText(R.id.w_player_title, "");
            views.setTextViewText(R.id.w_player_artist, "");

            // A color of 0 is fully transparent, removing the highlight so the disabled buttons
            // give no touch feedback.
            views.setInt(R.id.w_player_play_pause, "setBackgroundColor", 0);
            views.setInt(R.id.w_player_next,       "setBackgroundColor", 0);
            views.setInt(R.id.w_player_prev,       "setBackgroundColor", 0);
            views.setInt(R.id.w_player_shuffle,    "setBackgroundColor", 0);
            views.setInt(R.id.w_player_repeat,     "setBackgroundColor", 0);

            views.setViewVisibility(R.id.w_player_cover, View.GONE);
            views.setViewVisibility(R.id.w_player_placeholder, View.VISIBLE);
            views.setViewVisibility(R.id.w_player_inactive_view, View.VISIBLE);

            // From JELLY_BEAN on, null is passed, which removes each button's click handler; on
            // older levels a PendingIntent for an empty activity Intent is set in its place.
            PendingIntent empty = null;
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN)
            {
                empty = PendingIntent.getActivity(context, 0, new Intent(), PendingIntent.FLAG_CANCEL_CURRENT);
            }
            views.setOnClickPendingIntent(R.id.w_player_play_pause, empty);
            views.setOnClickPendingIntent(R.id.w_player_next, empty);
            views.setOnClickPendingIntent(R.id.w_player_prev, empty);
            views.setOnClickPendingIntent(R.id.w_player_shuffle, empty);
            views.setOnClickPendingIntent(R.id.w_player_repeat, empty);
        }

        ComponentName thisWidget = new ComponentName(context, PlayerBigWidget.class);
        // Targets every instance of the ComponentName, not only the ids passed to onUpdate.
        appWidgetManager.updateAppWidget(appWidgetManager.getAppWidgetIds(thisWidget), views);
    }

    /**
     * Draws the drawable through RecoloredDrawable into a new ARGB_8888 bitmap of the drawable's
     * intrinsic size; that size must be positive, since Bitmap.createBitmap rejects zero or
     * negative dimensions.
     */
    private static Bitmap getSelectedIcon(Context context, int resId){
        Drawable drawable = context.getResources().getDrawable(resId);
        RecoloredDrawable recolored = new RecoloredDrawable(drawable, 0xFF5A8FCC);
        Bitmap bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
        // Bounds must match the bitmap, since a Drawable draws only within its bounds and has
        // empty bounds by default.
        recolored.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
        recolored.draw(new Canvas(bitmap));
        return bitmap;
    }

}
