package com.welvavan.sdk.login;

import com.welvavan.sdk.Code;

/**
 * The outcome of a login: its Code and the message the user sees.
 */
public class LoginCode {
    private String message;
    private Code code;

    /**
     * Protected so the subclasses can add their own factories over the same two fields.
     */
    protected LoginCode(Code code, String message) {
        this.message = message;
        this.code = code;
    }

    public Code getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    public boolean isSucc() {
        return code == Code.OK;
    }

    public static LoginCode createClientError(String message) {
        return new LoginCode(Code.ERR_CLIENT, message);
    }

    public static LoginCode createSuccCode() {
        return new LoginCode(Code.OK, "登录成功");
    }

    /**
     * Keeps the message; a value that is no known Code becomes ERR_UNKNOWN.
     */
    public static LoginCode createCode(int value, String msg) {
        return new LoginCode(codeOf(value), msg);
    }

    /**
     * A linear scan over a fresh copy of values(); the first constant with a matching Value()
     * wins, and an unmatched value becomes ERR_UNKNOWN.
     */
    protected static Code codeOf(int value) {
        for (Code code : Code.values()) {
            if (code.Value() == value) {
                return code;
            }
        }
        return Code.ERR_UNKNOWN;
    }
}
