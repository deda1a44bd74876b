package com.welvavan.sdk.login;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;

import com.welvavan.sdk.login.ui.BindActivity;
import com.welvavan.sdk.login.ui.ChangePwdActivity;
import com.welvavan.sdk.login.ui.FindPwdActivity;
import com.welvavan.sdk.login.ui.QuickRegActivity;
import com.welvavan.sdk.pay.ui.PayIdentifyActivity;

/**
 * Opens the account screens from the login screen.
 */
public class LoginHelper {

    public static void startChangePwd(Activity activity) {
        activity.startActivity(new Intent(activity, ChangePwdActivity.class));
    }

    public static void startForget(Activity activity) {
        activity.startActivity(new Intent(activity, FindPwdActivity.class));
    }

    public static void startQuickReg(Fragment fragment) {
        // Call only while the fragment is attached: getActivity() is null otherwise, and the
        // launch fails.
        fragment.startActivity(new Intent(fragment.getActivity(), QuickRegActivity.class));
    }

    public static void startBind(Activity activity, int requestCode) {
        // The result comes back to activity's onActivityResult under requestCode.
        activity.startActivityForResult(new Intent(activity, BindActivity.class), requestCode);
    }

    /**
     * PayIdentifyActivity without an order only identifies.
     */
    public static void startIdentify(Activity activity, int requestCode) {
        // No extras are put on the intent, which is what leaves it without an order.
        activity.startActivityForResult(new Intent(activity, PayIdentifyActivity.class), requestCode);
    }
}
