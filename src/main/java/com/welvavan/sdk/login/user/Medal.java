package com.welvavan.sdk.login.user;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A medal on the user's profile: its name and its image's address.
 */
public class Medal implements Parcelable {
	public String name;
	public String url;

	public Medal() {
	}

	/**
	 * Fields must be read in the order writeToParcel writes them, name then url.
	 */
	protected Medal(Parcel in) {
		name = in.readString();
		url = in.readString();
	}

	@Override
	public int describeContents() {
		// 0 because neither field holds a file descriptor.
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(name);
		dest.writeString(url);
	}

	public static final Parcelable.Creator<Medal> CREATOR = new Parcelable.Creator<Medal>() {
		@Override
		public Medal createFromParcel(Parcel source) {
			return new Medal(source);
		}

		@Override
		public Medal[] newArray(int size) {
			return new Medal[size];
		}
	};
}
