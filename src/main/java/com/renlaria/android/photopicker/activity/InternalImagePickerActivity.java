/*
 * Lets the user pick images from device albums and returns them as serialized strings. onCreate
 * copies the intent options into SelectionContext and the controllers, builds the action bar with
 * the album spinner and done button, starts album loading, and fills the spinner when the
 * albums-loaded notification arrives. Picking an album replaces the container with an
 * ImagePickerFragment; in single mode the fragment's done action or the cropper's finish calls
 * finishActivityAndSetResult. That method cancels when nothing is selected, and otherwise offers
 * completion options or finishes with the image strings, the chosen option index and, with
 * force_thumb, the crop bounds. Listeners added to NotificationCenter in onCreate are removed in
 * onDestroy.
 */
package com.renlaria.android.photopicker.activity;

import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Fragment;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.Spinner;

import com.renlaria.android.photopicker.R;
import com.renlaria.android.photopicker.adapter.AlbumPickSpinnerAdapter;
import com.renlaria.android.photopicker.controller.MainController;
import com.renlaria.android.photopicker.controller.SelectionContext;
import com.renlaria.android.photopicker.core.Logger;
import com.renlaria.android.photopicker.events.NotificationCenter;
import com.renlaria.android.photopicker.events.NotificationListener;
import com.renlaria.android.photopicker.fragment.ImagePickerFragment;
import com.renlaria.android.photopicker.model.AlbumEntry;
import com.renlaria.android.photopicker.model.ImageEntry;
import com.renlaria.android.photopicker.utils.AnimUtils;
import com.renlaria.android.photopicker.utils.MediaStoreUtils;
import com.renlaria.android.photopicker.view.ImageCropper;
import com.renlaria.android.photopicker.view.ImageViewer;

import java.util.ArrayList;

public class InternalImagePickerActivity extends Activity {
    private final static String TAG = "InternalImagePickerActivity";

    /**
     * Both views are assigned in createActionBarView, which runs from initActionBar before any
     * notification listener is registered; selectionCounterUpdate uses done without a null check.
     */
    private Spinner spinner;
    private Button done;

    /**
     * Stays null until albums load with at least one entry, which is why onConfigurationChanged
     * checks it.
     */
    private AlbumPickSpinnerAdapter spinnerAdapter;
    /**
     * Kept in a field so onDestroy can unregister it if the albums never finished loading while
     * this activity lived.
     */
    private NotificationListener albumsLoadedListener;

    private boolean singleMode;
    private int selectionLimit;
    private boolean forceThumb;
    private boolean preventStyling;
    //optional
    private float cropLeft, cropTop, cropRight, cropBottom;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        // Defaults to -1 when the caller passes no limit, and is handed to SelectionContext.init
        // as is.
        selectionLimit = intent.getIntExtra("selection_limit", -1);
        singleMode = intent.getBooleanExtra("single_mode", false);
        forceThumb = intent.getBooleanExtra("force_thumb", false);
        preventStyling = intent.getBooleanExtra("prevent_styling", false);


        // SelectionContext is a shared singleton that the picker fragments read, so it is set up
        // before any fragment is shown; each completion option list is null when its extra is
        // absent.
        SelectionContext.getInstance().init(selectionLimit,
                singleMode,
                preventStyling,
                intent.hasExtra("complete_options") ? intent.getStringArrayListExtra("complete_options") : null,
                intent.hasExtra("complete_single_options") ? intent.getStringArrayListExtra("complete_single_options") : null
        );

        // Set up before loading starts, because onAlbumsLoaded reads the album entries from
        // MainController's media store controller.
        MainController.getInstance().init(this);
        ImageViewer.getInstance().setParentActivity(this);

        // Must run before any listener fires, since it assigns spinner and done.
        initActionBar();

        setContentView(R.layout.activity_image_picker);

        // albums loaded
        NotificationCenter.getInstance().addListener(7, albumsLoadedListener = new NotificationListener() {
            @Override
            public void onNotification(int eventType, int eventId, Object args[]) {
                // The listener removes itself first, so a later event with the same id cannot
                // rebuild the spinner a second time.
                NotificationCenter.getInstance().removeListener(this);
                onAlbumsLoaded();
            }
        });
        // Listeners are registered before loading starts, so a notification sent during loading is
        // not missed.
        MediaStoreUtils.loadAlbums();

        // image selected / unselected
        NotificationCenter.getInstance().addListener(1, selectionCounterUpdate);
        NotificationCenter.getInstance().addListener(2, selectionCounterUpdate);

        // selection limit reached
        NotificationCenter.getInstance().addListener(6, selectionLimitReached);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // NotificationCenter is reached through getInstance, so without these removals it would
        // keep calling listeners that touch this destroyed activity's views.
        NotificationCenter.getInstance().removeListener(selectionCounterUpdate);
        NotificationCenter.getInstance().removeListener(selectionLimitReached);
        NotificationCenter.getInstance().removeListener(albumsLoadedListener);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // The adapter only exists once albums have loaded; notifying it redraws the spinner rows
        // for the new configuration.
        if (spinnerAdapter != null) {
            spinnerAdapter.notifyDataSetChanged();
        }
    }



    private void onAlbumsLoaded() {
        // The progress view is hidden in both outcomes: an album list or the no-images message.
        findViewById(R.id.progress).setVisibility(View.GONE);
        final ArrayList<AlbumEntry> albums = MainController.getInstance().getMediaStoreController().getAlbumEntries();
        // A null or empty album list shows the no-images message and hides the spinner.
        if (albums != null && albums.size() != 0) {
            spinnerAdapter = new AlbumPickSpinnerAdapter(this, albums);
            spinner.setAdapter(spinnerAdapter);
            spinner.setVisibility(View.VISIBLE);
            spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                    try {
                        // Position i indexes the same albums list given to the adapter, and each
                        // selection builds a new fragment.
                        ImagePickerFragment fr = ImagePickerFragment.getInstance(albums.get(i).getId(), false, false);
                        // Outside single mode no done callback is set on the fragment, so
                        // finishing goes only through the action bar done button.
                        if (singleMode) {
                            if (forceThumb) {
                                fr.setOnItemSelectedListener(new ImagePickerFragment.OnItemSelectedListener() {
                                    @Override
                                    public boolean onItemSelected(final Activity activity, ArrayList<ImageEntry> bucketImages, int position,
                                                                  Runnable onDoneClickCallback, ImageViewer.PhotoViewerProvider provider) {
                                        // With force_thumb, tapping an image opens the cropper
                                        // instead, and closing the cropper runs the fragment's
                                        // done callback.
                                        ImageCropper.getInstance().openPhoto(activity, bucketImages, position, provider);
                                        ImageCropper.getInstance().setOnDismissCallback(onDoneClickCallback);
                                        ImageCropper.getInstance().setCallback(new ImageCropper.Listener() {
                                            @Override
                                            public void onCropFinished(float left, float top, float right, float bottom) {
                                                // The bounds are stored before finishing, because
                                                // internalFinishActivity puts them into the result
                                                // when forceThumb is set.
                                                cropLeft=left;
                                                cropTop=top;
                                                cropRight=right;
                                                cropBottom=bottom;
                                                Log.d("Upload", String.format("%fx%f, %f,%f", left, top, right, bottom));
                                                finishActivityAndSetResult();
                                            }
                                        });
                                        return true;
                                    }
                                });
                            } else {
                                fr.setOnDoneClickCallback(new Runnable() {
                                    @Override
                                    public void run() {
                                        finishActivityAndSetResult();
                                    }
                                });
                            }
                        }
                        showFragment(fr, true);
                    } catch (Exception e) {
                        // Any failure while building or showing the fragment is only logged, and
                        // the current content stays.
                        Logger.e(TAG, "", e);
                    }
                }

                @Override
                public void onNothingSelected(AdapterView<?> adapterView) {

                }
            });
        } else {
            findViewById(R.id.tv_no_images_message).setVisibility(View.VISIBLE);
            spinner.setVisibility(View.GONE);
        }
    }

    public void finishActivityAndSetResult(){
        // With an empty selection the activity cancels straight away and shows no options dialog.
        if (SelectionContext.getInstance().getSelection().size() == 0) {
            setResult(RESULT_CANCELED);
            finish();
            return;
        }
        // The options dialog appears only when completion options exist; otherwise chosen_option
        // is -1.
        if (SelectionContext.getInstance().getCompleteOptionsSize() > 0) {
            showOptions();
        } else {
            internalFinishActivity(-1);
        }
    }

    private void internalFinishActivity(int option) {
        ArrayList<String> uris = new ArrayList<String>();
        for (ImageEntry entry : SelectionContext.getInstance().getSelection()) {
            uris.add(entry.serializeToString());
        }
        // Covers the same empty case when this method is reached from the options dialog.
        if (uris.size() == 0) {
            setResult(RESULT_CANCELED);
            finish();
            return;
        }
        Intent data = new Intent();
        data.putExtra("images", uris);
        data.putExtra("chosen_option", option);
        // The crop extras are present only with force_thumb; otherwise the caller gets no crop
        // keys.
        if (forceThumb) {
            data.putExtra("cropLeft", cropLeft);
            data.putExtra("cropTop", cropTop);
            data.putExtra("cropRight", cropRight);
            data.putExtra("cropBottom", cropBottom);
        }
        setResult(RESULT_OK, data);
        finish();
    }

    private void showOptions() {
        final CharSequence[] options = SelectionContext.getInstance().getCompleteOptions();
        if (options == null || options.length == 0) {
            finishActivity(RESULT_OK);
            return;
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        // The plural form of the title follows the number of selected images.
        builder.setTitle(getResources().getQuantityString(R.plurals.share_photo_plural, SelectionContext.getInstance().getSelection().size()));
        builder.setItems(options, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                // The index of the tapped option becomes chosen_option in the result.
                internalFinishActivity(i);
            }
        });
        AlertDialog dialog = builder.create();
        dialog.show();
    }

    private void initActionBar() {
        // The custom view takes the whole bar, replacing the standard home and title elements.
        getActionBar().setDisplayShowCustomEnabled(true);
        getActionBar().setDisplayHomeAsUpEnabled(false);
        getActionBar().setDisplayShowHomeEnabled(false);
        getActionBar().setDisplayShowTitleEnabled(false);
        getActionBar().setDisplayUseLogoEnabled(false);
        getActionBar().setCustomView(createActionBarView(),
                new ActionBar.LayoutParams(ActionBar.LayoutParams.MATCH_PARENT, ActionBar.LayoutParams.MATCH_PARENT));
    }


    private View createActionBarView() {
        View v = LayoutInflater.from(this).inflate(R.layout.ab_image_picker, null);
        done = (Button) v.findViewById(R.id.button_done);
        spinner = (Spinner) v.findViewById(R.id.spinner);
        // INVISIBLE rather than GONE keeps the spinner's layout space until the albums load.
        spinner.setVisibility(View.INVISIBLE);
        done.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                // The listener runs once, at the first pre-draw after layout, when done has its
                // real width. For example, a 120px button gives the spinner a 120px right margin
                // so the spinner does not run under it.
                done.getViewTreeObserver().removeOnPreDrawListener(this);
                try {
                    ((RelativeLayout.LayoutParams) spinner.getLayoutParams()).rightMargin = done.getWidth();
                } catch (Exception e) {
                }
                // Returning true lets the pending draw go ahead.
                return true;
            }
        });
        done.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finishActivityAndSetResult();
            }
        });
        return v;
    }

    private void showFragment(Fragment fr, boolean animated) {
        try {
            if (animated) {
                // commitAllowingStateLoss still performs the replace when the selection arrives
                // after state was saved, at the cost of losing that transaction on restore.
                getFragmentManager().beginTransaction()
                        .setCustomAnimations(R.animator.scale_in,
                                R.animator.scale_out).replace(R.id.container, fr).commitAllowingStateLoss();
            } else {
                getFragmentManager().beginTransaction().replace(R.id.container, fr).commitAllowingStateLoss();
            }
        } catch (Exception e) {
            Logger.e(TAG, "", e);
        }
    }

    private final NotificationListener selectionCounterUpdate = new NotificationListener() {
        @Override
        public void onNotification(int eventType, int eventId, Object args[]) {
            // For example, 3 selected images give "done_cap (3)", while 0 show the bare label.
            int cnt = SelectionContext.getInstance().getSelection().size();
            if (cnt == 0) {
                done.setText(getString(R.string.done_cap));
            } else {
                done.setText(getString(R.string.done_cap) + " (" + cnt + ")");
            }
        }
    };

    private final NotificationListener selectionLimitReached = new NotificationListener() {
        @Override
        public void onNotification(int eventType, int eventId, Object args[]) {
            // Shakes the done button to signal the limit; done is checked because it may not be
            // assigned yet.
            if (done != null) {
                AnimUtils.shakeBadge(done);
            }
        }
    };
}
