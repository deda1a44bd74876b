package com.welvavan.sdk.login;

import com.welvavan.sdk.Code;

/**
 * The outcome of binding a phone.
 */
public class BindCode extends LoginCode {

    /**
     * Public, unlike RegCode's constructor, so a BindCode can also be built directly from any
     * Code.
     */
    public BindCode(Code code, String message) {
        super(code, message);
    }

    public static BindCode createClientError(String message) {
        return new BindCode(Code.ERR_CLIENT, message);
    }

    public static BindCode createSuccCode() {
        return new BindCode(Code.OK, "绑定成功");
    }

    public static BindCode createCode(int value, String msg) {
        // A value that is no known Code becomes ERR_UNKNOWN; the message is kept as given.
        return new BindCode(codeOf(value), msg);
    }
}
