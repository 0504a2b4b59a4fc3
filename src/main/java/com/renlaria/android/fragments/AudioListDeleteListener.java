/*
 * Dialog button listener that hands the click to AudioListFragment.deleteAudio, passing the audio
 * file and context it was built with.
 */
package com.renlaria.android.fragments;

import android.content.Context;
import android.content.DialogInterface;

import com.renlaria.android.AudioFile;

final class AudioListDeleteListener implements DialogInterface.OnClickListener {
    private final AudioListFragment fragment;
    private final AudioFile file;
    private final Context context;

    /**
     * The constructor is private, so create is the only way to build one.
     */
    private AudioListDeleteListener(AudioListFragment audioListFragment, AudioFile audioFile, Context context) {
        this.fragment = audioListFragment;
        this.file = audioFile;
        this.context = context;
    }

    public static DialogInterface.OnClickListener create(AudioListFragment audioListFragment, AudioFile audioFile, Context context) {
        return new AudioListDeleteListener(audioListFragment, audioFile, context);
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        // The dialog and the button index are passed to deleteAudio as they arrived.
        this.fragment.deleteAudio(this.file, this.context, dialogInterface, i);
    }
}
