/*
 * Base type for post attachments: list and full views, a binary serialize, and a static
 * deserialize that rebuilds the subclass from a leading int type tag. Each subclass's serialize
 * must write its tag and then its fields in the order its deserialize case reads them.
 */
package com.renlaria.android;

import android.content.Context;
import android.os.Parcelable;
import android.view.View;

import com.renlaria.android.api.VideoFile;
import com.renlaria.android.ui.FlowLayout;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public abstract class Attachment implements Parcelable {

	public abstract View getViewForList(Context context, View reuse);

	public abstract View getFullView(Context context);

	public abstract void serialize(DataOutputStream out) throws IOException;

	public FlowLayout.LayoutParams getViewLayoutParams() {
		return new FlowLayout.LayoutParams();
	}

	public static View getReusableView(Context context, String type) {
		// Looks up the layout by name at runtime; for example, type "common" inflates
		// attach_common.
		return View.inflate(context, context.getResources().getIdentifier("attach_" + type, "layout", context.getPackageName()), null);
	}

	public static Attachment deserialize(DataInputStream in) throws IOException {
		int type = in.readInt();
		switch (type) {
			case 1:
				return PhotoAttachment.read(in);
			case 2: {
				// A leading int of 0 means the video fields follow inline; any other value reads a
				// VideoFile. The referer string always comes last.
				VideoAttachment va = in.readInt() == 0 ? new VideoAttachment(in.readUTF(), in.readUTF(), in.readInt(), in.readInt(), in.readInt(), in.readUTF()) : new VideoAttachment(VideoFile.readFromStream(in));
				va.referer = in.readUTF();
				return va;
			}
			case 3:
				return new GeoAttachment(in.readDouble(), in.readDouble(), in.readUTF(), in.readUTF(), in.readInt(), in.readUTF(), in.readInt());
			case 4:
				return new PollAttachment(in.readUTF(), in.readInt(), in.readInt());
			case 5:
				return new DocumentAttachment(in.readUTF(), in.readUTF(), in.readInt(), in.readUTF(), in.readInt(), in.readInt());
			default:
				// A tag outside 1 to 5 fails the whole read.
				throw new IOException("unknown attachment type " + type);
		}
	}
}
