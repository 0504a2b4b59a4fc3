/*
 * Shows a person's audio list, or recommendations in sim mode, with search, swipe-to-refresh,
 * per-track actions and a now-playing panel. loadData and search send requests whose callbacks
 * fill displayList or searchResults. shownList picks one of them by whether searchQuery is set,
 * and the adapter, play and the empty message all read through it. Playback runs through intents
 * to AudioPlayerService. Its state broadcasts and progress callbacks, registered in onCreateView
 * and removed in onDestroyView, drive updatePlayer. Requests outlive the view and are cancelled
 * only in onDestroy, so callbacks test list for null to tell whether the view still exists.
 */
package com.renlaria.android.fragments;

import android.app.AlertDialog;
import android.app.Fragment;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.SearchView;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewFlipper;

import com.renlaria.android.AudioFile;
import com.renlaria.android.AudioPlayerService;
import com.renlaria.android.Global;
import com.renlaria.android.R;
import com.renlaria.android.api.APIRequest;
import com.renlaria.android.api.ListAPIRequest;
import com.renlaria.android.api.ResultlessAPIRequest;
import com.renlaria.android.api.ResultlessCallback;
import com.renlaria.android.api.VKAPIRequest;
import com.renlaria.android.apicoffee.AudioGetSim;
import com.renlaria.android.cache.AlbumArtRetriever;
import com.renlaria.android.data.VKList;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class AudioListFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener {

    /**
     * A one-shot handoff: onSimMode, setOid and setAid must be called before the fragment is
     * created. onCreate copies the values into the instance and resets them, so the next instance
     * is a normal list.
     */
    private static boolean simMode;
    private static int simOid, simAid;

    /**
     * Full list from loadData, kept across view recreation.
     */
    List<AudioFile> displayList = new ArrayList<>();
    List<AudioFile> searchResults = new ArrayList<>();
    RecyclerView.Adapter adapter;
    RecyclerView list;
    View refreshLayout;
    boolean refreshing;
    /**
     * Set by play to 2 when playing search results and 1 for the main list.
     */
    int currentPlaylist;
    /**
     * currentRequest is the latest request in flight, cancelled in onDestroy and checked in
     * onCreateView so a recreated view does not start a second load. errorRequest is the one the
     * empty-view tap re-runs after a failure.
     */
    APIRequest searchRequest, currentRequest, errorRequest;
    ProgressBar panelProgress, itemProgress;

    private View view, progress;
    private TextView emptyView;
    private boolean sim, loaded, failed;
    /**
     * progressPosition is -1 when no row shows the playing track's progress bar.
     */
    private int oid, aid, ownerId, progressPosition = -1;
    private String searchQuery;
    private AudioFile panelFile;
    private AudioListProgressCallback progressCallback;

    /**
     * On every player state change the panel is refreshed and all rows are rebound.
     */
    private final BroadcastReceiver stateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            updatePlayer();
        }
    };

    public static void onSimMode() {
        simMode = true;
    }

    public static void setOid(int id) {
        simOid = id;
    }

    public static void setAid(int id) {
        simAid = id;
    }

    /**
     * Package-level accessors for the helper callback classes that need this fragment's private
     * state.
     */
    static View rootView(AudioListFragment f) {
        return f.view;
    }

    static void setProgressPosition(AudioListFragment f, int pos) {
        f.progressPosition = pos;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (simMode) {
            sim = true;
            oid = simOid;
            aid = simAid;
            simMode = false;
            simOid = simAid = 0;
        }
        // The owner comes from the "uid" argument and falls back to Global.uid when there are no
        // arguments or no such key.
        ownerId = getArguments() != null ? getArguments().getInt("uid", Global.uid) : Global.uid;
        progressCallback = new AudioListProgressCallback(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.audio_list, container, false);
        getActivity().setTitle(sim ? R.string.audio_recommendations : R.string.audios);
        progress = view.findViewById(R.id.audio_progress);
        emptyView = (TextView) view.findViewById(R.id.audio_empty);
        refreshLayout = view.findViewById(R.id.audio_refresh);
        ((SwipeRefreshLayout) refreshLayout).setOnRefreshListener(this);
        list = (RecyclerView) view.findViewById(R.id.audio_list);
        list.setLayoutManager(new LinearLayoutManager(getActivity()));
        adapter = new AudioAdapter();
        // Each notifyDataSetChanged also refreshes the empty message, so it follows list changes
        // without separate calls.
        adapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {
                updateEmpty();
            }
        });
        list.setAdapter(adapter);
        panelProgress = (ProgressBar) view.findViewById(R.id.audio_panel_progress);
        view.findViewById(R.id.audio_panel_play).setOnClickListener(new PlayerButton(AudioPlayerService.ACTION_PLAY_PAUSE));
        view.findViewById(R.id.audio_panel_next).setOnClickListener(new PlayerButton(AudioPlayerService.ACTION_NEXT));
        view.findViewById(R.id.audio_panel_prev).setOnClickListener(new PlayerButton(AudioPlayerService.ACTION_PREV));
        SearchView search = (SearchView) view.findViewById(R.id.audio_search);
        // Search is hidden in sim mode.
        search.setVisibility(sim ? View.GONE : View.VISIBLE);
        search.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                search(query);
                return false;
            }

            @Override
            public boolean onQueryTextChange(String text) {
                // Clearing the text returns to the full list, but only when a search is active, so
                // typing into an empty box sends no clearSearch.
                if (text.length() == 0 && searchQuery != null)
                    clearSearch();
                return false;
            }
        });
        emptyView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Taps on the empty view retry only after a failure, and they re-run the request
                // that failed.
                if (failed && errorRequest != null) {
                    failed = false;
                    progress.setVisibility(View.VISIBLE);
                    emptyView.setVisibility(View.GONE);
                    currentRequest = errorRequest;
                    errorRequest.exec(getActivity());
                }
            }
        });
        // A recreated view whose data already arrived is shown at once. If a request is still in
        // flight, nothing new starts; its callback fills the list when it returns.
        if (loaded) {
            showContent();
        } else if (currentRequest == null) {
            loadData();
        }
        AudioPlayerService.addProgressCallback(progressCallback);
        IntentFilter filter = new IntentFilter(AudioPlayerService.ACTION_STATE_CHANGED);
        // From API 33 the flag form is used, and RECEIVER_NOT_EXPORTED keeps broadcasts from other
        // apps out.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU)
            getActivity().registerReceiver(stateReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
        else
            getActivity().registerReceiver(stateReceiver, filter);
        updatePlayer();
        return view;
    }

    @Override
    public void onDestroyView() {
        // Undoes the registrations from onCreateView. Nulling list marks the view as gone for
        // callbacks that may still arrive.
        AudioPlayerService.removeProgressCallback(progressCallback);
        getActivity().unregisterReceiver(stateReceiver);
        list = null;
        itemProgress = null;
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        // Requests are cancelled only here, not with the view, so a load begun before a view
        // teardown still completes.
        if (currentRequest != null)
            currentRequest.cancel();
        if (searchRequest != null)
            searchRequest.cancel();
        super.onDestroy();
    }

    private void loadData() {
        AudioListDisplayCallback callback = new AudioListDisplayCallback(new AudioListActionListener(this, null, null), this) {
            @Override
            public void success(VKList<AudioFile> result) {
                // If the view is gone, the result is just stored; a later onCreateView sees loaded
                // and shows it through showContent.
                loaded = true;
                failed = false;
                if (list != null)
                    super.success(result);
                else
                    displayList = new ArrayList<>(result);
            }

            @Override
            public void fail(VKAPIRequest.VKErrorResponse error) {
                super.fail(error);
                showError();
            }
        };
        // Sim mode asks for tracks similar to oid/aid; otherwise it fetches up to 6000 of the
        // owner's tracks.
        if (sim)
            currentRequest = new AudioGetSim(oid, aid).setCallback(callback);
        else
            currentRequest = new ListAPIRequest<AudioFile>("audio.get", AudioFile.class).param("owner_id", ownerId).param("count", 6000).setCallback(callback);
        currentRequest.exec(getActivity());
    }

    @Override
    public void onRefresh() {
        // While refreshing, search keeps the current results on screen and leaves the spinner to
        // the swipe layout.
        refreshing = true;
        if (searchQuery != null)
            search(searchQuery);
        else
            loadData();
    }

    void search(String q) {
        // The previous search is cancelled so a slower old response cannot replace the new
        // results.
        if (searchRequest != null)
            searchRequest.cancel();
        searchQuery = q;
        if (!refreshing) {
            searchResults.clear();
            adapter.notifyDataSetChanged();
            refreshLayout.setVisibility(View.GONE);
            emptyView.setVisibility(View.GONE);
            progress.setVisibility(View.VISIBLE);
        }
        searchRequest = new ListAPIRequest<AudioFile>("audio.search", AudioFile.class).param("q", q).param("count", 100)
                .setCallback(new AudioListSearchCallback(this, this) {
                    @Override
                    public void success(VKList<AudioFile> result) {
                        failed = false;
                        super.success(result);
                    }

                    @Override
                    public void fail(VKAPIRequest.VKErrorResponse error) {
                        super.fail(error);
                        showError();
                    }
                });
        // Also tracked as currentRequest so onDestroy cancels it.
        currentRequest = searchRequest;
        searchRequest.exec(getActivity());
    }

    void clearSearch() {
        if (searchRequest != null)
            searchRequest.cancel();
        searchRequest = null;
        searchQuery = null;
        searchResults.clear();
        // Runs the search callback's refresh with searchQuery already null, so the adapter falls
        // back to displayList.
        new AudioListSearchRefresh(new AudioListSearchCallback(this, this)).run();
    }

    List<AudioFile> shownList() {
        // Any non-null query, even an empty one, selects searchResults.
        return searchQuery != null ? searchResults : displayList;
    }

    void showContent() {
        progress.setVisibility(View.GONE);
        refreshLayout.setVisibility(View.VISIBLE);
        updateEmpty();
    }

    private void showError() {
        failed = true;
        if (list == null)
            return;
        refreshDone();
        progress.setVisibility(View.GONE);
        refreshLayout.setVisibility(View.GONE);
        emptyView.setText(R.string.audio_load_error);
        emptyView.setVisibility(View.VISIBLE);
    }

    void refreshDone() {
        refreshing = false;
        ((SwipeRefreshLayout) refreshLayout).setRefreshing(false);
    }

    void updateList() {
        adapter.notifyDataSetChanged();
    }

    private void updateEmpty() {
        // While the spinner shows, or after a failure, the empty view is left alone so the error
        // text is not overwritten by an empty message.
        if (progress.getVisibility() == View.VISIBLE || failed)
            return;
        emptyView.setText(searchQuery != null ? R.string.audio_nothing_found : R.string.audio_empty);
        emptyView.setVisibility(shownList().isEmpty() ? View.VISIBLE : View.GONE);
    }

    void play(int position) {
        currentPlaylist = searchQuery != null ? 2 : 1;
        Intent intent = new Intent(getActivity(), AudioPlayerService.class);
        intent.putExtra("action", AudioPlayerService.ACTION_PLAY);
        // The service gets a copy of the shown list, and position indexes into that same list.
        intent.putParcelableArrayListExtra("list", new ArrayList<>(shownList()));
        intent.putExtra("position", position);
        getActivity().startService(intent);
    }

    void showActions(AudioFile file) {
        ArrayList<String> keys = new ArrayList<>();
        // Edit and delete are offered only for tracks owned by the current user.
        if (file.oid == Global.uid)
            keys.addAll(Arrays.asList("edit", "delete"));
        keys.addAll(Arrays.asList("enqueue", "sim", "download", "downloadCache", "copy"));
        // This order must match R.array.audio_actions, because each title is picked by the key's
        // index here. For another user's track the first key is "enqueue", which is index 2, so
        // items[0] is titles[2].
        List<String> allKeys = Arrays.asList("edit", "delete", "enqueue", "sim", "download", "downloadCache", "copy");
        String[] titles = getResources().getStringArray(R.array.audio_actions);
        String[] items = new String[keys.size()];
        for (int i = 0; i < items.length; i++)
            items[i] = titles[allKeys.indexOf(keys.get(i))];
        new AlertDialog.Builder(getActivity()).setTitle(file.artist + " - " + file.title)
                .setItems(items, new AudioListActionListener(this, keys, file)).show();
    }

    void showEditDialog(final AudioFile file) {
        final View form = View.inflate(getActivity(), R.layout.audio_edit_dialog, null);
        final EditText artist = (EditText) form.findViewById(R.id.audio_edit_artist);
        final EditText title = (EditText) form.findViewById(R.id.audio_edit_title);
        artist.setText(file.artist);
        title.setText(file.title);
        new AlertDialog.Builder(getActivity()).setTitle(R.string.audio_edit).setView(form)
                .setPositiveButton(R.string.audio_save, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        final String newArtist = artist.getText().toString();
                        final String newTitle = title.getText().toString();
                        new ResultlessAPIRequest("audio.edit").param("owner_id", file.oid).param("audio_id", file.aid)
                                .param("artist", newArtist).param("title", newTitle).setCallback(new ResultlessCallback(AudioListFragment.this) {
                                    @Override
                                    public void success() {
                                        file.artist = newArtist;
                                        file.title = newTitle;
                                        // The edited file may be a search result object, so equal
                                        // entries in displayList get the new names too.
                                        for (AudioFile f : displayList) {
                                            if (f.equals(file)) {
                                                f.artist = newArtist;
                                                f.title = newTitle;
                                            }
                                        }
                                        if (list != null)
                                            updateList();
                                    }
                                }).wrapProgress(getActivity()).exec(getActivity());
                    }
                }).setNegativeButton(R.string.cancel, null).show();
    }

    void showDeleteDialog(AudioFile file) {
        Context ctx = getActivity();
        new AlertDialog.Builder(ctx).setTitle(R.string.audio_delete_title).setMessage(ctx.getString(R.string.audio_delete_confirm, file.artist + " - " + file.title))
                .setPositiveButton(R.string.yes, AudioListDeleteListener.create(this, file, ctx))
                .setNegativeButton(R.string.no, null).show();
    }

    void deleteAudio(final AudioFile file, final Context ctx, DialogInterface dialog, int which) {
        new ResultlessAPIRequest("audio.delete").param("audio_id", file.aid).param("owner_id", file.oid).setCallback(new ResultlessCallback(ctx) {
            @Override
            public void success() {
                // The file is removed from both lists, since it may appear in either or both.
                displayList.remove(file);
                searchResults.remove(file);
                if (list != null)
                    updateList();
                Toast.makeText(ctx, R.string.audio_deleted, Toast.LENGTH_SHORT).show();
            }
        }).wrapProgress(ctx).exec(ctx);
    }

    void enqueue(AudioFile file) {
        Intent intent = new Intent(getActivity(), AudioPlayerService.class);
        intent.putExtra("action", AudioPlayerService.ACTION_ENQUEUE);
        intent.putExtra("file", file);
        getActivity().startService(intent);
        Toast.makeText(getActivity(), R.string.audio_enqueued, Toast.LENGTH_SHORT).show();
    }

    void updatePlayer() {
        if (list == null)
            return;
        AudioPlayerService service = AudioPlayerService.sharedInstance;
        AudioFile file = service != null ? service.getCurrentFile() : null;
        view.findViewById(R.id.audio_panel).setVisibility(file != null ? View.VISIBLE : View.GONE);
        adapter.notifyDataSetChanged();
        if (file == null) {
            panelFile = null;
            return;
        }
        ((TextView) view.findViewById(R.id.audio_panel_play)).setText(service.isPlaying() ? R.string.audio_pause : R.string.audio_play);
        // The same object as last time means the panel already shows this track and only the
        // play/pause label needed updating; the check is by reference, not equals.
        if (file == panelFile)
            return;
        panelFile = file;
        ViewFlipper sw = (ViewFlipper) view.findViewById(R.id.audio_panel_switcher);
        // Fills the hidden child, then flips to it. With two children and child 1 showing, child 0
        // gets the new track.
        View next = sw.getChildAt((sw.getDisplayedChild() + 1) % sw.getChildCount());
        ((TextView) next.findViewById(R.id.audio_panel_artist)).setText(file.artist);
        ((TextView) next.findViewById(R.id.audio_panel_title)).setText(file.title);
        ((ImageView) next.findViewById(R.id.audio_panel_cover)).setImageResource(R.drawable.audio_cover_placeholder);
        sw.showNext();
        panelProgress.setProgress(0);
        panelProgress.setSecondaryProgress(0);
        // The cover loads asynchronously, and its callback is built on progressCallback.
        AlbumArtRetriever.loadCoverImage(file.aid, file.oid, new AudioListArtCallback(progressCallback));
    }

    private class PlayerButton implements View.OnClickListener {
        private final int action;

        PlayerButton(int action) {
            this.action = action;
        }

        @Override
        public void onClick(View v) {
            getActivity().startService(new Intent(getActivity(), AudioPlayerService.class).putExtra("action", action));
        }
    }

    private class AudioHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener {
        final TextView artist, title, duration;
        final ProgressBar progress;
        AudioFile file;

        AudioHolder(View v) {
            super(v);
            artist = (TextView) v.findViewById(R.id.audio_artist);
            title = (TextView) v.findViewById(R.id.audio_title);
            duration = (TextView) v.findViewById(R.id.audio_duration);
            progress = (ProgressBar) v.findViewById(R.id.audio_item_progress);
            v.setOnClickListener(this);
            v.setOnLongClickListener(this);
            v.findViewById(R.id.audio_actions).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showActions(file);
                }
            });
        }

        @Override
        public void onClick(View v) {
            // Clicks that arrive while the adapter position is unknown, for example during a
            // layout change, are ignored.
            if (getAdapterPosition() != RecyclerView.NO_POSITION)
                play(getAdapterPosition());
        }

        @Override
        public boolean onLongClick(View v) {
            showActions(file);
            return true;
        }
    }

    private class AudioAdapter extends RecyclerView.Adapter<AudioHolder> {
        @Override
        public AudioHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new AudioHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.audio_list_item, parent, false));
        }

        @Override
        public void onBindViewHolder(AudioHolder holder, int position) {
            AudioFile file = shownList().get(position);
            holder.file = file;
            holder.artist.setText(file.artist);
            holder.title.setText(file.title);
            // Seconds are shown as m:ss, so 245 gives "4:05".
            holder.duration.setText(String.format("%d:%02d", file.duration / 60, file.duration % 60));
            AudioPlayerService service = AudioPlayerService.sharedInstance;
            // Tracks are matched with equals, so a search result and a list entry for the same
            // track both mark as playing.
            boolean current = service != null && file.equals(service.getCurrentFile());
            holder.progress.setVisibility(current ? View.VISIBLE : View.GONE);
            // The holder of the playing track is remembered so progress updates reach its bar.
            // When that holder or position is rebound to another track, the tracking is cleared so
            // a stale bar is not updated.
            if (current) {
                itemProgress = holder.progress;
                progressPosition = position;
            } else if (position == progressPosition || itemProgress == holder.progress) {
                itemProgress = null;
                progressPosition = -1;
            }
        }

        @Override
        public int getItemCount() {
            return shownList().size();
        }
    }
}
