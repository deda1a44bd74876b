package com.welvavan.sdk.login;

import com.welvavan.sdk.SdkConfig;
import com.welvavan.sdk.SdkEvent;
import com.welvavan.sdk.SdkHttp;
import com.welvavan.sdk.floatview.ContactBean;
import com.welvavan.sdk.framework.base.http.io.Response;
import com.welvavan.sdk.framework.base.http.toolbox.error.VolleyError;
import com.welvavan.sdk.framework.base.json.Json;
import com.welvavan.sdk.framework.base.log.HLog;
import com.welvavan.sdk.framework.base.notification.EventNotifyCenter;

import java.util.HashMap;
import java.util.Map;

/**
 * The SDK's content calls; each answer goes out as an event.
 */
public class HttpMgr {
    private static final String TAG = "HttpMgr";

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
        Map<String, String> param = new HashMap<String, String>();
        param.put("apk_id", SdkConfig.getInstance().getApkId());

        SdkHttp.getInstance().performPostStringRequest(LoginUri.CONTACT_URL, null, param,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        ContactBean info = null;
                        try {
                            info = Json.parseJsonObject(response, ContactBean.class);
                        } catch (Exception e) {
                            HLog.error(TAG, "getContact failed %s", e);
                        }
                        EventNotifyCenter.notifyEvent(SdkEvent.class, 1285, info != null && info.isSucc(), info);
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        HLog.error(TAG, "getContact response error failed %s", error);
                        EventNotifyCenter.notifyEvent(SdkEvent.class, 1285, false, null);
                    }
                },
                false, false);
    }
}
