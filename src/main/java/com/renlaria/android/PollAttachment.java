/*
 * Represents a poll attached to a post, identified by a question plus oid and pid. The same three
 * fields travel through Parcelable and through serialize, each in a fixed order. The list row is a
 * shared "common" layout filled with a poll icon and the question, while the full view is built
 * and loaded once and then cached.
 */
package com.renlaria.android;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.renlaria.android.ui.FlowLayout;

import java.io.DataOutputStream;
import java.io.IOException;

public class PollAttachment extends Attachment
{

	public String question;
	public int oid, pid;
	/**
	 * This cache is not parcelled or serialized, so a restored copy builds a fresh view.
	 */
	private PollAttachView fullView = null;

	public PollAttachment(String _question, int _oid, int _pid)
	{
		question = _question;
		oid = _oid;
		pid = _pid;
	}

	public static final Parcelable.Creator<PollAttachment> CREATOR = new Parcelable.Creator<PollAttachment>()
	{
		public PollAttachment createFromParcel(Parcel in)
		{
			// The read order must match writeToParcel: question first, then oid, then pid.
			return new PollAttachment(in.readString(), in.readInt(), in.readInt());
		}

		public PollAttachment[] newArray(int size)
		{
			return new PollAttachment[size];
		}
	};

	public int describeContents()
	{
		return 0;
	}

	public void writeToParcel(Parcel dest, int flags)
	{
		dest.writeString(question);
		dest.writeInt(oid);
		dest.writeInt(pid);
	}

	/**
	 * The first call creates the view and calls loadData. Later calls return that same instance
	 * and ignore the context passed in.
	 */
	public View getFullView(Context context)
	{
		PollAttachView view;
		if(fullView == null)
		{
			view = new PollAttachView(context, oid, pid);
			view.loadData();
			fullView = view;
		}
		else
		{
			view = fullView;
		}
		return view;
	}

	public View getViewForList(Context context, View reuse)
	{
		// A recycled row can still carry click or focus state from another attachment, so the code
		// below clears it and leaves the poll row inert.
		if(reuse == null)
			reuse = getReusableView(context, "common");
		ImageView pic = (ImageView) reuse.findViewById(R.id.attach_icon);
		TextView title = (TextView) reuse.findViewById(R.id.attach_title);
		TextView sub = (TextView) reuse.findViewById(R.id.attach_subtitle);
		pic.setImageResource(R.drawable.ic_attach_poll);
		title.setText(question);
		sub.setText(R.string.attach_poll);
		reuse.setOnClickListener(null);
		reuse.setOnLongClickListener(null);
		reuse.setClickable(false);
		reuse.setLongClickable(false);
		reuse.setFocusable(false);
		reuse.setFocusableInTouchMode(false);
		return reuse;
	}

	public void serialize(DataOutputStream out) throws IOException
	{
		// The leading 4 is a type tag written ahead of the fields. Any reader has to consume it
		// first and then read question, oid and pid in this same order.
		out.writeInt(4);
		out.writeUTF(question);
		out.writeInt(oid);
		out.writeInt(pid);
	}

	public String toString(){
			// For example, oid 5 and pid 7 give "poll5_7".
			return "poll"+oid+"_"+pid;
	}

	@Override
	public FlowLayout.LayoutParams getViewLayoutParams(){
		FlowLayout.LayoutParams lp=new FlowLayout.LayoutParams();
		lp.width=FlowLayout.LayoutParams.MATCH_PARENT;
		// The row spans the full width and is 54 units tall after Global.scale.
		lp.height= Global.scale(54);
		return lp;
	}
}
