package com.welvavan.sdk.login.ui;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.EditText;

import com.welvavan.sdk.Code;
import com.welvavan.sdk.SdkEvent;
import com.welvavan.sdk.SdkHttp;
import com.welvavan.sdk.UIHelper;
import com.welvavan.sdk.framework.base.HResources;
import com.welvavan.sdk.framework.base.http.toolbox.image.NetworkImageView;
import com.welvavan.sdk.framework.base.notification.CallbackHandler;
import com.welvavan.sdk.framework.base.notification.EventNotifyCenter;
import com.welvavan.sdk.framework.base.utils.UtilsFunction;
import com.welvavan.sdk.framework.base.utils.UtilsMD5;
import com.welvavan.sdk.login.AccountMgr;
import com.welvavan.sdk.login.LoginCode;
import com.welvavan.sdk.login.RegCode;

/**
 * 快速注册: a password and the registration captcha make a new account, which the server numbers;
 * the screen closes on success and the login screen goes on.
 */
public class QuickRegActivity extends FragmentActivity implements View.OnClickListener {
    private EditText mPwd;
    private EditText mPatcha;
    private NetworkImageView mIvPatcha;
    private View mSubmit;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EventNotifyCenter.add(SdkEvent.class, mCallback);
        setContentView(HResources.layout("hlx_activity_quick_reg"));

        findViewById(HResources.id("back")).setOnClickListener(this);
        mPwd = (EditText) findViewById(HResources.id("tv_pwd"));
        mPatcha = (EditText) findViewById(HResources.id("tv_patcha"));
        mIvPatcha = (NetworkImageView) findViewById(HResources.id("iv_patcha"));
        mIvPatcha.setOnClickListener(this);
        mSubmit = findViewById(HResources.id("tv_submit"));
        mSubmit.setOnClickListener(this);

        AccountMgr.getInstance().getRegPatcha(false);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventNotifyCenter.remove(mCallback);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == HResources.id("back")) {
            finish();
        } else if (id == HResources.id("iv_patcha")) {
            AccountMgr.getInstance().getRegPatcha(true);
        } else if (id == HResources.id("tv_submit")) {
            submit();
        }
    }

    private void submit() {
        String pwd = mPwd.getText().toString();
        String patcha = mPatcha.getText().toString().trim();
        if (pwd.length() < 6) {
            UIHelper.toast(this, "密码长度至少6位");
            return;
        }
        if (UtilsFunction.empty(patcha)) {
            UIHelper.toast(this, "验证码不能为空");
            return;
        }
        mSubmit.setEnabled(false);
        AccountMgr.getInstance().quickRegister(UtilsMD5.getMD5String(pwd), patcha);
    }

    private CallbackHandler mCallback = new CallbackHandler() {
        @EventNotifyCenter.MessageHandler(message = 1041)
        public void onPatcha(LoginCode code, String url) {
            if (code.isSucc()) {
                mIvPatcha.setImageUrl(url, SdkHttp.getInstance().getImageLoader());
            }
        }

        @EventNotifyCenter.MessageHandler(message = 1024)
        public void onRegister(RegCode code) {
            mSubmit.setEnabled(true);
            if (code.isSucc()) {
                finish();
                return;
            }
            UIHelper.toast(QuickRegActivity.this, code.getMessage());
            if (code.getCode() == Code.ERR_PATCH_ERROR || code.getCode() == Code.ERR_PATCH_NULL) {
                mPatcha.setText("");
                AccountMgr.getInstance().getRegPatcha(true);
            }
        }
    };
}
