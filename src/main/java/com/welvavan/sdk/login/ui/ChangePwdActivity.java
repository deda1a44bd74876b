/*
 * Screen for changing the password: the user enters the current password, a new one and the new
 * one again. submit checks the fields in a fixed order, and the first failure shows a toast,
 * focuses that field and reopens the keyboard. If every check passes, it MD5-hashes both passwords
 * and passes them to AccountMgr.changePwd. The result comes back as message 1045 to
 * mLoginCallback, which is registered in onCreate and removed in onDestroy. The dialog manager is
 * dropped in onPause and rebuilt in onResume, as in the bind screen.
 */
package com.welvavan.sdk.login.ui;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.InputType;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnKeyListener;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;

import com.welvavan.sdk.SdkConfig;
import com.welvavan.sdk.SdkConfig.Oriention;
import com.welvavan.sdk.SdkEvent;
import com.welvavan.sdk.UIHelper;
import com.welvavan.sdk.framework.base.HResources;
import com.welvavan.sdk.framework.base.notification.CallbackHandler;
import com.welvavan.sdk.framework.base.notification.EventNotifyCenter;
import com.welvavan.sdk.framework.base.notification.EventNotifyCenter.MessageHandler;
import com.welvavan.sdk.framework.base.utils.UtilsFunction;
import com.welvavan.sdk.framework.base.utils.UtilsMD5;
import com.welvavan.sdk.framework.base.utils.UtilsString;
import com.welvavan.sdk.framework.base.utils.UtilsVersion;
import com.welvavan.sdk.framework.base.widget.dialog.DialogManager;
import com.welvavan.sdk.login.AccountMgr;

public class ChangePwdActivity extends FragmentActivity implements View.OnClickListener {
    private Activity mSelf;
    /**
     * Null between onPause and onResume; showLoading checks it before use.
     */
    DialogManager mDialog;
    private int id_back;
    private int id_tv_cur;
    private int id_tv_new;
    private int id_tv_confirm;
    private int id_tv_submit;
    private EditText mCurPwd;
    private EditText mNewPwd;
    private EditText mConfirmPwd;
    private TextView mSubmit;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mSelf = this;
        mDialog = new DialogManager(mSelf);

        // Pairs with the remove in onDestroy so result messages stop once the screen is destroyed.
        EventNotifyCenter.add(SdkEvent.class, mLoginCallback);
        // 窗口外的触摸事件交给后面的窗口处理
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL,
                WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL);

        // 接收窗口外的触摸通知
        getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH,
                WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH);

        int id_layout = HResources.layout("hlx_activity_change_pwd");
        setContentView(id_layout);

        id_back = HResources.id("back");
        id_tv_cur = HResources.id("tv_cur");
        id_tv_new = HResources.id("tv_new");
        id_tv_confirm = HResources.id("tv_confirm");
        id_tv_submit = HResources.id("tv_submit");

        findViewById(id_back).setOnClickListener(this);

        mCurPwd = (EditText) findViewById(id_tv_cur);
        // The visible-password variation shows the typed characters instead of masking them. The
        // same is set on all three fields.
        mCurPwd.setInputType(InputType.TYPE_CLASS_TEXT
                | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);

        mNewPwd = (EditText) findViewById(id_tv_new);
        mNewPwd.setInputType(InputType.TYPE_CLASS_TEXT
                | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);

        mConfirmPwd = (EditText) findViewById(id_tv_confirm);
        mConfirmPwd.setInputType(InputType.TYPE_CLASS_TEXT
                | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);

        mSubmit = (TextView) findViewById(id_tv_submit);
        mSubmit.setOnClickListener(this);

        mCurPwd.requestFocus();
        UIHelper.showInputMethod(mCurPwd, 500);

        // Enter on the confirm field runs the same checks as the submit view; only key-down
        // counts, and returning false leaves normal key handling in place.
        mConfirmPwd.setOnKeyListener(new OnKeyListener() {
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if ((keyCode == KeyEvent.KEYCODE_ENTER) && (event.getAction() == KeyEvent.ACTION_DOWN)) {
                    submit();
                }
                return false;
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (mDialog == null) {
            mDialog = new DialogManager(mSelf);
        }
        // Orientation is forced from SdkConfig only below Oreo; anything but landscape becomes
        // portrait.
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

    @Override
    public void onPause() {
        super.onPause();
        // Closes any open dialog; showLoading then changes only the submit view until onResume.
        if (mDialog != null) {
            mDialog.dismissDialog();
            mDialog = null;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventNotifyCenter.remove(mLoginCallback);
    }

    /**
     * Each failed check returns before the ones below it, so only the first problem is reported.
     * For example, an empty current password stops there even if the new password is also empty.
     */
    private void submit() {
        String curPwd = mCurPwd.getText().toString().trim();
        String newPwd = mNewPwd.getText().toString().trim();
        String confirmNewPwd = mConfirmPwd.getText().toString().trim();
        if (UtilsFunction.empty(curPwd)) {
            UIHelper.toast(mSelf, "请输入原始密码");
            mCurPwd.requestFocus();
            UIHelper.showInputMethod(mCurPwd, 500);
            return;
        }

        if (UtilsFunction.empty(newPwd)) {
            UIHelper.toast(mSelf, "请输入新密码");
            mNewPwd.requestFocus();
            UIHelper.showInputMethod(mNewPwd, 500);
            return;
        }

        // Length is counted after trimming, so "12345" is rejected and "123456" passes this check.
        if (newPwd.length() < 6) {
            UIHelper.toast(mSelf, "密码必须大于等于六位");
            mNewPwd.requestFocus();
            UIHelper.showInputMethod(mNewPwd, 500);
            return;
        }

        // The confirm field is checked only after the new password has passed the empty and length
        // checks.
        if (UtilsFunction.empty(confirmNewPwd)) {
            UIHelper.toast(mSelf, "请再次输入新密码");
            mConfirmPwd.requestFocus();
            UIHelper.showInputMethod(mConfirmPwd, 500);
            return;
        }

        // Exact, case-sensitive comparison of the trimmed strings: "Abc123" and "abc123" do not
        // match.
        if (!newPwd.equals(confirmNewPwd)) {
            UIHelper.toast(mSelf, "新密码两次输入不一致");
            mConfirmPwd.requestFocus();
            UIHelper.showInputMethod(mConfirmPwd, 500);
            return;
        }

        // A new password for which UtilsString.validNumber returns true is rejected as too simple.
        if (UtilsString.validNumber(newPwd)) {
            UIHelper.toast(mSelf, "密码太简单，再想想吧");
            mNewPwd.requestFocus();
            UIHelper.showInputMethod(mNewPwd, 500);
            return;
        }

        // Only the MD5 hashes of the current and new passwords are passed to AccountMgr, and
        // submit stays disabled until message 1045 arrives.
        showLoading(true);
        AccountMgr.getInstance().changePwd(UtilsMD5.getMD5String(curPwd),
                UtilsMD5.getMD5String(newPwd));
    }

    private CallbackHandler mLoginCallback = new CallbackHandler() {
        @MessageHandler(message = 1045)
        public void onResult(boolean succ, String msg) {
            // Both outcomes toast the server message. The screen closes only on success; on
            // failure the fields keep their text and submit is enabled again.
            showLoading(false);
            UIHelper.toast(mSelf, msg);
            if (succ) {
                mSelf.finish();
            }
        }
    };

    /**
     * Same as in the bind screen: it disables submit while a request is running and skips the
     * progress dialog while mDialog is null.
     */
    private void showLoading(boolean show) {
        if (show) {
            if (mSubmit != null) {
                mSubmit.setEnabled(false);
            }
            if (mDialog != null) {
                mDialog.showProgressDialog(mSelf, "正在处理...", false);
            }
        } else {
            if (mSubmit != null) {
                mSubmit.setEnabled(true);
            }
            if (mDialog != null) {
                mDialog.hideProgressDialog();
            }
        }
    }

    @Override
    public void onClick(View v) {
        // Back closes the screen without a request. Submit runs the same checks as Enter on the
        // confirm field.
        int id = v.getId();
        if (id == id_back) {
            mSelf.finish();
        }
        if (id == id_tv_submit) {
            submit();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return super.onTouchEvent(event);
    }
}
