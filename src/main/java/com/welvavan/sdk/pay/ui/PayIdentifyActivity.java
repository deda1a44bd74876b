/*
 * Collects a real name and ID-card number before a payment goes on, sends them for verification,
 * and routes the pending order by the result. onCreate registers mLoginCallback with
 * EventNotifyCenter and reads the order and channel extras. submit checks the input, shows
 * progress and calls RegHelper.identify. The handler for message 1290 hides progress and, on
 * success, either opens PayActivity with the same extras or posts event 1033 for the order, then
 * finishes. onDestroy posts event 1033 with ERR_NEED_IDENTIFY if an order was never verified, and
 * removes the callback, so add and remove stay paired.
 */
package com.welvavan.sdk.pay.ui;

import android.app.Activity;
import android.content.Intent;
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

import com.welvavan.sdk.Code;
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
import com.welvavan.sdk.login.utils.RegHelper;
import com.welvavan.sdk.pay.ChannelInfos;
import com.welvavan.sdk.pay.OrderInfo;
import com.welvavan.sdk.pay.PayCode;

public class PayIdentifyActivity extends FragmentActivity implements View.OnClickListener {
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

    private TextView mTitle;
    private EditText mName;
    private EditText mNum;
    private TextView mSubmit;

    private String tip = null;
    private OrderInfo orderInfo = null;
    private ChannelInfos channelInfos = null;
    /**
     * Set only by a successful identify callback; onDestroy reads it to decide whether to report
     * the order as still needing identification.
     */
    private boolean isIdentifySucc = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        mSelf = this;
        mDialog = new DialogManager(mSelf);
        // Registered before any request can be sent; the matching remove in onDestroy stops
        // callbacks reaching a finished activity.
        EventNotifyCenter.add(SdkEvent.class, mLoginCallback);

        // With NOT_TOUCH_MODAL, touches outside this window go to windows behind it, and
        // WATCH_OUTSIDE_TOUCH delivers MotionEvent.ACTION_OUTSIDE for them.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL, WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH, WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH);

	    int layoutId = HResources.layout("hlx_activity_identify");
		setContentView(layoutId);
        tip = getIntent().getStringExtra(EXTRA_TIP);
        // Either extra may be absent; both are null-checked before use in the callback and in
        // onDestroy.
        orderInfo = (OrderInfo)getIntent().getSerializableExtra("order_info");
        channelInfos = getIntent().getParcelableExtra("payment_channel_infos");

        id_back = HResources.id("back");
        id_title = HResources.id("tv_title");
        id_tv_name = HResources.id("tv_name");
        id_tv_num = HResources.id("tv_num");
        id_tv_submit = HResources.id("tv_submit");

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
                // Only ACTION_DOWN submits, so one Enter press sends one request rather than one
                // for down and one for up; returning false leaves normal key handling in place.
                if (keyCode == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_DOWN) {
                    submit();
                }
                return false;
            }
        });

        // setFinishOnTouchOutside exists only from API 11; false keeps the activity open when the
        // user taps outside it.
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
        // Orientation is forced from SdkConfig only below Oreo; on Oreo and later the declared
        // orientation is left as is.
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
		// Leaving without a successful verification while an order exists reports the order with
		// ERR_NEED_IDENTIFY and an empty message, so the caller is not left waiting.
		if (!isIdentifySucc && orderInfo != null) {
            EventNotifyCenter.notifyEventUiThread(SdkEvent.class, 1033,
                    PayCode.createCode(Code.ERR_NEED_IDENTIFY.Value(), ""), orderInfo.orderNo);
        }
        EventNotifyCenter.remove(mLoginCallback);
	}

    /**
     * Checks run in order and stop at the first failure, each with a toast: name empty, name over
     * 4 characters, number empty, number length not 15 or 18. For example a 17-character number is
     * rejected, while 15 or 18 passes on to the request.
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

        // Disabling submit until the callback re-enables it blocks a second request while one is
        // pending; the dialog is skipped if onPause has nulled mDialog.
        showLoading(true);
        RegHelper.getInstance().identify(name, num);
    }

    /**
     * Bound by its annotation to message 1290 on the SdkEvent channel; the message text is always
     * toasted, whatever the result.
     */
    private CallbackHandler mLoginCallback = new CallbackHandler() {
        @EventNotifyCenter.MessageHandler(message = 1290)
        public void onIdentify(boolean result, String msg) {
            HLog.info(this, "onIdentify result %d, $s", result, msg);
            showLoading(false);
            UIHelper.toast(mSelf, msg);
            if (result) {
                // Set before finish so that onDestroy does not also post the failure event.
                isIdentifySucc = true;
                // With both extras the payment goes on in PayActivity; with only the order, event
                // 1033 is posted with ERR_NEED_IDENTIFY; with no order nothing is sent.
                if (orderInfo != null && channelInfos != null) {
                    Intent intent = new Intent(PayIdentifyActivity.this, PayActivity.class);
                    intent.putExtra("order_info", orderInfo);
                    intent.putExtra("payment_channel_infos", channelInfos);
                    startActivity(intent);
                } else if (orderInfo != null) {
                    EventNotifyCenter.notifyEventUiThread(SdkEvent.class, 1033,
                            PayCode.createCode(Code.ERR_NEED_IDENTIFY.Value(), ""), orderInfo.orderNo);
                }
                // Finishes only on success; on failure the form stays open with submit re-enabled
                // for another try.
                mSelf.finish();
            }
        }
    };

    /**
     * Both fields are null-checked because onPause nulls mDialog and the callback can arrive while
     * paused.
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
