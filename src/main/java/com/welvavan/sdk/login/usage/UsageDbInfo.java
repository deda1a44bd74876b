/*
 * One heartbeat row of the usage table: a generated rid, the user uid and an end time. ORMLite
 * annotations map the fields to columns named by the public constants, which UsageDb also uses in
 * its queries. The class implements Parcelable, and getInfo copies all three fields into a new
 * instance.
 */
package com.welvavan.sdk.login.usage;

import android.os.Parcel;
import android.os.Parcelable;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(tableName = UsageDbInfo.TABLE)
public class UsageDbInfo implements Parcelable {


    /**
     * tablename
     */
    public static final String TABLE = "hlx_sdk_usage_info";

    /**
     * primary key
     */
    public static final String RID = "rid";

    /**
     * login uid
     */

    public static final String UID = "uid";

    
    /**
     * end time
     */
    public static final String ENDTIME = "endtime";
    
    /**
     * The database assigns rid on insert, so it stays 0 until the row is saved.
     */
    @DatabaseField(columnName = RID, generatedId = true)
    public int rid;
    
    @DatabaseField(columnName = UID)
    public long uid;

	/**
	 * LogService stores this value in epoch seconds.
	 */
	@DatabaseField(columnName = ENDTIME)
    public long endtime;
    

    public UsageDbInfo() {

    }

    /**
     * Fields must be read in the order writeToParcel writes them: int rid, long uid, long endtime.
     */
    public UsageDbInfo(Parcel source) {
        this();
        this.rid = source.readInt();

        this.uid = source.readLong();

        this.endtime = source.readLong();
    }


    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
    		dest.writeInt(this.rid);
        dest.writeLong(this.uid);
        dest.writeLong(this.endtime);
    }

    public static UsageDbInfo getInfo(UsageDbInfo src) {
    	UsageDbInfo ret = new UsageDbInfo();
    	ret.rid = src.rid;
        ret.uid = src.uid;
        ret.endtime = src.endtime;

        return ret;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }

        final UsageDbInfo that = (UsageDbInfo) o;

        // Equality compares rid alone, so two unsaved rows, both with rid 0, compare equal.
        return this.rid == that.rid;

    }

    public final static Parcelable.Creator<UsageDbInfo> CREATOR = new Parcelable.Creator<UsageDbInfo>() {
        @Override
        public UsageDbInfo createFromParcel(Parcel source) {
            return new UsageDbInfo(source);
        }

        @Override
        public UsageDbInfo[] newArray(int size) {
            return new UsageDbInfo[size];
        }
    };


}
