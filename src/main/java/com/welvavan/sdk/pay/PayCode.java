/*
 * Wraps a Code result with a display message for payment outcomes; createCode turns a raw integer
 * into one of these, and isSucc and isCancle test the wrapped Code.
 */
package com.welvavan.sdk.pay;

import com.welvavan.sdk.Code;

public class PayCode {
    private String message;
    private Code code;

    private PayCode(Code code) {
        this.code = code;
    }

    private PayCode(Code code, String message) {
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

    public boolean isCancle() {
        return code == Code.ERR_USER_CANCLE;
    }

    public static PayCode createClientError(String message) {
        return new PayCode(Code.ERR_CLIENT, message);
    }

    public static PayCode createServerError(String message) {
        return new PayCode(Code.ERR_SERVER, message);
    }

    public static PayCode createError(Code code, String message) {
        return new PayCode(code, message);
    }

    /**
     * Success always carries the fixed message "支付成功" rather than a caller message.
     */
    public static PayCode createSuccCode() {
        return new PayCode(Code.OK, "支付成功");
    }

    /**
     * Compares value against each Code's Value() in turn. Only ERR_DEFINE, ERR_100 and
     * ERR_USER_CANCLE keep the caller's msg; the other matched codes replace it with fixed text,
     * and no match gives ERR_UNKNOWN. For example, passing ERR_PAY_FAIL's value with msg "x"
     * returns ERR_PAY_FAIL with "支付失败" and drops "x".
     */
    public static PayCode createCode(int value, String msg) {
        if (value == Code.ERR_DEFINE.Value()) {
            return PayCode.createError(Code.ERR_DEFINE, msg);
        } else if (value == Code.ERR_CLIENT.Value()) {
            return PayCode.createError(Code.ERR_CLIENT, "客户端错误");
        } else if (value == Code.ERR_SERVER.Value()) {
            return PayCode.createError(Code.ERR_SERVER, "注册服务器错误");
        } else if (value == Code.ERR_PAY_UNCONFIRM.Value())
            return PayCode.createError(Code.ERR_PAY_UNCONFIRM, "支付结果确认中");
        else if (value == Code.ERR_PAY_FAIL.Value())
            return PayCode.createError(Code.ERR_PAY_FAIL, "支付失败");
        else if (value == Code.ERR_NEED_IDENTIFY.Value())
            return PayCode.createError(Code.ERR_NEED_IDENTIFY, "必须实名认证后才能支付");
        else if (value == Code.ERR_100.Value()) {
            return PayCode.createError(Code.ERR_100, msg);
        } else if (value == Code.ERR_USER_CANCLE.Value()) {
            return PayCode.createError(Code.ERR_USER_CANCLE, msg);
        }
        return PayCode.createError(Code.ERR_UNKNOWN, "未知错误");
    }
}
