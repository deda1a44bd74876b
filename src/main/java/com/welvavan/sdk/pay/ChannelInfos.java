/*
 * Holds the payment channels offered for an order, plus real-name flags and an alert message, and
 * maps channel codes to PayMgr payment constants. convertChannel is the single lookup that
 * isAlipayChannel and isWeChatChannel build on, so a code it does not recognise is treated as the
 * default alipay route by both. ChannelInfos and its nested ChannelInfo both travel as
 * Parcelables, where each write order must match its read order.
 */
package com.welvavan.sdk.pay;

import android.os.Parcel;
import android.os.Parcelable;

import com.welvavan.sdk.module.BaseInfo;

import java.util.ArrayList;
import java.util.List;

public class ChannelInfos extends BaseInfo implements Parcelable {
    public List<ChannelInfo> list;
    public int realnameRequired; //支付时是否需要启动实名认证信息
    public String alertMsg;
    public int reauthEnabled;  //是否允许重新实名认证

    public final static String Channel_alipay = "alipay";
    public final static String Channel_weixin = "weixin";
    public final static String Channel_qq = "qq";
    public final static String Channel_alipay_syf = "syf_alipay";
    public final static String Channel_weixin_syf = "syf_weixin";
    public final static String Channel_weixin_jinzhu = "jinzhu_weixin";
    public final static String Channel_alipay_jinzhu = "jinzhu_alipay";
    public final static String Channel_weixin_default = "weixin_h5";

    /**
     * Maps a channel code to a PayMgr constant by exact, case-sensitive comparison, and a null
     * channel throws NullPointerException. Every unmatched code, including plain "alipay", falls
     * through to SDK_PAYMENT_ORI_ALIPAY. For example, "syf_weixin" gives SDK_PAYMENT_SYF_WECHAT,
     * while "ALIPAY" or "xyz" gives SDK_PAYMENT_ORI_ALIPAY.
     */
    public static String convertChannel(String channel) {
        if (channel.equals(Channel_alipay_syf)) {
            return PayMgr.SDK_PAYMENT_SYF_ALIPAY;
        }

        if (channel.equals(Channel_weixin_syf)) {
            return PayMgr.SDK_PAYMENT_SYF_WECHAT;
        }

        if (channel.equals(Channel_weixin)) {
            return PayMgr.SDK_PAYMENT_NOW_WECHAT;
        }

        if (channel.equals(Channel_qq)) {
            return PayMgr.SDK_PAYMENT_NOW_QQ;
        }

        if (channel.equals(Channel_weixin_jinzhu)) {
            return PayMgr.SDK_JINZHU_WEIXIN;
        }

        if (channel.equals(Channel_alipay_jinzhu)) {
            return PayMgr.SDK_JINZHU_ALIPAY;
        }

        // weixin_h5 has no PayMgr constant and is returned unchanged, which is why isWeChatChannel
        // compares against it directly.
        if (channel.equals(Channel_weixin_default)) {
            return Channel_weixin_default;
        }

        return PayMgr.SDK_PAYMENT_ORI_ALIPAY; //默认走
    }

    /**
     * True for any code that convertChannel does not recognise, since those all map to
     * SDK_PAYMENT_ORI_ALIPAY.
     */
    public static boolean isAlipayChannel(String channel) {
        String payChannel = convertChannel(channel);
        return payChannel.equals(PayMgr.SDK_PAYMENT_SYF_ALIPAY) || payChannel.equals(PayMgr.SDK_JINZHU_ALIPAY) || payChannel.equals(PayMgr.SDK_PAYMENT_ORI_ALIPAY);
    }

    public static boolean isWeChatChannel(String channel) {
        String payChannel = convertChannel(channel);
        return payChannel.equals(PayMgr.SDK_PAYMENT_SYF_WECHAT) || payChannel.equals(PayMgr.SDK_PAYMENT_NOW_WECHAT) || payChannel.equals(PayMgr.SDK_JINZHU_WEIXIN) || payChannel.equals(ChannelInfos.Channel_weixin_default);
    }

    public static class ChannelInfo implements Parcelable {
        public String code;
        public String title;
        public int status;
        public int onSelect; //上次使用的渠道为1

        public ChannelInfo()
        {

        }

        public ChannelInfo(String code, String title, int status)
        {
            this.code = code;
            this.title = title;
            this.status = status;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(this.code);
            dest.writeString(this.title);
            dest.writeInt(this.status);
        }

        /**
         * Reads code, title and status in the order writeToParcel wrote them; onSelect is not
         * parceled, so a copy always has onSelect 0.
         */
        protected ChannelInfo(Parcel in) {
            this.code = in.readString();
            this.title = in.readString();
            this.status = in.readInt();
        }

        public static final Parcelable.Creator<ChannelInfo> CREATOR = new Parcelable.Creator<ChannelInfo>() {
            @Override
            public ChannelInfo createFromParcel(Parcel source) {
                return new ChannelInfo(source);
            }

            @Override
            public ChannelInfo[] newArray(int size) {
                return new ChannelInfo[size];
            }
        };
    }

    /**
     * Starts with an empty list so addDefaultChannel and setDebugChannel can append without a null
     * check.
     */
    public ChannelInfos() {
        this.list = new ArrayList<ChannelInfo>();
    }

    /**
     * Appends without clearing, so calling it twice leaves two identical alipay entries.
     */
    public void addDefaultChannel() {
        this.list.add(new ChannelInfo(Channel_alipay, "支付宝", 1));
    }

    /**
     * Clears first, then installs four fixed channels, all with status 1, replacing whatever the
     * list held.
     */
    public void setDebugChannel() {
        this.list.clear();
        this.list.add(new ChannelInfo(Channel_weixin, "微信(现在)", 1));
        this.list.add(new ChannelInfo(Channel_weixin_syf, "微信(数)", 1));
        this.list.add(new ChannelInfo(Channel_alipay, "支付宝", 1));
        this.list.add(new ChannelInfo(Channel_qq, "QQ钱包", 1));
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The parent's fields go first, then the three flag fields, then the list; the Parcel
     * constructor reads in exactly this order, so a field added here must be added there at the
     * same position.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeInt(this.realnameRequired);
        dest.writeString(this.alertMsg);
        dest.writeInt(this.reauthEnabled);
        dest.writeTypedList(this.list);
    }

    protected ChannelInfos(Parcel in) {
        super(in);
        this.realnameRequired = in.readInt();
        this.alertMsg = in.readString();
        this.reauthEnabled = in.readInt();
        // createTypedArrayList rebuilds each entry through ChannelInfo.CREATOR, so entries lose
        // onSelect as noted above.
        this.list = in.createTypedArrayList(ChannelInfo.CREATOR);
    }

    public static final Parcelable.Creator<ChannelInfos> CREATOR = new Parcelable.Creator<ChannelInfos>() {
        @Override
        public ChannelInfos createFromParcel(Parcel source) {
            return new ChannelInfos(source);
        }

        @Override
        public ChannelInfos[] newArray(int size) {
            return new ChannelInfos[size];
        }
    };
}
