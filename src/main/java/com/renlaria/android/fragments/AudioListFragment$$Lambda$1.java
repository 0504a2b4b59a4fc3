package com.renlaria.android.fragments;

import android.content.Context;
import android.content.DialogInterface;

import com.renlaria.android.AudioFile;

/**
 * Click listener that carries a fragment, an audio file and a context.
 */
final class AudioListFragment$$Lambda$1 implements DialogInterface.OnClickListener {
    private final AudioListFragment arg$1;
    private final AudioFile arg$2;
    private final Context arg$3;

    private AudioListFragment$$Lambda$1(AudioListFragment audioListFragment, AudioFile audioFile, Context context) {
        this.arg$1 = audioListFragment;
        this.arg$2 = audioFile;
        this.arg$3 = context;
    }

    public static DialogInterface.OnClickListener lambdaFactory$(AudioListFragment audioListFragment, AudioFile audioFile, Context context) {
        return new AudioListFragment$$Lambda$1(audioListFragment, audioFile, context);
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        // Passes the captured values plus the dialog and clicked index to the fragment's delete
        // handler.
        this.arg$1._lambda$showDeleteDialog$311(this.arg$2, this.arg$3, dialogInterface, i);
    }
}
