/*
 * Lets the user change their real-name details, reusing the identify layout with an extra notice
 * line. submit checks the name and ID number as the identify screen does, shows progress and calls
 * AccountMgr.reauth. The handler for message 1293 hides progress, toasts the reply and, on
 * success, resets PayMgr's channel information before finishing. No order data is carried, so
 * leaving the screen only removes the callback registered in onCreate.
 */
package com.welvavan.sdk.pay.ui;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;

import com.welvavan.sdk.SdkConfig;
import com.welvavan.sdk.SdkEvent;
import com.welvavan.sdk.UIHelper;
import com.welvavan.sdk.UtilsInputFilter;
import com.welvavan.sdk.framework.base.HResources;
import com.welvavan.sdk.framework.base.log.HLog;
import com.welvavan.sdk.framework.base.notification.CallbackHandler;
import com.welvavan.sdk.framework.base.notification.EventNotifyCenter;
import com.welvavan.sdk.framework.base.utils.UtilsFunction;
import com.welvavan.sdk.framework.base.utils.UtilsVersion;
import com.welvavan.sdk.framework.base.widget.dialog.DialogManager;
import com.welvavan.sdk.login.AccountMgr;
import com.welvavan.sdk.pay.PayMgr;

public class PayReAuthActivity extends FragmentActivity implements View.OnClickListener {
	/**
	 * Intent key for optional title text; a missing or empty value keeps the layout's own title.
	 */
	public static final String EXTRA_TIP = "EXTRA_TIP";

    private Activity mSelf;
    DialogManager mDialog;

    private int id_back;
    private int id_title;
    private int id_tv_name;
    private int id_tv_num;
    private int id_tv_submit;
    private int id_message_tips;
    
    private TextView mTitle;
    private EditText mName;
    private EditText mNum;
    private TextView mSubmit;
    private TextView mMessageTips;

    private String tip = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        mSelf = this;
        mDialog = new DialogManager(mSelf);
        // Registered before any request can be sent; onDestroy removes it.
        EventNotifyCenter.add(SdkEvent.class, mLoginCallback);

        // With NOT_TOUCH_MODAL, touches outside this window go to windows behind it, and
        // WATCH_OUTSIDE_TOUCH delivers MotionEvent.ACTION_OUTSIDE for them.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL, WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH, WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH);

	    int layoutId = HResources.layout("hlx_activity_identify");
		setContentView(layoutId);
        tip = getIntent().getStringExtra(EXTRA_TIP);

        id_back = HResources.id("back");
        id_title = HResources.id("tv_title");
        id_tv_name = HResources.id("tv_name");
        id_tv_num = HResources.id("tv_num");
        id_tv_submit = HResources.id("tv_submit");
        id_message_tips = HResources.id("message_tips");
        
        findViewById(id_back).setOnClickListener(this);
        mTitle = (TextView) findViewById(id_title);
        if (tip != null && tip.length() > 0) {
            mTitle.setText(tip);
        }

        mName = (EditText) findViewById(id_tv_name);
        // The limit of 4 matches the name length that submit rejects above 4 characters.
        UtilsInputFilter.chineseFilter(this, mName, 4);
        mNum = (EditText) findViewById(id_tv_num);
        mSubmit = (TextView) findViewById(id_tv_submit);
        mSubmit.setOnClickListener(this);

        mName.requestFocus();
        UIHelper.showInputMethod(mName, 500L);
        mNum.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Only ACTION_DOWN submits, so one Enter press sends a single request; returning
                // false keeps normal key handling.
                if (keyCode == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_DOWN) {
                    submit();
                }
                return false;
            }
        });
        
        mMessageTips = (TextView) findViewById(id_message_tips);
        // The notice is only displayed; nothing in this class counts re-auth attempts.
        mMessageTips.setText("您有且仅有一次修改实名的机会，请按照真实情况填写。");

        // setFinishOnTouchOutside exists only from API 11; false keeps the activity open on
        // outside taps.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            setFinishOnTouchOutside(false);
        }
	}

    @Override
    protected void onResume() {
        super.onResume();
        if (mDialog == null) {
            mDialog = new DialogManager(mSelf);
        }
        // Orientation is forced from SdkConfig only below Oreo.
        if (!UtilsVersion.hasOreo()) {
            SdkConfig.Oriention orientation = SdkConfig.getInstance().getOriention();
            if (orientation == SdkConfig.Oriention.ORIENTATION_LANDSCAPE) {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            } else {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            }
        }
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		return super.onTouchEvent(event);
	}

	@Override
	public void onPause() {
		super.onPause();
        // mDialog is nulled after dismissal; onResume makes a new one.
        if (mDialog != null) {
            mDialog.dismissDialog();
            mDialog = null;
        }
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
        // Unlike the identify screen, closing here sends no event, whether or not re-auth
        // succeeded.
        EventNotifyCenter.remove(mLoginCallback);
	}

    /**
     * Stops at the first failed check with a toast: empty name, name over 4 characters, empty
     * number, or number length other than 15 or 18. A 16-character number, for example, never
     * reaches AccountMgr.
     */
    private void submit() {
        String name = mName.getText().toString().trim();
        String num = mNum.getText().toString().trim();

        if (UtilsFunction.empty(name)) {
            UIHelper.toast(mSelf, "姓名不能为空");
            return;
        }
        if (name.length() > 4) {
            UIHelper.toast(mSelf, "姓名不能超过4个字");
            return;
        }

        if (UtilsFunction.empty(num)) {
            UIHelper.toast(mSelf, "身份证号码不能为空");
            return;
        }
        if (num.length() != 15 && num.length() != 18) {
            UIHelper.toast(mSelf, "身份证号码长度必须是15或者18位");
            return;
        }

        // Submit stays disabled until the 1293 callback, so a second re-auth cannot be sent while
        // one is pending.
        showLoading(true);
        AccountMgr.getInstance().reauth(name,num);
    }

    private CallbackHandler mLoginCallback = new CallbackHandler() {
        // Bound by its annotation to message 1293; the reply text is always toasted.
        @EventNotifyCenter.MessageHandler(message = 1293)
        public void onIdentify(boolean result, String msg) {
            HLog.info(this, "onIdentify result %d, $s", result, msg);
            showLoading(false);
            UIHelper.toast(mSelf, msg);
            if (result) {
            	// Channel information is reset only on success; a failure leaves it unchanged and
            	// keeps the form open for another try.
            	PayMgr.getInstance().resetChanelInfos();
                mSelf.finish();
            }
        }
    };

    /**
     * Null checks are needed because onPause nulls mDialog and the reply can arrive while paused.
     */
    private void showLoading(boolean isShow) {
        if (isShow) {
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
        int id = v.getId();
        if (id == id_back) {
            mSelf.finish();
        }
        if (id == id_tv_submit) {
            submit();
        }
    }
}
