package com.welvavan.example;

import android.app.Activity;
import android.os.Bundle;

import com.welvavan.sdk.Sdk;
import com.welvavan.sdk.SdkConfig;
import com.welvavan.sdk.SdkEvent;
import com.welvavan.sdk.framework.base.notification.CallbackHandler;
import com.welvavan.sdk.framework.base.notification.EventNotifyCenter;
import com.welvavan.sdk.login.AccountMgr;
import com.welvavan.sdk.login.LoginCode;
import com.welvavan.sdk.login.ui.floatview.HlxFloatManager;
import com.welvavan.sdk.pay.OrderInfo;
import com.welvavan.sdk.pay.PayCode;
import com.welvavan.sdk.pay.PayMgr;

/**
 * The example game: it sets the SDK's config, starts the SDK, listens to its events and asks for
 * the login screen, as a game does.
 */
public class ExampleGameActivity extends Activity {
	private HlxFloatManager mFloatManager;

	/**
	 * Each handler is matched by its message number, the ones SdkEvent lists. The object is added
	 * to EventNotifyCenter in onCreate and removed in onDestroy.
	 */
	private final CallbackHandler mSdkEvents = new CallbackHandler() {
		@EventNotifyCenter.MessageHandler(message = 1025)
		public void onLogin(LoginCode code, boolean fromLoginActivity) {
			System.out.println("[game] login " + code.getCode() + " " + code.getMessage() + ", token "
					+ (AccountMgr.getInstance().getToken() == null ? null : AccountMgr.getInstance().getToken().key));
			if (code.isSucc()) {
				// the float button, once logged in
				if (mFloatManager == null) {
					mFloatManager = new HlxFloatManager(ExampleGameActivity.this);
				}
				mFloatManager.create();
				mFloatManager.show();
			}
		}

		@EventNotifyCenter.MessageHandler(message = 1027)
		public void onLogout() {
			System.out.println("[game] logout");
		}

		@EventNotifyCenter.MessageHandler(message = 1289)
		public void onPay(PayCode code, String orderNo) {
			System.out.println("[game] pay " + orderNo + " " + code.getCode() + " " + code.getMessage());
		}

		@EventNotifyCenter.MessageHandler(message = 1033)
		public void onPayQuery(PayCode code, String orderNo) {
			System.out.println("[game] pay query " + orderNo + " " + code.getCode() + " " + code.getMessage());
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The config goes in before Sdk.init, because init reads the activity name from it.
		SdkConfig.getInstance().setApkId(1001).setActivityName("ExampleGameActivity")
				.setNotifyUrl("https://game.example/pay/notify");
		SdkConfig.getInstance().setOriention(SdkConfig.Oriention.ORIENTATION_LANDSCAPE);
		Sdk.init(this);
		// The listener is added before the login screen is asked for, so it cannot miss the login
		// result.
		EventNotifyCenter.add(SdkEvent.class, mSdkEvents);
		AccountMgr.getInstance().goToLoginActivity(this, false);
	}

	/** A purchase: the game's own order, paid on the SDK's pay screen (apk id and notify url from SdkConfig). */
	public void buy() {
		// Each purchase takes a new out-trade number from PayMgr. The price is passed as text,
		// "6.00".
		OrderInfo order = new OrderInfo("60钻石", "游戏内购买60钻石", "6.00", PayMgr.getOutTradeNo(), null, null, null, null);
		PayMgr.getInstance().goToPayActivity(this, order);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// After this, events no longer reach a destroyed activity.
		EventNotifyCenter.remove(mSdkEvents);
		if (mFloatManager != null) {
			mFloatManager.destory();
		}
	}
}
