/*
 * Wraps a Photo as a post attachment. It shows the photo as a center-cropped ImageView that opens
 * the photo viewer when tapped, and lays it out in a FlowLayout using either a display size from
 * setViewSize or the thumbnail's aspect ratio. It can be written to data streams and Parcels. An
 * image loader takes getImageURL and fills the view from getViewForList through setImage or
 * clearImage. The thumbnail URL, width and height all come from the first of the 'x', 'm' and 'y'
 * renditions.
 */
package com.renlaria.android;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.view.View;
import android.widget.ImageView;

import com.renlaria.android.ui.FlowLayout;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.ArrayList;

public class PhotoAttachment extends Attachment implements ImageAttachment, ThumbAttachment {

	public Photo photo;
	/**
	 * Layout state is not written by serialize or writeToParcel; 0 means no display size has been
	 * set.
	 */
	private transient int displayW, displayH;
	private transient boolean breakAfter, floating, paddingAfter;

	public PhotoAttachment(Photo photo) {
		this.photo = photo;
	}

	/**
	 * read starts after the type int 1 that serialize writes first, and otherwise reads fields in
	 * serialize's order.
	 */
	static PhotoAttachment read(DataInputStream in) throws IOException {
		Photo p = new Photo();
		p.ownerID = in.readInt();
		p.id = in.readInt();
		p.albumID = in.readInt();
		p.userID = in.readInt();
		p.date = in.readInt();
		p.accessKey = in.readUTF();
		// An empty key read back becomes null again, undoing serialize's null-to-"" mapping.
		if (p.accessKey.length() == 0)
			p.accessKey = null;
		p.descr = in.readUTF();
		int n = in.readInt();
		for (int i = 0; i < n; i++) {
			Photo.Image im = new Photo.Image();
			im.type = in.readChar();
			im.url = in.readUTF();
			im.width = in.readInt();
			im.height = in.readInt();
			p.sizes.add(im);
		}
		return new PhotoAttachment(p);
	}

	@Override
	public void serialize(DataOutputStream out) throws IOException {
		// The leading 1 is the type tag; read does not consume it.
		out.writeInt(1);
		out.writeInt(photo.ownerID);
		out.writeInt(photo.id);
		out.writeInt(photo.albumID);
		out.writeInt(photo.userID);
		out.writeInt(photo.date);
		// writeUTF cannot take null, so a null key or description is written as "".
		out.writeUTF(photo.accessKey != null ? photo.accessKey : "");
		out.writeUTF(photo.descr != null ? photo.descr : "");
		out.writeInt(photo.sizes.size());
		for (Photo.Image im : photo.sizes) {
			out.writeChar(im.type);
			out.writeUTF(im.url);
			out.writeInt(im.width);
			out.writeInt(im.height);
		}
	}

	@Override
	public View getViewForList(Context context, View reuse) {
		// Only an ImageView is reused; its bitmap is cleared so a recycled view does not show the
		// previous photo until the loader sets a new one.
		ImageView view = reuse instanceof ImageView ? (ImageView) reuse : new ImageView(context);
		view.setScaleType(ImageView.ScaleType.CENTER_CROP);
		view.setBackgroundColor(0xffdfe3e8);
		view.setImageBitmap(null);
		view.setLayoutParams(getViewLayoutParams());
		view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ArrayList<Photo> list = new ArrayList<>();
				list.add(photo);
				Bundle args = new Bundle();
				args.putParcelableArrayList("list", list);
				args.putInt("position", 0);
				// Opens the viewer on a one-photo list at position 0, and -1 keeps the default
				// transitions.
				Navigate.to("PhotoViewerFragment", args, (android.app.Activity) v.getContext(), true, -1, -1);
			}
		});
		return view;
	}

	@Override
	public View getFullView(Context context) {
		return getViewForList(context, null);
	}

	@Override
	public FlowLayout.LayoutParams getViewLayoutParams() {
		// The second argument is 10 scaled units instead of 2 when paddingAfter is set.
		FlowLayout.LayoutParams lp = new FlowLayout.LayoutParams(Global.scale(2), Global.scale(paddingAfter ? 10 : 2));
		lp.breakAfter = breakAfter;
		lp.floating = floating;
		// Without a display size the width is Global.scale(130) and the height follows the ratio:
		// for a 604x453 thumbnail (ratio about 1.333) and a width of 260 px, the height is 195.
		lp.width = displayW > 0 ? displayW : Global.scale(130);
		lp.height = displayH > 0 ? displayH : Math.round(lp.width / getRatio());
		return lp;
	}

	@Override
	public String getImageURL() {
		return getThumbURL();
	}

	@Override
	public void clearImage(View view) {
		((ImageView) view).setImageBitmap(null);
	}

	@Override
	public void setImage(View view, Bitmap img, boolean fromCache) {
		((ImageView) view).setImageBitmap(img);
	}

	@Override
	public String getThumbURL() {
		Photo.Image im = photo.getImage('x', 'm', 'y');
		return im != null ? im.url : null;
	}

	@Override
	public int getWidth(char thumbSize) {
		// When the requested type is missing, it falls back to the width of the default x/m/y
		// rendition.
		Photo.Image im = photo.getImage(thumbSize);
		return im != null ? im.width : getWidth();
	}

	@Override
	public float getRatio() {
		// A zero height gives ratio 1, avoiding a division by zero.
		return getHeight() > 0 ? (float) getWidth() / getHeight() : 1;
	}

	@Override
	public void setViewSize(float width, float height, boolean breakAfter, boolean floating) {
		displayW = Math.round(width);
		displayH = Math.round(height);
		this.breakAfter = breakAfter;
		this.floating = floating;
	}

	@Override
	public int getWidth() {
		Photo.Image im = photo.getImage('x', 'm', 'y');
		return im != null ? im.width : 0;
	}

	@Override
	public int getHeight() {
		Photo.Image im = photo.getImage('x', 'm', 'y');
		return im != null ? im.height : 0;
	}

	@Override
	public void setPaddingAfter(boolean paddingAfter) {
		this.paddingAfter = paddingAfter;
	}

	@Override
	public String toString() {
		return "photo" + photo.ownerID + "_" + photo.id + (photo.accessKey != null ? "_" + photo.accessKey : "");
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// Only the Photo is parcelled, so CREATOR rebuilds a PhotoAttachment whose layout fields
		// are back at their defaults.
		photo.writeToParcel(dest, flags);
	}

	public static final Parcelable.Creator<PhotoAttachment> CREATOR = new Parcelable.Creator<PhotoAttachment>() {
		public PhotoAttachment createFromParcel(Parcel in) {
			return new PhotoAttachment(Photo.CREATOR.createFromParcel(in));
		}

		public PhotoAttachment[] newArray(int size) {
			return new PhotoAttachment[size];
		}
	};
}
