package com.welvavan.sdk.login;

import com.welvavan.sdk.SdkConfig;
import com.welvavan.sdk.SdkEvent;
import com.welvavan.sdk.SdkHttp;
import com.welvavan.sdk.floatview.BulletinBean;
import com.welvavan.sdk.floatview.ContactBean;
import com.welvavan.sdk.floatview.CustomerList;
import com.welvavan.sdk.floatview.GiftCodeList;
import com.welvavan.sdk.floatview.GiftCodeRes;
import com.welvavan.sdk.floatview.GiftList;
import com.welvavan.sdk.floatview.MarqueeList;
import com.welvavan.sdk.floatview.NoticeList;
import com.welvavan.sdk.framework.base.http.io.Response;
import com.welvavan.sdk.framework.base.http.toolbox.error.VolleyError;
import com.welvavan.sdk.framework.base.json.Json;
import com.welvavan.sdk.framework.base.log.HLog;
import com.welvavan.sdk.framework.base.notification.EventNotifyCenter;
import com.welvavan.sdk.module.BaseInfo;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * The SDK's content calls; each answer goes out as an event.
 */
public class HttpMgr {
    private static final String TAG = "HttpMgr";

    /**
     * Holder class: the JVM builds SINGLETON once, on the first getInstance call, even across
     * threads.
     */
    private static class Singleton {
        public static HttpMgr SINGLETON = new HttpMgr();
    }

    public static HttpMgr getInstance() {
        return Singleton.SINGLETON;
    }

    /**
     * The contact line, as event 1285 (success, ContactBean).
     */
    public void getContact() {
        post(LoginUri.CONTACT_URL, new HashMap<String, String>(), ContactBean.class, 1285);
    }

    /**
     * The gifts, as event 1280 (success, GiftList, type, isQueryGift); a query only updates the
     * newest gift id.
     */
    public void getGiftList(int type, boolean isQueryGift) {
        // No parameters of its own, since post adds apk_id and token; type and isQueryGift only
        // ride along to the event.
        post(LoginUri.GIFT_LIST_URL, new HashMap<String, String>(), GiftList.class, 1280, type, isQueryGift);
    }

    /**
     * A page of the user's gift codes, as event 1281 (success, GiftCodeList, type).
     */
    public void getGiftCode(int start, int count, int type) {
        // start and count go out as decimal strings; type is not sent, only echoed back in the
        // event.
        post(LoginUri.GIFT_CODE_URL, page(start, count), GiftCodeList.class, 1281, type);
    }

    /**
     * Claims the gift for the user, as event 1282 (success, GiftCodeRes, giftId).
     */
    public void getGift(int giftId) {
        Map<String, String> param = new HashMap<String, String>();
        // getGift(7) sends gift_id=7 and answers with (succ, GiftCodeRes or null, 7), so the
        // listener knows which gift the answer is for.
        param.put("gift_id", String.valueOf(giftId));
        post(LoginUri.GIFT_GET_URL, param, GiftCodeRes.class, 1282, giftId);
    }

    /**
     * The customer-service contacts, as event 1283 (success, CustomerList).
     */
    public void getCustomer() {
        post(LoginUri.CUSTOMER_URL, new HashMap<String, String>(), CustomerList.class, 1283);
    }

    /**
     * A page of notices, as event 1284 (success, NoticeList).
     */
    public void getNoticeList(int start, int count) {
        post(LoginUri.NOTICE_URL, page(start, count), NoticeList.class, 1284);
    }

    /**
     * A page of the user's system messages, as event 1295 (success, NoticeList, start).
     */
    public void getSysMsgList(int start, int count) {
        // start is echoed so the listener can tell which page the list belongs to.
        post(LoginUri.SYSMSG_URL, page(start, count), NoticeList.class, 1295, start);
    }

    /**
     * The marquee, as event 1286 (success, MarqueeList, firstLoad).
     */
    public void getMarqueeList(boolean firstLoad) {
        post(LoginUri.MARQUEE_URL, new HashMap<String, String>(), MarqueeList.class, 1286, firstLoad);
    }

    /**
     * The bulletin, as event 1287 (success, BulletinBean).
     */
    public void getBulletin() {
        post(LoginUri.BULLETIN_URL, new HashMap<String, String>(), BulletinBean.class, 1287);
    }

    /**
     * The count of the user's unread system messages, into AccountMgr; event 1294 then refreshes
     * the float button's dot.
     */
    public void getMsgCount() {
        Map<String, String> param = new HashMap<String, String>();
        param.put("apk_id", SdkConfig.getInstance().getApkId());
        param.put("token", Session.sharedSession().getToken());

        // Read as a raw JSONObject rather than through post, so no BaseInfo class is needed for a
        // bare count.
        SdkHttp.getInstance().performPostStringRequest(LoginUri.SYSMSG_COUNT_URL, null, param,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            JSONObject json = new JSONObject(response);
                            // Any other status, a parse error or a network error sends no event
                            // and leaves the stored count as it was; a missing count reads as 0.
                            if (json.optInt("status") == 1) {
                                AccountMgr.getInstance().setSysCount(json.optLong("count"));
                                EventNotifyCenter.notifyEvent(SdkEvent.class, 1294);
                            }
                        } catch (Exception e) {
                            HLog.error(TAG, "getMsgCount failed %s", e);
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        HLog.error(TAG, "getMsgCount response error failed %s", error);
                    }
                },
                false, false);
    }

    /**
     * No range check: zero or negative values are sent as they are.
     */
    private static Map<String, String> page(int start, int count) {
        Map<String, String> param = new HashMap<String, String>();
        param.put("start", String.valueOf(start));
        param.put("count", String.valueOf(count));
        return param;
    }

    /**
     * Posts the parameters with the apk id and, while logged in, the token; the answer goes out as
     * the event (success, the answer parsed as cls or null, then the extra arguments).
     */
    private void post(String url, Map<String, String> param, final Class<? extends BaseInfo> cls,
                      final int message, final Object... extra) {
        // Writes into the caller's map, so it must be mutable and not shared; an apk_id or token
        // already in it is overwritten.
        param.put("apk_id", SdkConfig.getInstance().getApkId());
        param.put("token", Session.sharedSession().getToken());

        SdkHttp.getInstance().performPostStringRequest(url, null, param,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        BaseInfo info = null;
                        try {
                            // A parse failure leaves info null, and the event still goes out, as a
                            // failure.
                            info = Json.parseJsonObject(response, cls);
                        } catch (Exception e) {
                            HLog.error(TAG, "event %d failed %s", message, e);
                        }
                        // succ needs both a parsed answer and its own isSucc; the listener still
                        // gets info when isSucc is false.
                        notifyAnswer(message, info != null && info.isSucc(), info, extra);
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        HLog.error(TAG, "event %d response error failed %s", message, error);
                        // A network error sends the same event as (false, null, extra...), so
                        // listeners see it just like a bad parse.
                        notifyAnswer(message, false, null, extra);
                    }
                },
                false, false);
    }

    private static void notifyAnswer(int message, boolean succ, BaseInfo info, Object[] extra) {
        // Layout is succ, info, then the extras in order: getGiftList(2, true) gives four args
        // (succ, info, 2, true); with no extras the array holds just two.
        Object[] args = new Object[2 + extra.length];
        args[0] = succ;
        args[1] = info;
        System.arraycopy(extra, 0, args, 2, extra.length);
        EventNotifyCenter.notifyEvent(SdkEvent.class, message, args);
    }
}
