package com.shuyufu.wappay;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.shuyufu.wappay.interfaces.ISyfPayListener;

/**
 * Stand-in for the Syf wap-pay SDK (the SDK is not to be had here). toWapPay, given the order's pay
 * page, answers the listener on the main looper: cancelled by the user; it never answers paid.
 */
public class SyfPay {

    public static SyfPay getIntance(Context context) {
        return new SyfPay();
    }

    public void toWapPay(final String payUrl, final ISyfPayListener listener) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onPayCancel();
            }
        });
    }
}
