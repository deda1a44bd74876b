package com.shuyufu.wappay.utils;

import android.content.Context;

/**
 * Stand-in for the Syf wap-pay SDK's ResUtils (the SDK is not to be had here): its resources by name,
 * in the package of the app that merged them; 0 when there is none.
 */
public class ResUtils {

    public static int layout(Context context, String name) {
        return context.getResources().getIdentifier(name, "layout", context.getPackageName());
    }

    public static int id(Context context, String name) {
        return context.getResources().getIdentifier(name, "id", context.getPackageName());
    }
}
