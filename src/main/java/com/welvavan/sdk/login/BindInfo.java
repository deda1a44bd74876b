package com.welvavan.sdk.login;

import com.welvavan.sdk.module.BaseInfo;

/**
 * The answer to bind, phone code and identify; bindByNumber names the account that already holds
 * the phone.
 */
public class BindInfo extends BaseInfo {
    /**
     * A String here, while LoginUserInfo keeps its account number as a long.
     */
    public String bindByNumber;
}
