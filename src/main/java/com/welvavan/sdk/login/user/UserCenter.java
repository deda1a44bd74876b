/*
 * Caches per-user detail records in memory, fetched over HTTP by user id, and reports each fetch
 * through SdkEvent notifications. getUserInfo returns the cached record or, on a miss, starts
 * requestUserInfo and returns null, so the caller gets the record later from an event. A
 * successful parse stores the record and then publishes event 1032 when the id is the logged-in
 * user's, or 1031 carrying the id otherwise. Parse and network failures publish the same event
 * with false and a null record. getMyUserInfo resolves the logged-in uid through AccountMgr first.
 */
package com.welvavan.sdk.login.user;

import com.welvavan.sdk.SdkEvent;
import com.welvavan.sdk.SdkHttp;
import com.welvavan.sdk.framework.base.http.io.Response;
import com.welvavan.sdk.framework.base.http.toolbox.error.VolleyError;
import com.welvavan.sdk.framework.base.json.Json;
import com.welvavan.sdk.framework.base.log.HLog;
import com.welvavan.sdk.framework.base.notification.EventNotifyCenter;
import com.welvavan.sdk.login.AccountMgr;
import com.welvavan.sdk.login.LoginUserInfo;

import java.util.HashMap;
import java.util.Map;

public class UserCenter {
	private static final String TAG = "UserCenter";

	
	/**
	 * The instance is created when this holder class is first loaded, which is the first call to
	 * get().
	 */
	private static class Singleton {
		public static UserCenter singleton = new UserCenter();
	}
	
	private UserCenter() {}
	public static synchronized UserCenter get() {
		return Singleton.singleton;
	}
	
	/**
	 * Filled only by a successful parse in onResponse, and a refetch overwrites the older entry
	 * for the same id.
	 */
	private Map<Long, UserDetailInfo>mUserCache = new HashMap<Long, UserDetailInfo>();
	
	private void requestUserInfo(final long userId) {
		Map<String, String> param = new HashMap<String, String>();
		param.put("user_id", String.valueOf(userId));
		SdkHttp.getInstance().performStringRequest("https://api.example/user/info/ANDROID/2.0", param, 
				new Response.Listener<String>(){
					@Override
					public void onResponse(String response) {
						// Login state is read when the response arrives, not when the request was
						// sent, so the event chosen follows whoever is logged in at that moment.
						LoginUserInfo loginInfo = AccountMgr.getInstance().getLoginUserInfo();
						
						try {
							UserDetailInfo userinfo = Json.parseJsonObject(response, UserDetailInfo.class);
							// Storing before notifying lets a listener that calls getUserInfo from
							// the event find the record in the cache.
							mUserCache.put(userId, userinfo);
							
							if (loginInfo != null && loginInfo.uid == userId) {
								EventNotifyCenter.notifyEvent(SdkEvent.class, 1032, 
										true, userinfo);
							} else {
								// Unlike 1032, this event also carries userId so listeners can
								// tell which user's record arrived.
								EventNotifyCenter.notifyEvent(SdkEvent.class, 1031, 
										true, userId, userinfo);
							}
						} catch (Exception e) {
							// A parse failure leaves any earlier cached entry for this id in
							// place.
							HLog.error(this, "requestUserInfo e = " + e + ", response = " + response);
							
							if (loginInfo != null && loginInfo.uid == userId) {
								EventNotifyCenter.notifyEvent(SdkEvent.class, 1032, 
										false, null);
							} else {
								EventNotifyCenter.notifyEvent(SdkEvent.class, 1031, 
										false, userId, null);
							}
						}
					}
		}, new Response.ErrorListener(){
					@Override
					public void onErrorResponse(VolleyError error) {
						// A transport error is reported exactly like a parse failure: the same
						// event choice, with false and a null record.
						HLog.error(this, "requestUserInfo onErrorResponse e = " + error);
						
						LoginUserInfo loginInfo = AccountMgr.getInstance().getLoginUserInfo();
						if (loginInfo != null && loginInfo.uid == userId) {
							EventNotifyCenter.notifyEvent(SdkEvent.class, 1032, 
									false, null);
						} else {
							EventNotifyCenter.notifyEvent(SdkEvent.class, 1031, 
									false, userId, null);
						}
					}
		}, true);
	}
	
	public UserDetailInfo getUserInfo(final long userId) {
		UserDetailInfo info = mUserCache.get(userId);
		// Each miss starts its own request, so repeated calls before the first response arrives
		// send repeated requests.
		if (info == null) {
			requestUserInfo(userId);
		}
		return info;
	}
	
	public UserDetailInfo getUserInfo(final long userId, boolean flush) {
		// With flush set, a request is always sent and null returned even if a record is cached;
		// the refreshed record arrives only by event.
		if (flush) {
			requestUserInfo(userId);
			return null;
		} else {
			return getUserInfo(userId);
		}
	}

	public UserDetailInfo getMyUserInfo(boolean flush) {
		LoginUserInfo loginInfo = AccountMgr.getInstance().getLoginUserInfo();
		// When nobody is logged in, no request is made and null is returned.
		if (loginInfo != null) {
			return getUserInfo(loginInfo.uid, flush);
		} else {
			HLog.info(TAG, "get my userinfo but not login");
			return null;
		}
	}
}
