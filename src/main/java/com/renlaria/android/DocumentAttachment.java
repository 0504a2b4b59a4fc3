/*
 * A document attachment (title, url, size, thumb, owner, id). It is shown as a row that opens its
 * url in a viewer, written with type tag 5 for Attachment.deserialize, and passed between
 * components as a Parcelable.
 */
package com.renlaria.android;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;
import android.view.View;
import android.widget.TextView;

import java.io.DataOutputStream;
import java.io.IOException;

public class DocumentAttachment extends Attachment {

	public int oid, did, size;
	public String thumb, title, url;

	public DocumentAttachment(String title, String url, int size, String thumb, int oid, int did) {
		this.title = title;
		this.url = url;
		this.size = size;
		this.thumb = thumb;
		this.oid = oid;
		this.did = did;
	}

	protected DocumentAttachment(Parcel in) {
		// Reads the parcel in the order writeToParcel writes and hands the values to the main
		// constructor.
		this(in.readString(), in.readString(), in.readInt(), in.readString(), in.readInt(), in.readInt());
	}

	@Override
	public View getViewForList(Context context, View reuse) {
		// Without a view to reuse, it inflates attach_common.
		if (reuse == null)
			reuse = getReusableView(context, "common");
		((TextView) reuse.findViewById(R.id.attach_title)).setText(title);
		((TextView) reuse.findViewById(R.id.attach_subtitle)).setText(Global.langFileSize(size, context.getResources()));
		// A tap opens the url with ACTION_VIEW in whatever app handles it.
		reuse.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				v.getContext().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
			}
		});
		return reuse;
	}

	@Override
	public View getFullView(Context context) {
		return getViewForList(context, null);
	}

	@Override
	public void serialize(DataOutputStream out) throws IOException {
		// Tag 5 and this field order must match case 5 in Attachment.deserialize.
		out.writeInt(5);
		out.writeUTF(title);
		out.writeUTF(url);
		out.writeInt(size);
		// writeUTF throws on null, so a null thumb is written as "" and reads back as an empty
		// string. title and url must be non-null.
		out.writeUTF(thumb != null ? thumb : "");
		out.writeInt(oid);
		out.writeInt(did);
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(title);
		dest.writeString(url);
		dest.writeInt(size);
		dest.writeString(thumb);
		dest.writeInt(oid);
		dest.writeInt(did);
	}

	@Override
	public int describeContents() {
		return 0;
	}

	public static final Parcelable.Creator<DocumentAttachment> CREATOR = new Parcelable.Creator<DocumentAttachment>() {
		public DocumentAttachment createFromParcel(Parcel in) {
			return new DocumentAttachment(in);
		}

		public DocumentAttachment[] newArray(int size) {
			return new DocumentAttachment[size];
		}
	};
}
