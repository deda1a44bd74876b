package com.welvavan.sdk.module;

import android.os.Parcel;

/**
 * The frame of every server answer: status 1 is success; otherwise code and msg say why.
 */
public class BaseInfo {
	public int status;
	public int code;
	public String msg;

	public BaseInfo() {
	}

	protected BaseInfo(Parcel in) {
		this.status = in.readInt();
		this.code = in.readInt();
		this.msg = in.readString();
	}

	public boolean isSucc() {
		return status == 1;
	}

	/**
	 * BaseInfo is not Parcelable itself. Subclasses call this first, so status, code and msg
	 * always lead the parcel.
	 */
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(this.status);
		dest.writeInt(this.code);
		dest.writeString(this.msg);
	}
}
