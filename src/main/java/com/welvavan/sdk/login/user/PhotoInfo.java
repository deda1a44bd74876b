package com.welvavan.sdk.login.user;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A photo on the user's profile: its file id and address.
 */
public class PhotoInfo implements Parcelable {
	public String fid;
	public String url;

	public PhotoInfo() {
	}

	/**
	 * Reads fid then url, matching writeToParcel. Changing one order without the other swaps the
	 * two fields.
	 */
	protected PhotoInfo(Parcel in) {
		fid = in.readString();
		url = in.readString();
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(fid);
		dest.writeString(url);
	}

	/**
	 * Parcel rebuilds the object through a public static field with exactly this name.
	 */
	public static final Parcelable.Creator<PhotoInfo> CREATOR = new Parcelable.Creator<PhotoInfo>() {
		@Override
		public PhotoInfo createFromParcel(Parcel source) {
			return new PhotoInfo(source);
		}

		@Override
		public PhotoInfo[] newArray(int size) {
			return new PhotoInfo[size];
		}
	};
}
