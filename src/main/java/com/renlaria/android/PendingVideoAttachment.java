/*
 * A VideoAttachment subtype with its own Parcelable CREATOR, so unparcelling rebuilds this type,
 * while writing is left entirely to VideoAttachment.
 */
package com.renlaria.android;

import android.os.Parcel;
import android.os.Parcelable;

import com.renlaria.android.api.VideoFile;

public class PendingVideoAttachment extends VideoAttachment {
	
	public static final Parcelable.Creator<PendingVideoAttachment> CREATOR=new Parcelable.Creator<PendingVideoAttachment>(){
		public PendingVideoAttachment createFromParcel(Parcel p){
			// A leading int picks the layout. For tag 0, the code reads title, image and bigImage,
			// then three ints and a string for the constructor, then referer. For any other tag,
			// it reads a VideoFile and then referer.
			int t=p.readInt();
			if(t==0){
				String title=p.readString();
				String image=p.readString();
				String bigImage=p.readString();
				// Java evaluates arguments left to right, so the ints are read in oid, vid,
				// duration order before the access key string.
				PendingVideoAttachment a=new PendingVideoAttachment(title, image, p.readInt(), p.readInt(), p.readInt(), p.readString());
				a.bigImage=bigImage;
				a.referer=p.readString();
				return a;
			}
			PendingVideoAttachment a=new PendingVideoAttachment(VideoFile.CREATOR.createFromParcel(p));
			a.referer=p.readString();
			return a;
		}

		public PendingVideoAttachment[] newArray(int size){
			return new PendingVideoAttachment[size];
		}
	};

	public PendingVideoAttachment(String _title, String _image, int _oid, int _vid,int _duration) {
		super(_title, _image, _oid, _vid, _duration);
	}

	public PendingVideoAttachment(String _title, String _image, int _oid, int _vid, int _duration, String _akey) {
		super(_title, _image, _oid, _vid, _duration, _akey);
	}

	public PendingVideoAttachment(VideoFile vf) {
		super(vf);
	}

	public int describeContents() {
		return 0;
	}

	public void writeToParcel(Parcel p, int arg) {
		// Writing adds nothing beyond the superclass, so CREATOR must read exactly what
		// VideoAttachment writes.
		super.writeToParcel(p, arg);
	}

}
