package com.welvavan.sdk.pay;

/**
 * Alipay's answer string, "resultStatus={9000};memo={...};result={...}", split into its result and
 * resultStatus, with the number of the order it answers.
 */
public class PayResult {
    private String resultStatus;
    private String result;
    private String orderNo;

    public PayResult(String rawResult, String orderNo) {
        this.orderNo = orderNo;
        if (rawResult == null) {
            return;
        }
        this.resultStatus = value(rawResult, "resultStatus");
        this.result = value(rawResult, "result");
    }

    /**
     * The text between "key={" and the "}" that ends its part; null when the key is missing.
     */
    private static String value(String raw, String key) {
        String prefix = key + "={";
        // The key matches only at the start or right after ';', so text such as
        // "memo={resultStatus={x}}" is not taken. Example:
        // "resultStatus={9000};memo={};result={ok}" gives "9000".
        int start = raw.startsWith(prefix) ? 0 : raw.indexOf(";" + prefix);
        if (start < 0) {
            return null;
        }
        start = raw.indexOf(prefix, start) + prefix.length();
        int end = raw.indexOf("};", start);
        // With no later "};" the value runs to the last '}' in the string, which is how the final
        // part ends.
        return raw.substring(start, end < 0 ? raw.lastIndexOf('}') : end);
    }

    public String getResultStatus() {
        return resultStatus;
    }

    public String getResult() {
        return result;
    }

    public String getOrderNo() {
        return orderNo;
    }
}
