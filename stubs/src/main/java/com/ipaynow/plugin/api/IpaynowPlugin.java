package com.ipaynow.plugin.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.ipaynow.plugin.manager.route.impl.ReceivePayResult;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the Ipaynow plugin (the plugin is not to be had here). pay reads the signed message
 * and answers the receiver on the main looper: failed ("01") when the message lacks the order or
 * its signature, else cancelled by the user ("02"); it never answers paid.
 */
public class IpaynowPlugin {
    private static class Singleton {
        public static IpaynowPlugin SINGLETON = new IpaynowPlugin();
    }

    public static IpaynowPlugin getInstance() {
        return Singleton.SINGLETON;
    }

    private ReceivePayResult mReceiver;

    public IpaynowPlugin init(Context context) {
        return this;
    }

    public IpaynowPlugin setCallResultActivity(Activity activity) {
        return this;
    }

    public IpaynowPlugin setCallResultReceiver(ReceivePayResult receiver) {
        mReceiver = receiver;
        return this;
    }

    public void pay(String message) {
        Map<String, String> fields = new HashMap<String, String>();
        for (String pair : message.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                fields.put(pair.substring(0, eq), pair.substring(eq + 1));
            }
        }
        final boolean complete = fields.containsKey("mhtOrderNo") && fields.containsKey("mhtSignature");
        final ReceivePayResult receiver = mReceiver;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (complete) {
                    receiver.onIpaynowTransResult("02", "用户取消支付");
                } else {
                    receiver.onIpaynowTransResult("01", "订单信息不完整");
                }
            }
        });
    }
}
