/*
 * Holds one user's profile, filled from JSON by UserCenter and passed between Android components
 * as a Parcelable. writeToParcel and the Parcel constructor handle the same fields in the same
 * order with the same types, so adding or moving a field means changing both together. If the two
 * orders differ, every later read takes the wrong bytes. CREATOR is what Android uses to rebuild
 * instances from a Parcel.
 */
package com.welvavan.sdk.login.user;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

public class UserDetailInfo implements Parcelable {
	public long userID;
	public int age;
    public String avatar;
    public String avatar_fid;
    public long birthday;
    public int gender;
    public String nick;
    public int role;
    public int state;
    public long credits;
    public long integral;
    public int level;
    public int exp;
    public int nextExp;
    public String identityTitle;
    public long identityColor;
    public long levelColor;
    public long followingCount;
    public long followerCount;
    public String contact;
    
    /**
     * Both lists start empty rather than null, and because field initializers run before the
     * constructor body, the Parcel constructor has lists to read into.
     */
    public List<PhotoInfo> photos = new ArrayList<PhotoInfo>();
    public List<Medal> medalList = new ArrayList<Medal>();

	/**
	 * Returns 0 because no file descriptors are written into the parcel.
	 */
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeLong(userID);
		dest.writeInt(age);
		
		dest.writeString(avatar);
		dest.writeString(avatar_fid);
		dest.writeLong(birthday);
		dest.writeInt(gender);
		dest.writeString(nick);
		dest.writeInt(role);
		
		dest.writeInt(state);
		dest.writeLong(credits);
		dest.writeLong(integral);
		dest.writeInt(level);
		dest.writeInt(exp);
		dest.writeInt(nextExp);
		
		dest.writeString(identityTitle);
        dest.writeLong(identityColor);
        dest.writeLong(levelColor);
        dest.writeLong(followingCount);
        dest.writeLong(followerCount);
		
		dest.writeString(contact);
		// Each list is written as a count followed by each element's own writeToParcel output, so
		// PhotoInfo and Medal must be Parcelable.
		dest.writeTypedList(photos);
		dest.writeTypedList(medalList);
	}
	
	/**
	 * Reads in exactly the order writeToParcel writes; for example, swapping the reads of gender
	 * and nick would misread every field after them.
	 */
	public UserDetailInfo(Parcel in) {
		userID = in.readLong();
		age = in.readInt();
		
		avatar = in.readString();
		avatar_fid = in.readString();
		birthday = in.readLong();
		gender = in.readInt();
		nick = in.readString();
		role = in.readInt();
		
		state = in.readInt();
		credits = in.readLong();
		integral = in.readLong();
		level = in.readInt();
		exp = in.readInt();
		nextExp = in.readInt();
		
		identityTitle = in.readString();
		identityColor = in.readLong();
		levelColor = in.readLong();
		followingCount = in.readLong();
		followerCount = in.readLong();
		
		contact = in.readString();
		// The two typed lists are read back into photos and medalList.
		in.readTypedList(photos, PhotoInfo.CREATOR);
		in.readTypedList(medalList, Medal.CREATOR);
	}
	
	/**
	 * Must be public, static and named CREATOR for Android to rebuild this type; newArray supports
	 * parceling arrays of records.
	 */
	public static final Parcelable.Creator<UserDetailInfo> CREATOR = new Parcelable.Creator<UserDetailInfo>() {
    	@Override
        public UserDetailInfo createFromParcel(Parcel source) {
            return new UserDetailInfo(source);
        }
        @Override
        public UserDetailInfo[] newArray(int size) {
            return new UserDetailInfo[size];
        }
    };
}
