package com.welvavan.sdk.login;

import com.welvavan.sdk.Code;

/**
 * The outcome of a quick register.
 */
public class RegCode extends LoginCode {

    /**
     * Private, unlike BindCode's, so a RegCode comes only from the three factories below.
     */
    private RegCode(Code code, String message) {
        super(code, message);
    }

    public static RegCode createClientError(String message) {
        return new RegCode(Code.ERR_CLIENT, message);
    }

    public static RegCode createSuccCode() {
        return new RegCode(Code.OK, "注册成功");
    }

    public static RegCode createCode(int value, String msg) {
        return new RegCode(codeOf(value), msg);
    }
}
