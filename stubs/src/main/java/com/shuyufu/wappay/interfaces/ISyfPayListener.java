package com.shuyufu.wappay.interfaces;

/**
 * Stand-in for the Syf wap-pay SDK's listener (the SDK is not to be had here): how a payment ended.
 */
public interface ISyfPayListener {
    void onPaySuccess();

    void onPayError(int code, String msg);

    void onPayCancel();
}
