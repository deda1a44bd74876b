/*
 * Builds the payment endpoint URLs from one host chosen by test mode. DEBUG, PAY_HOST and every
 * URL are static and evaluated once, when the class first loads, so switching SessionStorage test
 * mode afterwards does not change them.
 */
package com.welvavan.sdk.pay;

import com.welvavan.sdk.login.utils.SessionStorage;

import java.util.Locale;

public class PayUri {
    private static boolean DEBUG = SessionStorage.shareInstance().isTestMode();
    private static String PAY_HOST = DEBUG ? "https://test.api.pay.example" : "https://api.pay.example";

    /**
     * Each URL is the host plus a fixed path with its own version suffix, such as 2.0 here and 2.3
     * for channels.
     */
    public static final String PAY_URL = String.format(Locale.getDefault(), "%s/alipay/sign/2.0", PAY_HOST);
    public static final String NOWPAY_URL = String.format(Locale.getDefault(), "%s/ipaynow/sign/2.0", PAY_HOST);
    public static final String CHANNEL_URL =  String.format(Locale.getDefault(),"%s/payment/channels/2.3", PAY_HOST);
    public static final String SYF_URL = String.format(Locale.getDefault(),"%s/syf/h5/sign/2.0", PAY_HOST);
    public static final String JINZHU_URL = String.format(Locale.getDefault(),"%s/jinzhu/h5/sign/2.0", PAY_HOST);
    public static final String WEIXIN_URL = String.format(Locale.getDefault(),"%s/wxpay/sign/2.1", PAY_HOST);
    public static final String ORDER_SEARCH_RESULT_URL = String.format(Locale.getDefault(),"%s/order/query/2.1", PAY_HOST);
}
