/*
 * Shows a sticker pack in an alert dialog. show packs the item into the arguments as a Parcelable
 * and onCreateDialog reads it back, so the dialog can be rebuilt from its arguments.
 */
package com.renlaria.android.fragments;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.FragmentManager;
import android.os.Bundle;

import com.renlaria.android.Global;
import com.renlaria.android.R;
import com.renlaria.android.data.orm.StickerStockItem;
import com.renlaria.android.ui.NetworkImageView;

/** A pack's picture, title and author. */
public class StickersDetailsFragment extends DialogFragment {

	public static void show(StickerStockItem item, FragmentManager fm) {
		StickersDetailsFragment f = new StickersDetailsFragment();
		Bundle args = new Bundle();
		args.putParcelable("item", item);
		f.setArguments(args);
		f.show(fm, "sticker_details");
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		StickerStockItem item = getArguments().getParcelable("item");
		// The picture view is made in code, is at least 140 scaled units tall and loads the
		// thumbnail URL; the OK button has no listener and only closes the dialog.
		NetworkImageView image = new NetworkImageView(getActivity());
		image.setMinimumHeight(Global.scale(140));
		image.setScaleType(NetworkImageView.ScaleType.FIT_CENTER);
		image.load(item.getThumbUrl());
		return new AlertDialog.Builder(getActivity()).setTitle(item.title).setMessage(item.author).setView(image).setPositiveButton(R.string.ok, null).create();
	}
}
