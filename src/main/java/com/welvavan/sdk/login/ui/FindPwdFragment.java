package com.welvavan.sdk.login.ui;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.ViewAnimator;

import com.welvavan.sdk.SdkEvent;
import com.welvavan.sdk.SdkHttp;
import com.welvavan.sdk.UIHelper;
import com.welvavan.sdk.framework.base.HResources;
import com.welvavan.sdk.framework.base.http.toolbox.image.NetworkImageView;
import com.welvavan.sdk.framework.base.notification.CallbackHandler;
import com.welvavan.sdk.framework.base.notification.EventNotifyCenter;
import com.welvavan.sdk.framework.base.utils.UtilsFunction;
import com.welvavan.sdk.framework.base.utils.UtilsMD5;
import com.welvavan.sdk.login.FindPwdInfo;
import com.welvavan.sdk.login.LoginUri;
import com.welvavan.sdk.login.utils.FindPwdHelper;

import java.util.UUID;

/**
 * 找回密码的四步: the account and captcha, the phone the code goes to, the code, the new password.
 * Each step's answer comes back as event 1044 with the url it answers.
 */
public class FindPwdFragment extends Fragment implements View.OnClickListener {
    private ViewAnimator mSteps;
    private EditText mAccount;
    private EditText mPatcha;
    private NetworkImageView mIvPatcha;
    private TextView mPhone;
    private EditText mVcode;
    private EditText mNewPwd;
    private EditText mConfirmPwd;

    public static FindPwdFragment getInstance() {
        return new FindPwdFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered in onCreate, not onCreateView, so a rebuilt view does not register twice; it
        // is removed in onDestroy.
        EventNotifyCenter.add(SdkEvent.class, mCallback);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(HResources.layout("hlx_fragment_find_pwd"), container, false);
        mSteps = (ViewAnimator) view.findViewById(HResources.id("va_steps"));
        mAccount = (EditText) view.findViewById(HResources.id("et_account"));
        mPatcha = (EditText) view.findViewById(HResources.id("et_patcha"));
        mIvPatcha = (NetworkImageView) view.findViewById(HResources.id("iv_patcha"));
        mPhone = (TextView) view.findViewById(HResources.id("tv_phone"));
        mVcode = (EditText) view.findViewById(HResources.id("et_vcode"));
        mNewPwd = (EditText) view.findViewById(HResources.id("et_new_pwd"));
        mConfirmPwd = (EditText) view.findViewById(HResources.id("et_confirm_pwd"));
        // These five views share onClick, which tells them apart by id.
        for (String id : new String[]{"iv_patcha", "tv_next_account", "tv_send_vcode", "tv_next_vcode", "tv_reset"}) {
            view.findViewById(HResources.id(id)).setOnClickListener(this);
        }

        // Each new view starts the flow over with a fresh process id and loads a captcha for it.
        FindPwdHelper.getInstance().setProcid(UUID.randomUUID().toString());
        FindPwdHelper.getInstance().findPwdPatcha(false);
        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventNotifyCenter.remove(mCallback);
    }

    /**
     * Valid only once onCreateView has set mSteps.
     */
    public int getChildIndex() {
        return mSteps.getDisplayedChild();
    }

    /**
     * Shows a step; the title bar's back then goes to the step before it.
     */
    public void showChild(final int index) {
        // Each step shown installs a back handler that returns one step, so back walks 3, 2, 1 in
        // turn.
        mSteps.setDisplayedChild(index);
        ((FindPwdActivity) getActivity()).jump(index, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showChild(index - 1);
            }
        });
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        FindPwdHelper helper = FindPwdHelper.getInstance();
        if (id == HResources.id("iv_patcha")) {
            helper.findPwdPatcha(true);
        } else if (id == HResources.id("tv_next_account")) {
            String account = mAccount.getText().toString().trim();
            String patcha = mPatcha.getText().toString().trim();
            // Both are required; the account is stored in the helper before the request that uses
            // it.
            if (UtilsFunction.empty(account) || UtilsFunction.empty(patcha)) {
                UIHelper.toast(getActivity(), "请输入账号和验证码");
                return;
            }
            helper.setAccount(account);
            helper.findPwd(account, patcha);
        } else if (id == HResources.id("tv_send_vcode")) {
            helper.getVcode();
        } else if (id == HResources.id("tv_next_vcode")) {
            String vcode = mVcode.getText().toString().trim();
            if (UtilsFunction.empty(vcode)) {
                UIHelper.toast(getActivity(), "验证码不能为空");
                return;
            }
            helper.verify(vcode);
        } else if (id == HResources.id("tv_reset")) {
            // Not trimmed: spaces count toward the minimum of 6 and must match in both fields.
            String pwd = mNewPwd.getText().toString();
            if (pwd.length() < 6) {
                UIHelper.toast(getActivity(), "密码长度至少6位");
                return;
            }
            if (!pwd.equals(mConfirmPwd.getText().toString())) {
                UIHelper.toast(getActivity(), "两次输入的密码不一致");
                return;
            }
            // Only the hash of the new password is sent.
            helper.reset(UtilsMD5.getMD5String(pwd));
        }
    }

    private CallbackHandler mCallback = new CallbackHandler() {
        @EventNotifyCenter.MessageHandler(message = 1044)
        public void onFindPwd(boolean succ, String uri, FindPwdInfo info) {
            if (!succ) {
                // A failed answer may carry no info; the network error text is shown then.
                UIHelper.toast(getActivity(), info != null ? info.msg : getString(HResources.string("hlx_network_error")));
                // Only a failed account step loads a new captcha; other failures leave the current
                // step as it is.
                if (LoginUri.FORPWD_URL.equals(uri)) {
                    FindPwdHelper.getInstance().findPwdPatcha(true);
                }
                return;
            }
            if (LoginUri.FORPWD_PATCHA.equals(uri)) {
                // Success answers are read without a null check, so each must carry info.
                mIvPatcha.setImageUrl(info.url, SdkHttp.getInstance().getImageLoader());
            } else if (LoginUri.FORPWD_URL.equals(uri)) {
                FindPwdHelper.getInstance().setPhone(info.phone);
                mPhone.setText(info.phone);
                showChild(1);
            } else if (LoginUri.FORPWD_SEND_PHONE.equals(uri)) {
                showChild(2);
            } else if (LoginUri.FORPWD_VERIFY_PHONE.equals(uri)) {
                showChild(3);
            } else if (LoginUri.FORPWD_RESET.equals(uri)) {
                UIHelper.toast(getActivity(), "密码重置成功");
                // A successful reset ends the whole flow by closing the activity.
                getActivity().finish();
            }
        }
    };
}
