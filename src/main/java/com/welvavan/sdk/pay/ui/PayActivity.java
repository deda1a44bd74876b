package com.welvavan.sdk.pay.ui;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.ipaynow.plugin.manager.route.impl.ReceivePayResult;
import com.welvavan.sdk.Code;
import com.welvavan.sdk.SdkConfig;
import com.welvavan.sdk.SdkEvent;
import com.welvavan.sdk.framework.base.HResources;
import com.welvavan.sdk.framework.base.json.Json;
import com.welvavan.sdk.framework.base.notification.CallbackHandler;
import com.welvavan.sdk.framework.base.notification.EventNotifyCenter;
import com.welvavan.sdk.framework.base.utils.UtilsFunction;
import com.welvavan.sdk.framework.base.utils.UtilsVersion;
import com.welvavan.sdk.login.AccountMgr;
import com.welvavan.sdk.login.utils.SessionStorage;
import com.welvavan.sdk.pay.ChannelInfos;
import com.welvavan.sdk.pay.OrderInfo;
import com.welvavan.sdk.pay.PayCode;
import com.welvavan.sdk.pay.PayMgr;

/**
 * 支付界面: the order, the alert text and the channels of an order. A pick pays the order by that
 * channel through PayMgr and is kept as the channel last used, marked on its row next time. The
 * screen closes on the order's result (1289); closed before a pick, it tells the game the user
 * cancelled. With reauthEnabled it offers the re-auth of the real name.
 */
public class PayActivity extends FragmentActivity implements View.OnClickListener {
    private OrderInfo mOrderInfo;
    private ChannelInfos mChannelInfos;
    /**
     * Set once a channel is picked and never cleared here. While set, further picks are ignored
     * and onDestroy sends no cancel event.
     */
    private boolean mPaying = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The handler closes this screen when a 1289 event for this order arrives. It is removed
        // in onDestroy.
        EventNotifyCenter.add(SdkEvent.class, mCallback);
        setContentView(HResources.layout("hlx_activity_pay"));
        setFinishOnTouchOutside(false);
        mOrderInfo = (OrderInfo) getIntent().getSerializableExtra("order_info");
        mChannelInfos = getIntent().getParcelableExtra("payment_channel_infos");

        ((TextView) findViewById(HResources.id("tv_title"))).setText(mOrderInfo.subject);
        ((TextView) findViewById(HResources.id("tv_amount"))).setText("支付金额：" + mOrderInfo.amount + "元");
        TextView alert = (TextView) findViewById(HResources.id("tv_alert"));
        if (UtilsFunction.empty(mChannelInfos.alertMsg)) {
            alert.setVisibility(View.GONE);
        } else {
            alert.setText(mChannelInfos.alertMsg);
        }
        findViewById(HResources.id("tv_close")).setOnClickListener(this);
        if (mChannelInfos.reauthEnabled == 1) {
            View reauth = findViewById(HResources.id("tv_reauth"));
            reauth.setVisibility(View.VISIBLE);
            reauth.setOnClickListener(this);
        }

        // Runs before the adapter is built, so the items already carry their onSelect flags when
        // the rows are first drawn.
        markLastChannel();
        ListView list = (ListView) findViewById(HResources.id("lv_channel"));
        list.setAdapter(new ChannelAdapter(this, mChannelInfos.list, new ChannelAdapter.ItemCallback() {
            @Override
            public void OnClick(String code, String title, int status) {
                pay(code, title, status);
            }
        }));
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Any SdkConfig orientation other than landscape locks portrait.
        if (!UtilsVersion.hasOreo()) {
            if (SdkConfig.getInstance().getOriention() == SdkConfig.Oriention.ORIENTATION_LANDSCAPE) {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            } else {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventNotifyCenter.remove(mCallback);
        // This fires only when the screen closes before any pick, so the game gets a user cancel
        // for this order. After a pick, the pay flow sends the result.
        if (!mPaying) {
            EventNotifyCenter.notifyEventUiThread(SdkEvent.class, 1289,
                    PayCode.createCode(Code.ERR_USER_CANCLE.Value(), "用户取消支付"), mOrderInfo.orderNo);
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == HResources.id("tv_close")) {
            finish();
        } else if (id == HResources.id("tv_reauth")) {
            Intent intent = new Intent(this, PayReAuthActivity.class);
            intent.putExtra(PayReAuthActivity.EXTRA_TIP, "修改实名认证");
            startActivity(intent);
        }
    }

    /** Marks the row of the channel last used. */
    private void markLastChannel() {
        String record = SessionStorage.shareInstance().getPayChannelRecord();
        if (UtilsFunction.empty(record)) {
            return;
        }
        ChannelInfos.ChannelInfo last = Json.parseJsonObject(record, ChannelInfos.ChannelInfo.class);
        for (ChannelInfos.ChannelInfo item : mChannelInfos.list) {
            // Every item is reset to 0 or 1, so a stale mark is cleared. Every row whose code
            // equals the recorded one is marked.
            item.onSelect = TextUtils.equals(item.code, last.code) ? 1 : 0;
        }
    }

    private void pay(String code, String title, int status) {
        if (mPaying) {
            return;
        }
        // apkid and notifyUrl fall back to SdkConfig only when the order left them empty. Values
        // already in the order are kept.
        mOrderInfo.channel = ChannelInfos.convertChannel(code);
        if (UtilsFunction.empty(mOrderInfo.apkid)) {
            mOrderInfo.apkid = SdkConfig.getInstance().getApkId();
        }
        if (UtilsFunction.empty(mOrderInfo.notifyUrl)) {
            mOrderInfo.notifyUrl = SdkConfig.getInstance().getNotifyUrl();
        }
        // Saved before paying, so the pick is remembered even if the payment then fails or is
        // cancelled.
        SessionStorage.shareInstance().setPayChannelRecord(Json.toJson(new ChannelInfos.ChannelInfo(code, title, status)));
        mPaying = true;
        AccountMgr.HlxToken token = AccountMgr.getInstance().getToken();
        PayMgr.getInstance().pay(this, mOrderInfo, token.key, token.len, mPayNowReceiver);
    }

    /** The now-pay plugin's answer: "00" paid, "02" cancelled, else failed. */
    private ReceivePayResult mPayNowReceiver = new ReceivePayResult() {
        @Override
        public void onIpaynowTransResult(String respCode, String respMsg) {
            PayCode code;
            if ("00".equals(respCode)) {
                code = PayCode.createSuccCode();
            } else if ("02".equals(respCode)) {
                code = PayCode.createCode(Code.ERR_USER_CANCLE.Value(), "用户取消支付");
            } else {
                code = PayCode.createError(Code.ERR_PAY_FAIL, respMsg);
            }
            // mCallback receives this event too and closes the screen because the order number
            // matches.
            EventNotifyCenter.notifyEventUiThread(SdkEvent.class, 1289, code, mOrderInfo.orderNo);
        }
    };

    private CallbackHandler mCallback = new CallbackHandler() {
        @EventNotifyCenter.MessageHandler(message = 1289)
        public void onPay(PayCode code, String orderNo) {
            // 1289 events for other orders are ignored.
            if (TextUtils.equals(orderNo, mOrderInfo.orderNo)) {
                finish();
            }
        }
    };
}
