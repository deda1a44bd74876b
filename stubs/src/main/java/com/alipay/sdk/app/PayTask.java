package com.alipay.sdk.app;

import android.app.Activity;

/**
 * Stand-in for the Alipay SDK's PayTask (the Alipay SDK is not to be had here). pay answers in
 * Alipay's form, "resultStatus={...};memo={...};result={...}": cancelled by the user (6001), unless a
 * test's own call to setPaid(true) makes it answer paid (9000), with the order string as its result.
 */
public class PayTask {
    private static boolean sPaid = false;

    /** For tests only: whether pay answers paid. */
    public static void setPaid(boolean paid) {
        sPaid = paid;
    }

    public PayTask(Activity activity) {
    }

    /**
     * Unlike Alipay's blocking pay, this returns at once.
     */
    public String pay(String orderInfo, boolean isShowPayLoading) {
        if (sPaid) {
            return "resultStatus={9000};memo={};result={" + orderInfo + "&success=\"true\"}";
        }
        return "resultStatus={6001};memo={用户中途取消};result={}";
    }
}
