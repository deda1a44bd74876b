package com.welvavan.sdk.login;

import com.welvavan.sdk.login.utils.SessionStorage;

import java.util.Locale;

public class LoginUri {
    /**
     * Read once, when the class loads, like PayUri: test mode picks the test host.
     */
    public static boolean DEBUG = SessionStorage.shareInstance().isTestMode();
    /**
     * Must stay above the URLs: static fields initialize in textual order, and a URL built before
     * HOST would read "null/account/login/2.0".
     */
    private static String HOST = DEBUG ? "https://test.api.example" : "https://api.example";

    /**
     * Every URL is fixed at class load, so setting DEBUG later moves none of them; %s with a
     * String argument does not vary with the locale.
     */
    public static final String LOGIN_URL = String.format(Locale.getDefault(), "%s/account/login/2.0", HOST);
    public static final String AUTOLOGIN_URL = String.format(Locale.getDefault(), "%s/account/autologin/2.0", HOST);
    public static final String QUICKREGISTER_URL = String.format(Locale.getDefault(), "%s/account/quickregister/2.0", HOST);
    public static final String PATCH_REG_URL = String.format(Locale.getDefault(), "%s/patcha/register/2.0", HOST);
    public static final String PATCH_LOGIN_URL = String.format(Locale.getDefault(), "%s/patcha/login/2.0", HOST);
    public static final String LOGOUT_URL = String.format(Locale.getDefault(), "%s/account/logout/2.0", HOST);
    public static final String VERIFY_URL = String.format(Locale.getDefault(), "%s/account/verify/2.0", HOST);
    public static final String Identify_URL = String.format(Locale.getDefault(), "%s/account/identify/2.0", HOST);
    public static final String PHONE_VCODE_URL = String.format(Locale.getDefault(), "%s/account/phone/vcode/2.0", HOST);
    public static final String PHONE_BIND_URL = String.format(Locale.getDefault(), "%s/account/phone/bind/2.0", HOST);
    public static final String CHANGE_PASSWORD = String.format(Locale.getDefault(), "%s/account/password/change/2.0", HOST);
    public static final String FORPWD_URL = String.format(Locale.getDefault(), "%s/account/findpwd/2.0", HOST);
    public static final String FORPWD_PATCHA = String.format(Locale.getDefault(), "%s/account/findpwd/patcha/2.0", HOST);
    public static final String FORPWD_SEND_PHONE = String.format(Locale.getDefault(), "%s/account/findpwd/sendphone/2.0", HOST);
    public static final String FORPWD_VERIFY_PHONE = String.format(Locale.getDefault(), "%s/account/findpwd/verifyphone/2.0", HOST);
    public static final String FORPWD_RESET = String.format(Locale.getDefault(), "%s/account/findpwd/reset/2.0", HOST);
    public static final String STAT_ONLINE = String.format(Locale.getDefault(), "%s/stat/online/2.0", HOST);
    public static final String URI_REBATE_SWITCH = String.format(Locale.getDefault(), "%s/rebate/switch/2.0", HOST);
    public static final String CONTACT_URL = String.format(Locale.getDefault(), "%s/contact/brief/2.0", HOST);
    public static final String GIFT_LIST_URL = String.format(Locale.getDefault(), "%s/gift/list/2.0", HOST);
    public static final String GIFT_CODE_URL = String.format(Locale.getDefault(), "%s/gift/code/list/2.0", HOST);
    public static final String GIFT_GET_URL = String.format(Locale.getDefault(), "%s/gift/get/2.0", HOST);
    public static final String CUSTOMER_URL = String.format(Locale.getDefault(), "%s/customer/list/2.0", HOST);
    public static final String NOTICE_URL = String.format(Locale.getDefault(), "%s/notice/list/2.0", HOST);
    public static final String SYSMSG_URL = String.format(Locale.getDefault(), "%s/sysmsg/list/2.0", HOST);
    public static final String SYSMSG_COUNT_URL = String.format(Locale.getDefault(), "%s/sysmsg/count/2.0", HOST);
    public static final String MARQUEE_URL = String.format(Locale.getDefault(), "%s/marquee/list/2.0", HOST);
    public static final String BULLETIN_URL = String.format(Locale.getDefault(), "%s/bulletin/2.0", HOST);
    public static final String REBATE_URL = String.format(Locale.getDefault(), "%s/rebate/page/2.0", HOST);
}
