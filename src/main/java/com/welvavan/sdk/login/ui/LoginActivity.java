package com.welvavan.sdk.login.ui;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.inputmethod.InputMethodManager;

import com.welvavan.sdk.SdkConfig;
import com.welvavan.sdk.SdkConfig.Oriention;
import com.welvavan.sdk.SdkEvent;
import com.welvavan.sdk.UIHelper;
import com.welvavan.sdk.framework.base.notification.EventNotifyCenter;
import com.welvavan.sdk.framework.base.utils.UtilsVersion;
import com.welvavan.sdk.login.LoginCode;

/**
 * 登录界面: hosts LoginFragment.
 */
public class LoginActivity extends FragmentActivity {
    private LoginFragment mLoginFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Whether a touch outside closes the screen comes from the intent extra; without the
        // extra, the screen stays.
        setFinishOnTouchOutside(getIntent().getBooleanExtra("FINISHONTOUCHOUTSIDE", false));

        mLoginFragment = LoginFragment.getInstance();
        // replace drops any fragment already in the content view, so a recreated activity shows
        // only the new one. commitAllowingStateLoss still commits after state is saved, at the
        // risk of losing this transaction on restore.
        getSupportFragmentManager()
                .beginTransaction()
                .replace(android.R.id.content, mLoginFragment)
                .commitAllowingStateLoss();
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (!UtilsVersion.hasOreo()) {
            Oriention orientation = SdkConfig.getInstance().getOriention();
            if (orientation == Oriention.ORIENTATION_LANDSCAPE) {
                // 横屏
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            } else {
                // 竖屏
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            }
        }
    }

    /**
     * A touch that no view takes first closes the keyboard; only without it may it close the
     * screen.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Relies on onCreate having set mLoginFragment.
        if (mLoginFragment.isKeyboardShown()) {
            InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(getWindow().getDecorView().getWindowToken(), 0);
            return true;
        }
        return super.onTouchEvent(event);
    }

    /**
     * Back on the bind or identify tip does what its ignore does.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is consumed while the tip is shown; otherwise it keeps its normal meaning.
        if (keyCode == KeyEvent.KEYCODE_BACK && mLoginFragment.isTipBindPhone()) {
            if (mLoginFragment.isCheckProtocol()) {
                finishLogin();
            } else {
                mLoginFragment.showLogin();
            }
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * The user is logged in when the bind (3850) or identify (3851) screen the tip opened returns.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any result code counts, including a cancel.
        if (requestCode == 3850 || requestCode == 3851) {
            finishLogin();
        }
    }

    private void finishLogin() {
        UIHelper.toast(this, "登录成功");
        // Listeners get 1025 with a success code on the UI thread before this screen closes with
        // result 3843.
        EventNotifyCenter.notifyEventUiThread(SdkEvent.class, 1025, LoginCode.createSuccCode(), true);
        setResult(3843);
        finish();
    }
}
