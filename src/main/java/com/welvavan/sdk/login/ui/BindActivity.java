/*
 * Screen for attaching a phone number to the account by entering the number and a verification
 * code. onCreate resolves the layout and view ids by name through HResources, sends the back,
 * get-code and submit views to onClick, and registers mLoginCallback with EventNotifyCenter;
 * onDestroy removes it again. The bind result, the code request result and the contact text arrive
 * as messages 1029, 1043 and 1285 to that handler, which ends the loading state that
 * showLoading(true) began. onPause drops mDialog and onResume rebuilds it, so the progress dialog
 * is skipped while the screen is paused.
 */
package com.welvavan.sdk.login.ui;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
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

import com.welvavan.sdk.Code;
import com.welvavan.sdk.SdkConfig;
import com.welvavan.sdk.SdkConfig.Oriention;
import com.welvavan.sdk.SdkEvent;
import com.welvavan.sdk.UIHelper;
import com.welvavan.sdk.floatview.ContactBean;
import com.welvavan.sdk.framework.base.HResources;
import com.welvavan.sdk.framework.base.log.HLog;
import com.welvavan.sdk.framework.base.notification.CallbackHandler;
import com.welvavan.sdk.framework.base.notification.EventNotifyCenter;
import com.welvavan.sdk.framework.base.notification.EventNotifyCenter.MessageHandler;
import com.welvavan.sdk.framework.base.utils.UtilsFunction;
import com.welvavan.sdk.framework.base.utils.UtilsVersion;
import com.welvavan.sdk.framework.base.widget.dialog.DialogManager;
import com.welvavan.sdk.framework.base.widget.dialog.DialogManager.OkCancelDialogListener;
import com.welvavan.sdk.framework.base.widget.dialog.DialogManager.OkDialogListener;
import com.welvavan.sdk.login.AccountMgr;
import com.welvavan.sdk.login.BindCode;
import com.welvavan.sdk.login.HttpMgr;
import com.welvavan.sdk.login.utils.MyCountTimer;
import com.welvavan.sdk.login.utils.RegHelper;

/**
 * 绑定手机号
 */
public class BindActivity extends FragmentActivity implements View.OnClickListener {
    /**
     * The activity itself, kept so the anonymous listeners and handlers can use it as a context
     * and call finish or setResult on it.
     */
    private Activity mSelf;
    /**
     * Null from onPause until the next onResume, so every use of it checks for null first.
     */
    DialogManager mDialog;
    /**
     * View and string ids are looked up by name at runtime in onCreate and stored here so onClick
     * can compare against them.
     */
    private int id_back;
    private int id_tv_tip_qq;
    private int id_tv_phone;
    private int id_tv_vcode;
    private int id_str_vcode;
    private int id_tv_getvcode;
    private int id_tv_submit;
    private EditText mPhone;
    private EditText mVcode;
    private TextView mTvTipQQ;
    private TextView mGetVcode;
    private TextView mSubmit;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mSelf = this;
        mDialog = new DialogManager(mSelf);

        // Pairs with the remove in onDestroy, which stops the callback from getting events after
        // the screen is gone.
        EventNotifyCenter.add(SdkEvent.class, mLoginCallback);
        // 窗口外的触摸事件交给后面的窗口处理
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL,
                WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL);

        // 接收窗口外的触摸通知
        getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH,
                WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH);

        int id_layout = HResources.layout("hlx_activity_bind_phone");
        setContentView(id_layout);

        id_back = HResources.id("back");
        id_tv_tip_qq = HResources.id("tv_tip_qq");
        id_tv_phone = HResources.id("tv_phone");
        id_tv_vcode = HResources.id("tv_vcode");
        id_str_vcode = HResources.string("vcode");
        id_tv_getvcode = HResources.id("tv_getvcode");
        id_tv_submit = HResources.id("tv_submit");

        findViewById(id_back).setOnClickListener(this);

        mTvTipQQ = (TextView) findViewById(id_tv_tip_qq);
        mPhone = (EditText) findViewById(id_tv_phone);
        mVcode = (EditText) findViewById(id_tv_vcode);
        // The code field uses a plain text keyboard rather than a numeric one.
        mVcode.setInputType(InputType.TYPE_CLASS_TEXT);

        int normalColor = Color.rgb(93, 177, 236);
        int tintColor = Color.rgb(160, 160, 160);
        mGetVcode = (TextView) findViewById(id_tv_getvcode);
        // The countdown gets the get-code view, the code string id and both colors. It starts only
        // after a successful code request in onVcode and is cancelled in onDestroy.
        mTimeCount = new MyCountTimer(mGetVcode, id_str_vcode, normalColor, tintColor);
        mGetVcode.setOnClickListener(this);

        mSubmit = (TextView) findViewById(id_tv_submit);
        mSubmit.setOnClickListener(this);

        mPhone.requestFocus();
        // Focuses the phone field and opens the soft keyboard with a delay argument of 500.
        UIHelper.showInputMethod(mPhone, 500);

        mVcode.setOnKeyListener(new OnKeyListener() {
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Enter on the code field submits. Matching only ACTION_DOWN keeps one key press
                // from submitting twice, and returning false lets the field still handle the key.
                if ((keyCode == KeyEvent.KEYCODE_ENTER) && (event.getAction() == KeyEvent.ACTION_DOWN)) {
                    submitBind();
                }
                return false;
            }
        });
        // Asks for contact details. The reply arrives as message 1285 and fills mTvTipQQ.
        HttpMgr.getInstance().getContact();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Rebuilds the dialog manager that onPause cleared, so showLoading can show progress
        // again.
        if (mDialog == null) {
            mDialog = new DialogManager(mSelf);
        }
        // The orientation is forced from SdkConfig only below Oreo. Landscape config gives
        // landscape, and any other value, including null, gives portrait.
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
        // Dismisses any open dialog and drops the manager. A later showLoading still toggles the
        // submit view but shows no progress dialog.
        if (mDialog != null) {
            mDialog.dismissDialog();
            mDialog = null;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventNotifyCenter.remove(mLoginCallback);
        // Stops the countdown so it does not keep updating the get-code view after the screen is
        // destroyed.
        mTimeCount.cancel();
    }

    /**
     * 提交手机号和验证码进行绑定
     */
    private void submitBind() {
        // Both inputs are trimmed, so surrounding spaces are not sent and do not make a field
        // count as filled.
        String phone = mPhone.getText().toString().trim();
        String vcode = mVcode.getText().toString().trim();
        if (UtilsFunction.empty(phone)) {
            UIHelper.toast(mSelf, "手机号不能为空");
            return;
        }

        if (UtilsFunction.empty(vcode)) {
            UIHelper.toast(mSelf, "验证码不能为空");
            return;
        }

        // Disables submit and shows progress until onBind (message 1029) calls showLoading(false).
        showLoading(true);
        RegHelper.getInstance().bindAccount(phone, vcode);
    }

    // 获取手机验证码
    private void getVcode() {
        String account = mPhone.getText().toString();
        // The phone number is checked locally by RegHelper. Only a valid number sends the request
        // and starts the loading state; otherwise only a toast is shown.
        boolean valid = RegHelper.getInstance().isAccountValid(account);
        if (valid) {
            showLoading(true);
            AccountMgr.getInstance().getPhoneVcode(account);
        } else {
            // 错误提示,本地验证失败
            UIHelper.toast(mSelf, "您输入的手机号有误");
        }
    }

    /**
     * Handler methods are picked by the message number in their annotation. Each one that follows
     * a request ends the loading state first.
     */
    private CallbackHandler mLoginCallback = new CallbackHandler() {
        @MessageHandler(message = 1029)
        public void onBind(BindCode code, final String phone) {
            HLog.info(this, "onBind result %d", code.getCode().Value());
            showLoading(false);
            if (code.isSucc()) {
                UIHelper.toast(mSelf, "关联成功，您以后可以用" + phone + "登录");
                // On success, returns result code 3851 to the caller with no data intent and
                // closes the screen.
                mSelf.setResult(3851, null);
                mSelf.finish();
            } else {
                // ERR_BIND_OTHER is shown in a modal OK dialog, and every other failure is shown
                // as a toast.
                if (code.getCode() == Code.ERR_BIND_OTHER) {
                    tipBindOther(code.getMessage());
                } else {
                    UIHelper.toast(mSelf, code.getMessage());
                }
            }
        }

        @MessageHandler(message = 1043)
        public void onVcode(boolean succ, String msg) {
            showLoading(false);
            if (succ) {
                // Starts the get-code countdown, then shows the server message with toGetVcode
                // false, so OK only closes the dialog.
                mTimeCount.start();
                tip(msg, false);
            } else {
                UIHelper.toast(mSelf, msg);
            }
        }

        @MessageHandler(message = 1285)
        public void onContactsBrief(boolean succ, ContactBean contactBean) {
            // On failure the tip view keeps whatever visibility the layout gave it.
            if (succ) {
                mTvTipQQ.setText(contactBean.text);
                mTvTipQQ.setVisibility(View.VISIBLE);
            }
        }
    };

    /**
     * Created in onCreate; started by onVcode and cancelled by onDestroy.
     */
    private MyCountTimer mTimeCount;

    /**
     * Disables submit and shows progress, or undoes both. The null checks cover mDialog being
     * cleared by onPause.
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

    /**
     * 弹出提示框
     * 
     * @param msg 提示内容
     * @param toGetVcode 为 true 时点击确定会重新获取验证码
     */
    public void tip(String msg, final boolean toGetVcode) {
        // Uses a new DialogManager on each call, so the tip does not depend on mDialog, which
        // onPause may have cleared.
        DialogManager dialog = new DialogManager(mSelf);
        dialog.showOkCancelDialog(msg, true, new OkCancelDialogListener() {

            @Override
            public void onOk() {
                // When true, OK requests a new code through getVcode; the only call here passes
                // false.
                if (toGetVcode) {
                    getVcode();
                }
            }

            @Override
            public void onCancel() {

            }
        });
    }

    public void tipBindOther(String msg) {
        // Same pattern as tip, but with a single OK button that does nothing beyond closing the
        // dialog.
        DialogManager dialog = new DialogManager(mSelf);
        dialog.showOkDialog(msg, true, new OkDialogListener() {

            @Override
            public void onOk() {

            }
        });
    }

    @Override
    public void onClick(View v) {
        // Matches the clicked view against the ids resolved in onCreate; back finishes without a
        // result.
        int id = v.getId();
        if (id == id_back) {
            mSelf.finish();
        }
        if (id == id_tv_getvcode) {
            getVcode();
        }
        if (id == id_tv_submit) {
            submitBind();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return super.onTouchEvent(event);
    }
}
