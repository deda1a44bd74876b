/*
 * Runs the SDK's payment flow. pay builds one order parameter map and uses the order's channel
 * string to choose a path: it posts the map to one of four server endpoints, or it opens the
 * WeChat H5 page directly. Each response handler checks for status 1 and passes the returned data
 * to the Alipay SDK, the Syf wap SDK, the Ipaynow plugin or WapPayActivity. Failures and results
 * handled here go out through notifyPayResult as event 1289; WeChat order polling reports as event
 * 1033. The singleton caches channel lists from the server in channelInfos, which goToPayActivity
 * reads before it opens the identity or pay screen.
 */
package com.welvavan.sdk.pay;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.alipay.sdk.app.PayTask;
import com.welvavan.sdk.Code;
import com.welvavan.sdk.SdkConfig;
import com.welvavan.sdk.SdkEvent;
import com.welvavan.sdk.SdkHttp;
import com.welvavan.sdk.UtilsAndroid;
import com.welvavan.sdk.framework.base.http.io.Response;
import com.welvavan.sdk.framework.base.http.toolbox.error.VolleyError;
import com.welvavan.sdk.framework.base.json.Json;
import com.welvavan.sdk.framework.base.log.HLog;
import com.welvavan.sdk.framework.base.notification.EventNotifyCenter;
import com.welvavan.sdk.framework.base.utils.UtilsApkPackage;
import com.welvavan.sdk.framework.base.utils.UtilsContext;
import com.welvavan.sdk.framework.base.utils.UtilsFunction;
import com.welvavan.sdk.framework.base.utils.UtilsString;
import com.welvavan.sdk.framework.base.utils.UtilsText;
import com.welvavan.sdk.jni.UtilsEncrypt;
import com.welvavan.sdk.login.Session;
import com.welvavan.sdk.pay.ui.PayActivity;
import com.welvavan.sdk.pay.ui.PayIdentifyActivity;
import com.welvavan.sdk.pay.ui.WapPayActivity;
import com.ipaynow.plugin.api.IpaynowPlugin;
import com.ipaynow.plugin.manager.route.impl.ReceivePayResult;
import com.shuyufu.wappay.SyfPay;
import com.shuyufu.wappay.interfaces.ISyfPayListener;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Random;

import org.json.JSONException;
import org.json.JSONObject;

public class PayMgr
{
	
	private static final String TAG = "PayMgr";
	
	/**
	 * Message codes for mHandler. Only SDK_ALI_PAY_FLAG and SDK_WECHAT_PAY_CALLBACK have cases
	 * there; any other value falls to default and is ignored.
	 */
	private static final int SDK_ALI_PAY_FLAG = 1;
	
	private static final int SDK_ALI_CHECK_FLAG = 2;
	
	private static final int SDK_WX_PAY_FLAG = 3;
	
	private static final int SDK_WX_CHECK_FLAG = 4;
	
	private static final int SDK_BANK_PAY_FLAG = 5;
	
	private static final int SDK_BANK_CHECK_FLAG = 6;
	
	private static final int SDK_WECHAT_PAY_CALLBACK = 7;
	
	/**
	 * Channel values that pay compares with orderInfo.channel to pick a route. A channel that
	 * matches none of the checked values goes to PAY_URL and the Alipay path.
	 */
	public static final String SDK_PAYMENT_ORI_ALIPAY = "jackyMa";
	
	public static final String SDK_PAYMENT_ORI_WEIXIN = "weixin_h5";
	
	public static final String SDK_PAYMENT_SYF_ALIPAY = "alipay-wap";
	
	public static final String SDK_PAYMENT_SYF_WECHAT = "wechat-wap";
	
	public static final String SDK_PAYMENT_NOW_WECHAT = "13";
	public static final String SDK_PAYMENT_NOW_QQ="25";
	
	public static final String SDK_JINZHU_WEIXIN = "1";

	public static final String SDK_JINZHU_ALIPAY = "2";

	/**
	 * The holder class creates the single PayMgr when getInstance first touches it, so every
	 * caller shares one channelInfos cache and one mHandler.
	 */
	private static class Singleton
	{
		public static PayMgr SINGLETON = new PayMgr();
	}

	public static PayMgr getInstance()
	{
		return Singleton.SINGLETON;
	}

	/**
	 * Holds the last usable channel list from the server, or the local default. It is null until
	 * the first fetch and again after resetChanelInfos, and while it is null goToPayActivity
	 * fetches before opening any screen.
	 */
	private ChannelInfos channelInfos;

	/**
	 * Builds the order parameters once and sends them down exactly one branch. Each network branch
	 * reports an HTTP failure as a client error for orderInfo.orderNo, while the WeChat H5 branch
	 * makes no request here and finishes the calling activity.
	 */
	public void pay(final Activity context, final OrderInfo orderInfo, String token, int tokenLen, ReceivePayResult payResultReceiver)
	{
		Map<String, String> param = new HashMap<String, String>();
		param.put("subject", orderInfo.subject);
		param.put("body", orderInfo.body);
		param.put("total_amount", orderInfo.amount);
		param.put("out_order_no", orderInfo.orderNo);
		param.put("apk_id", orderInfo.apkid);
		param.put("payment_channel", orderInfo.channel);
		param.put("notify_url", orderInfo.notifyUrl);

		// The subchannel comes from manifest meta-data and is sent only when non-empty, so the
		// server never gets an empty subchannel key.
		String subchannel = UtilsContext.getMetaData("JH_SUBCHANNNEL");
		if (!UtilsString.empty(subchannel))
		{
			param.put("subchannel", subchannel);
		}

		// extra_param is likewise sent only when the order carries one.
		if (!UtilsFunction.empty(orderInfo.extraParam))
		{
			param.put("extra_param", orderInfo.extraParam);
		}

		
		param.put("token", token);

		// 用随机数掩盖 token 长度
		int ran = UtilsEncrypt.radomInt();
		// The receiver can recover the length as assist_01 XOR (assist_02 - 65). With ran 10 and
		// tokenLen 32, assist_01 is 42 and assist_02 is 75, and 42 XOR 10 gives back 32.
		int ex = ran + 65;
		tokenLen = tokenLen ^ ran;
		param.put("assist_01", String.valueOf(tokenLen));
		param.put("assist_02", String.valueOf(ex));

		// The Syf wap channels also send wap fields describing the host app. When no package name
		// is found, the fixed default title and package below are sent instead.
		if (SDK_PAYMENT_SYF_ALIPAY.equals(orderInfo.channel) || SDK_PAYMENT_SYF_WECHAT.equals(orderInfo.channel))
		{
			param.put("wap_type", "Android");
			param.put("wap_use_sdk", "1");
			// 支付分发应用信息
			// 取不到包名时用默认应用信息
			String url = UtilsApkPackage.getAppPackageName(context);
			if (!UtilsFunction.empty(url))
			{
				String title = UtilsApkPackage.getApplicationName(context, url);
				param.put("wap_app_title", title);
				param.put("wap_app_url", url);
			}
			else
			{
				param.put("wap_app_title", "示例支付");
				param.put("wap_app_url", "com.example.game");
			}

			// On success onSyfPay parses the order and opens the Syf wap SDK; on a network error
			// the order fails as a client error.
			SdkHttp.getInstance().performPostStringRequest(toVersion(PayUri.SYF_URL), null, param, new Response.Listener<String>()
			{
				@Override
				public void onResponse(String response)
				{
					onSyfPay(response, context, orderInfo.orderNo);
				}
			}, new Response.ErrorListener()
			{
				@Override
				public void onErrorResponse(VolleyError error)
				{
					HLog.error(TAG, "pay response error failed %s", error);
					notifyPayResult(PayCode.createClientError("请求生成订单失败"), orderInfo.orderNo);
				}
			}, false, false);
		}
		else if(SDK_PAYMENT_NOW_WECHAT.equals(orderInfo.channel)||SDK_PAYMENT_NOW_QQ.equals(orderInfo.channel))
		{
			// Ipaynow channels hand payResultReceiver through to the plugin, so the final result
			// for these channels goes to that receiver rather than notifyPayResult.
			SdkHttp.getInstance().performPostStringRequest(toVersion(PayUri.NOWPAY_URL), null, param, new Response.Listener<String>()
			{
				@Override
				public void onResponse(String response)
				{
					onPayNow(response, context, orderInfo.orderNo, payResultReceiver);
				}
			}, new Response.ErrorListener()
			{
				@Override
				public void onErrorResponse(VolleyError error)
				{
					HLog.error(TAG, "pay response error failed %s", error);
					notifyPayResult(PayCode.createClientError("请求生成订单失败"), orderInfo.orderNo);
				}
			}, false, false);
		}
		else if(SDK_JINZHU_WEIXIN.equals(orderInfo.channel) || SDK_JINZHU_ALIPAY.equals(orderInfo.channel))
		{
			SdkHttp.getInstance().performPostStringRequest(toVersion(PayUri.JINZHU_URL), null, param, new Response.Listener<String>()
			{
				@Override
				public void onResponse(String response)
				{
					onJinZhuPay(response, context, orderInfo);
				}
			}, new Response.ErrorListener()
			{
				@Override
				public void onErrorResponse(VolleyError error)
				{
					HLog.error(TAG, "pay response error failed %s", error);
					notifyPayResult(PayCode.createClientError("请求生成订单失败"), orderInfo.orderNo);
				}
			}, false, false);
		}
		else if (SDK_PAYMENT_ORI_WEIXIN.equals(orderInfo.channel))
		{
			// The parameters, token included, become query parameters of the WeChat page URL, and
			// toVersion then appends its own fields. Finishing the caller leaves WapPayActivity in
			// its place.
			String url = UtilsText.getUrlWithParam(PayUri.WEIXIN_URL, param);
			url = toVersion(url);
			Intent intent = new Intent(context, WapPayActivity.class);
			intent.putExtra("PARA_ORDER_URL", url);
			intent.putExtra("PARA_ORDER_NO", orderInfo.orderNo);
			context.startActivity(intent);
			context.finish();
		}
		else
		{
			// The fallback route: any channel not matched above is treated as an Alipay order.
			SdkHttp.getInstance().performPostStringRequest(toVersion(PayUri.PAY_URL), null, param, new Response.Listener<String>()
			{
				@Override
				public void onResponse(String response)
				{
					onAliPay(response, context, orderInfo.orderNo);
				}
			}, new Response.ErrorListener()
			{
				@Override
				public void onErrorResponse(VolleyError error)
				{
					HLog.error(TAG, "pay response error failed %s", error);
					notifyPayResult(PayCode.createClientError("请求生成订单失败"), orderInfo.orderNo);
				}
			}, false, false);
		}
	}

	/**
	 * A status of 1 means the server returned a payUrl, which is opened in WapPayActivity in place
	 * of the calling activity. Any other status reports the server's code and msg, and an
	 * unparsable body reports a client error.
	 */
	private void onJinZhuPay(String response, Activity context, OrderInfo orderInfo)
	{
		try
		{
            HLog.info(TAG, "getOrderInfo response %s", response);
            JSONObject jsonObj = new JSONObject(response);
            if(jsonObj.optInt("status")==1)
            {            	
            	String url= jsonObj.optString("payUrl");
            	// 进入wappay服务
    			Intent intent = new Intent(context, WapPayActivity.class);
    			intent.putExtra("PARA_ORDER_URL", url);
    			intent.putExtra("PARA_ORDER_NO", orderInfo.orderNo);
    			context.startActivity(intent);
    			context.finish();
            }
            else 
            {
                // A missing code reads as 0 and a missing msg as empty, and both are passed to
                // PayCode unchanged.
                int code = jsonObj.optInt("code", 0);
                String msg = jsonObj.optString("msg", "");
                
                HLog.error(TAG, "pay response error failed code %d, msg %s ", code, msg);
                notifyPayResult(PayCode.createCode(code, msg), orderInfo.orderNo);
            }
		}
		catch (Exception e)
		{
			HLog.error(TAG, "pay failed %s", e);
			notifyPayResult(PayCode.createClientError("生成订单失败"), orderInfo.orderNo);
		}
	}

	/**
	 * Parses the order response and, on status 1, builds a PayInfo that aliPay needs a non-empty
	 * sign from.
	 */
	private void onAliPay(String response, Activity context, String orderno)
	{
		try
		{
			HLog.info(TAG, "getOrderInfo response %s", response);
			JSONObject jsonObj = new JSONObject(response);
			if(jsonObj.optInt("status")==1)
			{
				PayInfo info = new PayInfo(jsonObj);
				aliPay(context, info, orderno);
			}
			else 
			{
                int code = jsonObj.optInt("code", 0);
                String msg = jsonObj.optString("msg", "");
                
                HLog.error(TAG, "pay response error failed code %d, msg %s ", code, msg);
                notifyPayResult(PayCode.createCode(code, msg), orderno);
            }
		}
		catch (Exception e)
		{
			HLog.error(TAG, "pay failed %s", e);
			notifyPayResult(PayCode.createClientError("生成订单失败"), orderno);
		}
	}
	
	/**
	 * Same status handling as onAliPay, but the PayInfo goes to syfPay, which needs a non-empty
	 * payUrl.
	 */
	private void onSyfPay(String response, Activity context, String orderno)
	{
		try
		{
			HLog.info(TAG, "getOrderInfo response %s", response);
			JSONObject jsonObj = new JSONObject(response);

			if(jsonObj.optInt("status")==1)
			{
				PayInfo info = new PayInfo(jsonObj);
				syfPay(context, info, orderno);
			}
			else 
			{
                int code = jsonObj.optInt("code", 0);
                String msg = jsonObj.optString("msg", "");
                
                HLog.error(TAG, "pay response error failed code %d, msg %s ", code, msg);
                notifyPayResult(PayCode.createCode(code, msg), orderno);
            }
		}
		catch (Exception e)
		{
			HLog.error(TAG, "pay failed %s", e);
			notifyPayResult(PayCode.createClientError("生成订单失败"), orderno);
		}
	}
	
	/**
	 * Parses the body into PayNowInfo through the Json helper rather than JSONObject. Any
	 * exception on the way ends in a client error for the order.
	 */
	private void onPayNow(String response, Activity context, String orderno, ReceivePayResult payResultReceiver)
	{
		try
		{
			HLog.info(TAG, "getOrderInfo response %s", response);
			PayNowInfo info = Json.parseJsonObject(response, PayNowInfo.class);
			if (info != null && info.isSucc())
			{
				nowPay(context, info, orderno, payResultReceiver);
			}
			else
            {
                HLog.error(TAG, "pay response error failed code %d, msg %s ", info.code, info.msg);
                notifyPayResult(PayCode.createCode(info.code, info.msg), orderno);
            }
		}
		catch (Exception e)
		{
			HLog.error(TAG, "pay failed %s", e);
			notifyPayResult(PayCode.createClientError("生成订单失败"), orderno);
		}
	}

	/**
	 * Appends app_version=3.27, platform=2 and device_code to any URL. A URL without a query gains
	 * "?app_version=3.27&platform=2&device_code=…", and one that already has a query gets these
	 * after "&".
	 */
	private String toVersion(String url)
	{
		Uri.Builder ub = Uri.parse(url).buildUpon();
		ub.appendQueryParameter("app_version", "3.27");
		ub.appendQueryParameter("platform", "2");
		ub.appendQueryParameter("device_code", UtilsAndroid.getDeviceId());
		return ub.toString();
	}

	/**
	 * All payment outcomes in this class except WeChat polling funnel through here as event 1289,
	 * carrying the PayCode and the order number.
	 */
	private void notifyPayResult(PayCode code, String orderno)
	{
		EventNotifyCenter.notifyEventUiThread(SdkEvent.class, 1289, code,
				orderno);
	}

	/**
	 * Receives Alipay results from the pay thread and WeChat polling replies from network
	 * callbacks, and turns each into an event or a delayed retry.
	 */
	private Handler mHandler = new Handler()
	{
		public void handleMessage(Message msg)
		{
			switch (msg.what)
			{
				case SDK_ALI_PAY_FLAG:
				{
					// The order number travels inside PayResult, because the pay thread has no
					// other way to tell the handler which order finished.
					PayResult payResult = (PayResult) msg.obj;
					String resultInfo = payResult.getResult();
					String resultStatus = payResult.getResultStatus();

					// 判断resultStatus 为“9000”则代表支付成功
					if (TextUtils.equals(resultStatus, "9000"))
					{
						notifyPayResult(PayCode.createSuccCode(), payResult.getOrderNo());
					}
					else
					{
						// “8000”代表还在等待支付结果确认
						if (TextUtils.equals(resultStatus, "8000"))
						{
							notifyPayResult(PayCode.createError(Code.ERR_PAY_UNCONFIRM, "等待支付结果确认中。"),
									payResult.getOrderNo());
						}
						else
						{
							// 其他值就判断为支付失败，包括用户主动取消支付，或者系统返回的错误
							notifyPayResult(PayCode.createError(Code.ERR_PAY_FAIL, "用户取消或者系统错误。"),
									payResult.getOrderNo());
						}
					}
					break;
				}
				case SDK_WECHAT_PAY_CALLBACK:
				{
					final PayWeChatPayCallbackInfo callbackInfo = (PayWeChatPayCallbackInfo) msg.obj;
					// A successful query reports success at once if the order is paid. Otherwise
					// it keeps polling every 1.5 seconds, raising the count by one each time,
					// until isAccessMaxRequestCount holds. At that point a cancelled order is
					// reported as unpaid and any other order as awaiting confirmation.
					if (callbackInfo.isSucc())
					{
						if (callbackInfo.isPaySuccess())
						{
							EventNotifyCenter.notifyEventUiThread(
									SdkEvent.class,
									1033,
									PayCode.createSuccCode(), callbackInfo.orderNo);
						}
						else
						{
							if (callbackInfo.isAccessMaxRequestCount())
							{
								if (callbackInfo.isPayCancel())
								{
									EventNotifyCenter.notifyEventUiThread(
											SdkEvent.class,
											1033,
											PayCode.createError(Code.ERR_PAY_FAIL, "未支付"),
											callbackInfo.orderNo);
								}
								else
								{
									EventNotifyCenter.notifyEventUiThread(
											SdkEvent.class,
											1033,
											PayCode.createError(Code.ERR_PAY_UNCONFIRM, "等待支付结果确认中"),
											callbackInfo.orderNo);
								}
							}
							else
							{
								// 重试
								mHandler.postDelayed(new Runnable()
								{
									@Override
									public void run()
									{
										requestOriginWeChatPayCallback((callbackInfo.currentRequestCount + 1),
												callbackInfo.orderNo);
									}
								}, 1500);
							}
						}
					}
					else
					{
						// A failed query, whether from a parse error or a network error, also
						// retries at 1.5 second intervals. Once the request limit is reached it
						// reports only "awaiting confirmation" and never success or failure.
						if (callbackInfo.isAccessMaxRequestCount())
						{
							EventNotifyCenter.notifyEventUiThread(
									SdkEvent.class,
									1033,
									PayCode.createError(Code.ERR_PAY_UNCONFIRM, "等待支付结果确认中"),
											callbackInfo.orderNo);
						}
						else
						{
							mHandler.postDelayed(new Runnable()
							{
								@Override
								public void run()
								{
									requestOriginWeChatPayCallback((callbackInfo.currentRequestCount + 1),
											callbackInfo.orderNo);
								}
							}, 1500);

						}
					}
					break;
				}
				default:
					break;
			}
		};
	};

	private void aliPay(final Activity activity, final PayInfo info, final String orderno)
	{
		// Without a sign string there is nothing to hand to PayTask, so no payment starts and the
		// order fails.
		if (info == null || UtilsFunction.empty(info.sign))
		{
			HLog.error(TAG, "para error");
			notifyPayResult(PayCode.createClientError("生成订单失败"), orderno);
			return;
		}

		// PayTask.pay runs on a new thread because the Alipay SDK call blocks until the user
		// leaves the payment screen. Its result string returns to mHandler as an SDK_ALI_PAY_FLAG
		// message.
		Runnable payRunnable = new Runnable()
		{
			@Override
			public void run()
			{
				PayTask alipay = new PayTask(activity);
				String result = alipay.pay(info.sign, true);

				PayResult payResult = new PayResult(result, orderno);
				Message msg = new Message();
				msg.what = SDK_ALI_PAY_FLAG;
				msg.obj = payResult;
				mHandler.sendMessage(msg);
			}
		};

		Thread payThread = new Thread(payRunnable);
		payThread.start();
	}

	/**
	 * Missing params fail the order at once. Otherwise the plugin is started with this activity
	 * and receiver, and no result is reported from this class.
	 */
	private void nowPay(final Activity activity, final PayNowInfo nowinfo, String orderno, ReceivePayResult payResultReceiver)
	{
		if (nowinfo == null || nowinfo.params == null)
		{
			notifyPayResult(PayCode.createClientError("生成订单失败"), orderno);
			return;
		}
		// The string handed to the plugin is the pre-sign string followed by
		// "&mhtSignature=…&mhtSignType=…", taken from the server's params.
		String preSignStr = nowinfo.getPreSignStr();
		String checkmsg = "mhtSignature=" + nowinfo.params.mhtSignature + "&mhtSignType=" + nowinfo.params.mhtSignType;
		String sign = preSignStr + "&" + checkmsg;
		
		IpaynowPlugin.getInstance().init(activity).setCallResultActivity(activity).setCallResultReceiver(payResultReceiver)
		.pay(sign);
	}
	
	private void syfPay(final Activity activity, final PayInfo info, final String orderno)
	{
		// Without a payUrl, no Syf payment starts and the order fails.
		if (info == null || UtilsFunction.empty(info.payUrl))
		{
			HLog.error(TAG, "para error");
			notifyPayResult(PayCode.createClientError("生成订单失败"), orderno);
			return;
		}
		// Maps the three Syf callbacks to PayCodes: success, ERR_PAY_FAIL for any error (the SDK's
		// own code and message are only logged), and ERR_USER_CANCLE for a cancel.
		SyfPay.getIntance(activity).toWapPay(info.payUrl, new ISyfPayListener()
		{			
			@Override
			public void onPaySuccess()
			{
				HLog.debug(TAG, "syfPay success");
				notifyPayResult(PayCode.createSuccCode(), orderno);
			}
			
			@Override
			public void onPayError(int code, String msg)
			{
				HLog.debug(TAG, "syfPay error..." + msg);
				notifyPayResult(PayCode.createCode(Code.ERR_PAY_FAIL.Value(), "支付失败"), orderno);
			}
			
			@Override
			public void onPayCancel()
			{
				HLog.debug(TAG, "syfPay cancel");
				notifyPayResult(PayCode.createCode(Code.ERR_USER_CANCLE.Value(), "用户取消支付"), orderno);
			}
		});
	}
	
	/**
	 * A static helper that uses a fresh Random on each call and reads no instance state.
	 */
	public static String getOutTradeNo() {
		// The key is 10 date digits (MMddHHmmss) followed by Random.nextInt, truncated to at most 15
		// characters. That keeps the first 5 characters of the random part, which may begin with a
		// minus sign; a shorter random part is kept whole.
		SimpleDateFormat format = new SimpleDateFormat("MMddHHmmss", Locale.getDefault());
		Date date = new Date();
		String key = format.format(date);

		Random r = new Random();
		key = key + r.nextInt();
		key = key.substring(0, Math.min(15, key.length()));
		return key;
	}
	
	/**
	 * Clears the cache so the next goToPayActivity fetches a new channel list before showing a
	 * screen.
	 */
	public void resetChanelInfos()
	{
		channelInfos = null;
	}
	
	/**
	 * Fetches the channel list for the configured apk id and the session token. Both success and
	 * failure go to onChannelInfos, which always leaves channelInfos non-null.
	 */
	public void getChannelInfos(final boolean onlyUpdate, final Context context, final OrderInfo orderInfo)
	{
		Map<String, String> param = new HashMap<String, String>();
		param.put("apk_id", SdkConfig.getInstance().getApkId());
		String token = Session.sharedSession().getToken();
		param.put("token", token);
		SdkHttp.getInstance().performPostStringRequest(toVersion(PayUri.CHANNEL_URL), null, param, new Response.Listener<String>()
		{
			@Override
			public void onResponse(String response)
			{
				onChannelInfos(true, response, onlyUpdate, context, orderInfo);
			}
		}, new Response.ErrorListener()
		{
			@Override
			public void onErrorResponse(VolleyError error)
			{
				HLog.error(TAG, "pay response error failed %s", error);
				onChannelInfos(false, null, onlyUpdate, context, orderInfo);
			}
		}, false, false);
	}
	
	/**
	 * A failed request or an unusable response keeps the previous channelInfos. Only when that is
	 * null or has an empty list is the local default built, so a network error can still reach the
	 * pay screen.
	 */
	private void onChannelInfos(boolean isSuccess, String response, boolean onlyUpdate, Context context, OrderInfo orderInfo)
	{
		if (isSuccess) {
			try {
				HLog.info(TAG, "onChannelInfos response %s", response);
				ChannelInfos info = Json.parseJsonObject(response, ChannelInfos.class);
				if (info != null && info.isSucc()) {
					channelInfos = info;
				}
			} catch (Exception e) {
				HLog.error(TAG, "onChannelInfos failed %s", e);
			}
		}

		// 没有可用渠道时使用本地默认渠道
		if(channelInfos == null || UtilsFunction.empty(channelInfos.list))
		{
			channelInfos = new ChannelInfos();
			channelInfos.addDefaultChannel();
		}
		
		// 测试模式
		if (SdkConfig.getInstance().isDevelopeMod()) {
			channelInfos.setDebugChannel();
			channelInfos.realnameRequired = 1;
			channelInfos.alertMsg = "未成年人请在监护人的监督下理性消费";
		}
		
		// With onlyUpdate true the call only refreshes the cache; otherwise a user without
		// real-name authentication is sent to the identity screen first.
		if (!onlyUpdate)	//只更新时不进入界面
		{
            if ((channelInfos.realnameRequired == 1) && !Session.sharedSession().isRealNameAuthed()) {
				startPayIdentifyActivity(context, orderInfo, channelInfos);
            } else {
				startPayActivity(context, orderInfo, channelInfos);
            }
		}
	}
	
	// 进入支付界面
	public void goToPayActivity(Context context, OrderInfo orderInfo)
	{
		// 测试模式下重新设置渠道列表
		if (SdkConfig.getInstance().isDevelopeMod())
		{
			PayMgr.getInstance().setDebugChannels();
		}

		// 是否登录
		long uid = Session.sharedSession().getLoginUserInfo().uid;

		// With no usable cache, the fetch itself opens the screen when it finishes, and returning
		// here keeps a second screen from opening.
		if(channelInfos == null || UtilsFunction.empty(channelInfos.list))
		{
			// 获取渠道列表失败,或渠道列表为空，重新获取渠道列表
			getChannelInfos(false, context, orderInfo);
			return;
		}
		
		// 获取渠道地址，更新下，以便下次其他渠道更新
		getChannelInfos(true, context, orderInfo);

		// 是否实名认证过了
		if ((channelInfos.realnameRequired == 1) && !Session.sharedSession().isRealNameAuthed())
		{
			startPayIdentifyActivity(context, orderInfo, channelInfos);
		}
		else
		{
			startPayActivity(context, orderInfo, channelInfos);
		}
	}
	
	private void startPayActivity(Context context, OrderInfo orderInfo, ChannelInfos channelInfos)
	{
		Intent intent = new Intent(context, PayActivity.class);
		intent.putExtra("order_info", orderInfo);
		intent.putExtra("payment_channel_infos", channelInfos);
		context.startActivity(intent);
	}
	
	private void startPayIdentifyActivity(Context context, OrderInfo orderInfo, ChannelInfos channelInfos)
	{
		Intent intent = new Intent(context, PayIdentifyActivity.class);
		intent.putExtra("order_info", orderInfo);
		intent.putExtra("payment_channel_infos", channelInfos);
		context.startActivity(intent);
	}

	/**
	 * Creates an empty ChannelInfos when none is cached so setDebugChannel has an object to work
	 * on.
	 */
	private void setDebugChannels()
	{
		if(channelInfos == null)
		{
			channelInfos = new ChannelInfos();
		}
		if (SdkConfig.getInstance().isDevelopeMod())
		{
			channelInfos.setDebugChannel();
		}
	}
	
	/**
	 * 请求微信订单处理结果通知
	 */
	public void requestOriginWeChatPayCallback(final int currentRequestCount, final String orderNo)
	{
		// Sends one order-status query for WeChat H5 payments. The response, a parse failure and a
		// network error all post the same prepared message, so mHandler alone decides whether to
		// report or call this again with the next count.
		Map<String, String> param = new HashMap<String, String>();
		param.put("out_order_no", orderNo);
		param.put("apk_id", SdkConfig.getInstance().getApkId());
		final Message msg = new Message();
		msg.what = SDK_WECHAT_PAY_CALLBACK;
		final PayWeChatPayCallbackInfo callbackInfo = new PayWeChatPayCallbackInfo();
		callbackInfo.orderNo = orderNo;
		callbackInfo.currentRequestCount = currentRequestCount;
		msg.obj = callbackInfo;
		
		SdkHttp.getInstance().performPostStringRequest(toVersion(PayUri.ORDER_SEARCH_RESULT_URL), null, param,
				new Response.Listener<String>()
				{
					@Override
					public void onResponse(String response)
					{
						HLog.info(TAG, "requestOriginWeChatPayCallback response %s", response);
						try
						{
							JSONObject o = new JSONObject(response);
							
							// The status, code and msg written here are what isSucc, isPaySuccess
							// and isPayCancel in the handler read.
							callbackInfo.status = o.optInt("status");
							callbackInfo.code = o.optInt("code");
							callbackInfo.msg = o.optString("msg");
							
							mHandler.sendMessage(msg);
						}
						catch (JSONException e)
						{
							// 解析错误,交给处理器决定是否重试
							mHandler.sendMessage(msg);
						}
					}
				},
				new Response.ErrorListener()
				{
					@Override
					public void onErrorResponse(VolleyError error)
					{
						// 请求失败,交给处理器决定是否重试
						HLog.info(TAG, "requestOriginWeChatPayCallback response err %s", error);
						mHandler.sendMessage(msg);
					}
				}, false, false);
	}
}
