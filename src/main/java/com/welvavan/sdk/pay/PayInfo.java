package com.welvavan.sdk.pay;

import org.json.JSONObject;

/**
 * The server's answer to an order request: the signed order string for Alipay (sign), or the page
 * of an H5 channel (payUrl). A field the answer leaves out is empty.
 */
public class PayInfo {
    public String sign;
    public String payUrl;

    /**
     * optString gives an empty string for a missing key, so neither field is null after
     * construction.
     */
    public PayInfo(JSONObject json) {
        this.sign = json.optString("sign");
        this.payUrl = json.optString("payUrl");
    }
}
