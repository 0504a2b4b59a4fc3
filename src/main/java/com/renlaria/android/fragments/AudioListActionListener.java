/*
 * Handles a choice from a per-track action dialog by looking up the chosen action name and running
 * it on one AudioFile. Actions either call back into the owning AudioListFragment, start the
 * DownloaderSNL service with a file name, URL and extension, or copy the track's "artist - title"
 * text to the clipboard. Action names that match no branch do nothing.
 */
package com.renlaria.android.fragments;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.ClipboardManager;
import android.widget.Toast;

import com.renlaria.android.AudioFile;
import com.renlaria.android.DownloaderSNL;
import com.renlaria.android.R;
import com.renlaria.android.navigation.Navigate;

import java.util.List;

class AudioListActionListener implements DialogInterface.OnClickListener {
    /**
     * Package-visible so other list callbacks can reach the fragment through this listener.
     */
    final AudioListFragment fragment;
    
    /**
     * Action names in the same order as the dialog items, so the clicked index selects one.
     */
    private final List values;
    private final AudioFile file;
    
    AudioListActionListener(AudioListFragment fragment, List values, AudioFile file) {
        this.fragment = fragment;
        this.values = values;
        this.file = file;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Throws if the dialog holds more items than this list or an entry is not a String.
        String value = (String) values.get(which);
        if ("edit".equals(value)) {
            fragment.showEditDialog(file);
        } else if ("delete".equals(value)) {
            fragment.showDeleteDialog(file);
        } else if ("enqueue".equals(value)) {
            fragment.enqueue(file);
        } else if ("sim".equals(value)) {
            // The bundle stays empty; the sim-mode state and the track ids are passed through
            // AudioListFragment's static setters, which must run before navigation.
            Bundle params = new Bundle();
            AudioListFragment.onSimMode();
            AudioListFragment.setOid(file.oid);
            AudioListFragment.setAid(file.aid);
            Navigate.to(AudioListFragment.class, params, fragment.getActivity());
        } else if ("download".equals(value)) {
            // The name is artist then title: artist "A", title "B" gives "A - B.mp3".
            String filename = file.artist + " - " + file.title;

            Intent downloaderIntent = new Intent(fragment.getActivity(), DownloaderSNL.class);
            downloaderIntent.putExtra("fileName", filename);
            downloaderIntent.putExtra("url", file.url);
            downloaderIntent.putExtra("exten", ".mp3");

            fragment.getActivity().startService(downloaderIntent);
        } else if ("downloadCache".equals(value)) {
            Intent cacheDownloader = new Intent(fragment.getActivity(), DownloaderSNL.class);
            // The cache copy is named by owner and audio id with no extension, so oid 5 and aid 12
            // give "5_12".
            cacheDownloader.putExtra("fileName", file.oid + "_" + file.aid);
            cacheDownloader.putExtra("url", file.url);
            cacheDownloader.putExtra("exten", "");
            cacheDownloader.putExtra("cache", true);
            fragment.getActivity().startService(cacheDownloader);
        } else if ("copy".equals(value)) {
            // Uses the older android.text ClipboardManager, which copies plain text only.
            ClipboardManager cb = (ClipboardManager) fragment.getActivity().getSystemService(Context.CLIPBOARD_SERVICE);
            cb.setText(file.artist + " - " + file.title);
            Toast.makeText(fragment.getActivity(), R.string.text_copied, Toast.LENGTH_SHORT).show();
        }
    }
}
