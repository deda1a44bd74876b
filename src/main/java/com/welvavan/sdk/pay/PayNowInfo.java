/*
 * Carries the order parameters for a pay-now payment and turns them into the pre-sign string that
 * the ipaynow plugin's PreSignMessageUtil builds. The nested Params holds thirteen string fields;
 * PayNowInfo parcels only that object, and Params parcels its fields in one fixed order.
 * getPreSignStr copies eleven of those fields across, leaving mhtSignType and mhtSignature out of
 * the pre-sign input.
 */
package com.welvavan.sdk.pay;

import android.os.Parcel;
import android.os.Parcelable;

import com.welvavan.sdk.module.BaseInfo;
import com.ipaynow.plugin.utils.PreSignMessageUtil;

public class PayNowInfo extends BaseInfo implements Parcelable {
    public Params params;
    /**
     * Returns null when params is absent, so callers must handle a missing result; otherwise each
     * field is copied as is, nulls included, and the plugin assembles the string.
     */
    public String getPreSignStr() {
        if (this.params == null) {
            return null;
        }
        PreSignMessageUtil util = new PreSignMessageUtil();
        util.appId = this.params.appId;
        util.mhtOrderNo = this.params.mhtOrderNo;
        util.mhtOrderName = this.params.mhtOrderName;
        util.mhtOrderType = this.params.mhtOrderType;
        util.mhtCurrencyType = this.params.mhtCurrencyType;
        util.mhtOrderAmt = this.params.mhtOrderAmt;
        util.mhtOrderDetail = this.params.mhtOrderDetail;
        util.mhtOrderStartTime = this.params.mhtOrderStartTime;
        util.notifyUrl = this.params.notifyUrl;
        util.mhtCharset = this.params.mhtCharset;
        util.payChannelType = this.params.payChannelType;

        // generatePreSignMessage does all the formatting; this class adds no signing of its own.
        return util.generatePreSignMessage();

    }
    /**
     * Reads only params, matching writeToParcel; neither side touches BaseInfo's own state, so the
     * two stay aligned. readParcelable needs the Params class loader to find its CREATOR, and
     * yields null if null was written.
     */
    public PayNowInfo(Parcel source) {
        this.params = source.readParcelable(Params.class.getClassLoader());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Flags 0, rather than the incoming flags, are passed on to Params, whose writeToParcel
        // ignores them.
        dest.writeParcelable(this.params, 0);
    }

    public static final Parcelable.Creator<PayNowInfo> CREATOR = new Parcelable.Creator<PayNowInfo>() {
        @Override
        public PayNowInfo createFromParcel(Parcel in) {
            return new PayNowInfo(in);
        }

        @Override
        public PayNowInfo[] newArray(int size) {
            return new PayNowInfo[size];
        }
    };

    public static class Params implements Parcelable {
        public String appId;// 商户的应用ID
        public String mhtOrderNo;
        public String mhtOrderName;
        public String mhtOrderType;
        public String mhtCurrencyType;
        public String mhtOrderAmt;
        public String mhtOrderDetail;
        public String mhtOrderStartTime;// 订单产生时间
        public String notifyUrl;
        public String mhtCharset;
        public String payChannelType;
        public String mhtSignType;
        public String mhtSignature;

        /**
         * Reads the thirteen strings in the same order writeToParcel writes them; reordering
         * either side without the other shifts every value into the wrong field.
         */
        public Params(Parcel source) {
            this.appId = source.readString();
            this.mhtOrderNo = source.readString();
            this.mhtOrderName = source.readString();
            this.mhtOrderType = source.readString();
            this.mhtCurrencyType = source.readString();
            this.mhtOrderAmt = source.readString();
            this.mhtOrderDetail = source.readString();
            this.mhtOrderStartTime = source.readString();
            this.notifyUrl = source.readString();
            this.mhtCharset = source.readString();
            this.payChannelType = source.readString();
            this.mhtSignType = source.readString();
            this.mhtSignature = source.readString();
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(this.appId);
            dest.writeString(this.mhtOrderNo);
            dest.writeString(this.mhtOrderName);
            dest.writeString(this.mhtOrderType);
            dest.writeString(this.mhtCurrencyType);
            dest.writeString(this.mhtOrderAmt);
            dest.writeString(this.mhtOrderDetail);
            dest.writeString(this.mhtOrderStartTime);
            dest.writeString(this.notifyUrl);
            dest.writeString(this.mhtCharset);
            dest.writeString(this.payChannelType);
            dest.writeString(this.mhtSignType);
            dest.writeString(this.mhtSignature);
        }

        public static final Parcelable.Creator<Params> CREATOR = new Parcelable.Creator<Params>() {
            @Override
            public Params createFromParcel(Parcel in) {
                return new Params(in);
            }

            @Override
            public Params[] newArray(int size) {
                return new Params[size];
            }
        };
    }
}
