/*
 * Document attachment for a file not yet uploaded, owned by the current user through Global.uid.
 * It uses the parent's parcel format but has its own CREATOR, so it is rebuilt as this subclass.
 */
package com.renlaria.android;

import android.os.Parcel;
import android.os.Parcelable;

/** A chosen file not uploaded yet: url is its local content or file address. */
public class PendingDocumentAttachment extends DocumentAttachment {

	public PendingDocumentAttachment(String title, String url, int size, int did) {
		super(title, url, size, null, Global.uid, did);
	}

	private PendingDocumentAttachment(Parcel in) {
		super(in);
	}

	public static final Parcelable.Creator<PendingDocumentAttachment> CREATOR = new Parcelable.Creator<PendingDocumentAttachment>() {
		public PendingDocumentAttachment createFromParcel(Parcel in) {
			return new PendingDocumentAttachment(in);
		}

		public PendingDocumentAttachment[] newArray(int size) {
			return new PendingDocumentAttachment[size];
		}
	};
}
