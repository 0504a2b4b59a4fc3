package com.renlaria.android;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.renlaria.android.ui.FlowLayout;

import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Locale;

public class GeoAttachment extends Attachment {

	public double lat, lon;
	public String title, address, photo;
	public int id, checkins;

	public GeoAttachment(double lat, double lon, String title, String address, int id, String photo, int checkins) {
		this.lat = lat;
		this.lon = lon;
		this.title = title;
		this.address = address;
		this.id = id;
		this.photo = photo;
		this.checkins = checkins;
	}

	@Override
	public View getViewForList(Context context, View reuse) {
		if (reuse == null)
			reuse = getReusableView(context, "common");
		((ImageView) reuse.findViewById(R.id.attach_icon)).setImageResource(R.drawable.ic_attach_geo);
		final String coords = String.format(Locale.US, "%.5f, %.5f", lat, lon);
		((TextView) reuse.findViewById(R.id.attach_title)).setText(title != null && title.length() > 0 ? title : coords);
		((TextView) reuse.findViewById(R.id.attach_subtitle)).setText(address != null && address.length() > 0 ? address : context.getString(R.string.attach_geo));
		reuse.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				try {
					v.getContext().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("geo:" + lat + "," + lon + "?z=15")));
				} catch (Exception x) {
					Log.w("vk", x);
				}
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
		out.writeInt(3);
		out.writeDouble(lat);
		out.writeDouble(lon);
		out.writeUTF(title != null ? title : "");
		out.writeUTF(address != null ? address : "");
		out.writeInt(id);
		out.writeUTF(photo != null ? photo : "");
		out.writeInt(checkins);
	}

	@Override
	public FlowLayout.LayoutParams getViewLayoutParams() {
		FlowLayout.LayoutParams lp = new FlowLayout.LayoutParams();
		lp.width = FlowLayout.LayoutParams.MATCH_PARENT;
		lp.height = Global.scale(54);
		return lp;
	}

	@Override
	public String toString() {
		return "geo" + lat + "_" + lon;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeDouble(lat);
		dest.writeDouble(lon);
		dest.writeString(title);
		dest.writeString(address);
		dest.writeInt(id);
		dest.writeString(photo);
		dest.writeInt(checkins);
	}

	public static final Parcelable.Creator<GeoAttachment> CREATOR = new Parcelable.Creator<GeoAttachment>() {
		public GeoAttachment createFromParcel(Parcel in) {
			return new GeoAttachment(in.readDouble(), in.readDouble(), in.readString(), in.readString(), in.readInt(), in.readString(), in.readInt());
		}

		public GeoAttachment[] newArray(int size) {
			return new GeoAttachment[size];
		}
	};
}
