package com.welvavan.sdk.login;

import com.welvavan.sdk.module.BaseInfo;

/**
 * The answer to each step of finding a password: the captcha image's url, and the phone the code
 * goes to.
 */
public class FindPwdInfo extends BaseInfo {
    /**
     * One class serves every step of finding a password, so both fields share it.
     */
    public String url;
    public String phone;
}
