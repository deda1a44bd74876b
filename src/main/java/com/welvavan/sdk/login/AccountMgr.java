/*
 * Handles the SDK's account operations and its unread-message flags. The covered operations are
 * password login, token auto-login, quick registration, captcha fetches, phone binding, real-name
 * checks, verification, logout, password change, password recovery, usage reporting and a rebate
 * switch query. Most public entry points forward to a private method that reads the token from
 * Session, builds a form map, stamps the URL through toVersion and posts it with SdkHttp. The
 * response and error callbacks parse the body, update Session or the storage singletons, and post
 * a numbered SdkEvent through notifyEventUiThread. The network methods return void, so callers
 * learn each outcome only by listening for the matching event id. The notice, system and gift
 * flags are in-memory fields compared against read marks kept in SessionStorage.
 */
package com.welvavan.sdk.login;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.welvavan.sdk.AccountStorage;
import com.welvavan.sdk.Code;
import com.welvavan.sdk.NoticeType;
import com.welvavan.sdk.SdkConfig;
import com.welvavan.sdk.SdkEvent;
import com.welvavan.sdk.SdkHttp;
import com.welvavan.sdk.UtilsAndroid;
import com.welvavan.sdk.framework.base.http.io.Response;
import com.welvavan.sdk.framework.base.http.toolbox.error.VolleyError;
import com.welvavan.sdk.framework.base.json.Json;
import com.welvavan.sdk.framework.base.log.HLog;
import com.welvavan.sdk.framework.base.notification.EventNotifyCenter;
import com.welvavan.sdk.framework.base.utils.UtilsFunction;
import com.welvavan.sdk.framework.base.utils.UtilsString;
import com.welvavan.sdk.login.ui.LoginActivity;
import com.welvavan.sdk.login.usage.UsageBean;
import com.welvavan.sdk.login.usage.UsageDb;
import com.welvavan.sdk.login.user.UserCenter;
import com.welvavan.sdk.login.utils.FindPwdHelper;
import com.welvavan.sdk.login.utils.SessionStorage;
import com.welvavan.sdk.module.SimpleBaseInfo;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * One shared instance per process. Its own state is limited to the cached HlxToken and the message
 * counters; token, user info and account data live in Session and the storage singletons.
 */
public class AccountMgr {
    /**
     * Tag passed to every HLog call in this class, so all of its log lines can be filtered
     * together.
     */
    public static final String TAG = "AccountMgr";
    /**
     * Sent by doQuickRegister as both the openid and access_token form values. It is the same
     * fixed value on every registration.
     */
    private static final String DEFAULT_OPENID = "95279527";

    /**
     * Holder idiom: the JVM initializes this nested class on the first getInstance call, so the
     * manager is built lazily, exactly once, under class-initialization locking.
     */
    private static class Singleton {
        public static AccountMgr SINGLETON = new AccountMgr();
    }

    /**
     * Private so that getInstance is the only way to obtain the manager.
     */
    private AccountMgr() {
        // Obtains UserCenter's instance as soon as the manager is first created; the returned
        // value is discarded.
        UserCenter.get();
    }

    public static AccountMgr getInstance() {
        return Singleton.SINGLETON;
    }

    /**
     * Looks only at the locally stored token: non-null and at least one character. It does not ask
     * the server whether the token is still valid; doAutoLogin does that.
     */
    public boolean isLogin() {
        return Session.sharedSession().getToken() != null &&
                Session.sharedSession().getToken().length() > 0;
    }

    /**
     * Returns whatever Session holds at this moment; it can be null before a login has stored user
     * info.
     */
    public LoginUserInfo getLoginUserInfo() {
        return Session.sharedSession().getLoginUserInfo();
    }

    /**
     * Outcome arrives as event 1026, not as a return value. The handler is called back only on
     * success. The timeout is sent to the server as its decimal string, for example 3600 becomes
     * "3600".
     */
    public void login(final String email, final String passwd, final LoginHandler handler,
                      String patcha, long timeout) {
        loginStepOne(email, passwd, handler, patcha, timeout);
    }

    /**
     * The flag selects the result event: true reports on 1026 like a password login, false reports
     * on 1025.
     */
    public void autoLogin(boolean fromLoginActivity) {
        doAutoLogin(fromLoginActivity);
    }

    public void quickRegister(String pwd, String patcha) {
        doQuickRegister(pwd, patcha);
    }

    public void bindPhone(String phone, String vcode) {
        doBindPhone(phone, vcode);
    }

    public void identify(String name, String num) {
        doIdentify(name, num);
    }

    public void reauth(String name, String num) {
        doReauth(name, num);
    }

    public void getPhoneVcode(String account) {
        doGetPhoneVcode(account);
    }

    public void verify() {
        doVerify();
    }

    public void logout() {
        doLogout();
    }

    public void changePwd(String curPwd, String newPwd) {
        doChangePwd(curPwd, newPwd);
    }

    public void findPwd(String proc_id, String account, String patcha) {
        doFindPwd(proc_id, account, patcha);
    }

    public void findPwdPatcha(String proc_id, boolean refresh) {
        doFindPwdPatcha(proc_id, refresh);
    }

    public void findPwdSendPhone(String proc_id) {
        doFindPwdSendPhone(proc_id);
    }

    public void findPwdVerifyPhone(String proc_id, String vcode) {
        doFindPwdVerifyPhone(proc_id, vcode);
    }

    public void findPwdReset(String proc_id, String newPwd) {
        doFindPwdReset(proc_id, newPwd);
    }

    /**
     * Performs the password login request. Results always go out on event 1026 with isRegister
     * false, and bindSuggest is true only for a successful login whose response asks for it.
     */
    private void loginStepOne(final String email, final String passwd, final LoginHandler handler,
                              String patcha, final long timeout) {
        HLog.info(TAG, "loginStepOne enter");
        // Empty account or password fails locally with a client error on 1026, and no request is
        // sent.
        if (UtilsFunction.empty(email) || UtilsFunction.empty(passwd)) {
            notifyPreLoginResult(LoginCode.createClientError("参数错误"), false, false);
            return;
        }

        Map<String, String> param = new HashMap<String, String>();
        param.put("account", email);
        param.put("password", passwd);
        param.put("apk_id", SdkConfig.getInstance().getApkId());
        param.put("timeout", String.valueOf(timeout));
        // The captcha value goes in as given; getLoginPatcha supplies the image for it.
        param.put("patcha", patcha);

        // The URL gains app_version, platform and device_code query parameters through toVersion;
        // the form map travels as the POST body.
        SdkHttp.getInstance().performPostStringRequest(toVersion(LoginUri.LOGIN_URL),
                null, param,
                new Response.Listener<String>() {

                    @Override
                    public void onResponse(String response) {
                        try {
                            HLog.info(TAG, "loginStepTwo response %s", response);
                            // A null parse result falls through to the unknown-error branch below.
                            SessionInfo info = Json.parseJsonObject(response, SessionInfo.class);
                            if (info != null && info.isSucc()) {
                                // The handler gets the raw token and its length, for example a
                                // 32-character token gives 32. It runs before Session is updated,
                                // so anything it reads from Session is still the previous state.
                                if (handler != null) {
                                    handler.doAfterLogin(info.token, info.token.length());
                                }

                                // Stores the typed account and password together with the returned
                                // session. A later doChangePwd relies on Session's latest account.
                                Session.sharedSession().setSessionInfo(email, passwd, info);
                                // Only the value 1 marks the user as real-name authenticated; 0 or
                                // any other number stores false for that uid.
                                Session.sharedSession().setRealNameAuthed(info.user.uid, info.realnameAuthed == 1);
                                // bindSuggest equal to 1 raises the event's second argument, so
                                // the UI can prompt for phone binding. Any other value sends
                                // false.
                                if (info.bindSuggest == 1) {
                                    notifyPreLoginResult(LoginCode.createSuccCode(), true, false);
                                } else {
                                    notifyPreLoginResult(LoginCode.createSuccCode(), false, false);
                                }
                            } else {
                                // Both captcha error codes are reported with a fixed "enter the
                                // correct captcha" message instead of the server's own text.
                                if (info != null && !info.isSucc() &&
                                        (info.code == Code.ERR_PATCH_ERROR.Value() || info.code == Code.ERR_PATCH_NULL.Value())) {
                                    notifyPreLoginResult(LoginCode.createCode(info.code,
                                            "请输入正确的验证码"), false, false);
                                } else {
                                    // With no parsed body there is no server message or code, so a
                                    // fixed message and ERR_UNKNOWN are used.
                                    String msg = (info == null) ? "服务器未知错误" : info.msg;
                                    int code = (info == null) ? Code.ERR_UNKNOWN.Value() : info.code;
                                    notifyPreLoginResult(LoginCode.createCode(code, msg), false, false);
                                }
                            }
                        } catch (Exception e) {
                            // Any exception thrown inside the success path lands here, including
                            // one from a missing token or user object. The user sees the same
                            // client error as a network failure.
                            HLog.error(TAG, "loginStepTwo failed %s", e);
                            notifyPreLoginResult(LoginCode.createClientError("请求超时"), false, false);
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        HLog.error(TAG, "loginStepTwo response error failed %s", error);
                        // Network-level failures carry no server code, so a client error is built
                        // from the fixed timeout text.
                        notifyPreLoginResult(LoginCode.createClientError("请求超时"), false, false);
                    }
                },
                false, false);
    }

    /**
     * Revalidates the stored token with the server. Every path reports on 1026 when called from
     * the login screen, and on 1025 otherwise.
     */
    private void doAutoLogin(final boolean fromLoginActivity) {
        HLog.info(TAG, "doAutoLogin enter");
        String tk = Session.sharedSession().getToken();
        // Without a stored token nothing is sent, and the session-expired message goes to
        // whichever event the caller expects.
        if (UtilsFunction.empty(tk)) {
            if (fromLoginActivity) {
                notifyPreLoginResult(LoginCode.createCode(Code.ERR_DEFINE.Value(), "会话失效,请重新登录"), false, false);
            } else {
                // The second argument of event 1025 is always false in this method, whatever the
                // caller passed.
                notifyLoginResult(LoginCode.createCode(Code.ERR_DEFINE.Value(), "会话失效,请重新登录"), false);
            }
            return;
        }

        Map<String, String> param = new HashMap<String, String>();
        param.put("token", tk);
        // Only the token and apk id are sent; account and password are not needed here.
        param.put("apk_id", SdkConfig.getInstance().getApkId());

        SdkHttp.getInstance().performPostStringRequest(toVersion(LoginUri.AUTOLOGIN_URL),
                null, param,
                new Response.Listener<String>() {

                    @Override
                    public void onResponse(String response) {
                        try {
                            HLog.info(TAG, "doAutoLogin response %s", response);
                            SessionInfo info = Json.parseJsonObject(response, SessionInfo.class);
                            if (info != null && info.isSucc()) {
                                // Uses the auto-login variant because no account or password is
                                // available to store alongside the new session data.
                                Session.sharedSession().setSessionInfoWhenAutoLogin(info);
                                Session.sharedSession().setRealNameAuthed(info.user.uid, info.realnameAuthed == 1);
                                if (fromLoginActivity) {
                                    // Only the login-screen path forwards the server's
                                    // bindSuggest; event 1025 has no slot for it.
                                    notifyPreLoginResult(LoginCode.createSuccCode(), 1 == info.bindSuggest, false);
                                } else {
                                    notifyLoginResult(LoginCode.createSuccCode(), false);
                                }
                            } else {
                                String msg = (info == null) ? "服务器未知错误" : info.msg;
                                int code = (info == null) ? Code.ERR_UNKNOWN.Value() : info.code;
                                // A server rejection wipes the session, so isLogin turns false and
                                // the next auto-login stops at the empty-token check. Exceptions
                                // and network errors below leave the session untouched, so the
                                // token survives for a retry.
                                Session.sharedSession().clear();
                                if (fromLoginActivity) {
                                    notifyPreLoginResult(LoginCode.createCode(code, msg), false, false);
                                } else {
                                    notifyLoginResult(LoginCode.createCode(code, msg), false);
                                }
                            }
                        } catch (Exception e) {
                            HLog.error(TAG, "doAutoLogin failed %s", e);
                            if (fromLoginActivity) {
                                // Parse or processing failures report ERR_UNKNOWN with a null
                                // message, on the caller's event.
                                notifyPreLoginResult(LoginCode.createCode(Code.ERR_UNKNOWN.Value(), null), false, false);
                            } else {
                                notifyLoginResult(LoginCode.createCode(Code.ERR_UNKNOWN.Value(), null), false);
                            }
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // A transport error leaves the stored token in place; only the failure is
                        // reported.
                        if (fromLoginActivity) {
                            notifyPreLoginResult(LoginCode.createCode(Code.ERR_UNKNOWN.Value(), null), false, false);
                        } else {
                            notifyLoginResult(LoginCode.createCode(Code.ERR_UNKNOWN.Value(), null), false);
                        }
                        HLog.error(TAG, "doAutoLogin response error failed %s", error);
                    }
                },
                false, false);
    }

    /**
     * Creates an account from a password and captcha and logs it in on success. Registration
     * results go on event 1024, and a success also posts a login event.
     */
    private void doQuickRegister(final String passwd, String patcha) {
        // The account name is a fixed non-empty literal, so in practice the check below only
        // rejects an empty password.
        String email = "email9527";
        if (UtilsFunction.empty(email) || UtilsFunction.empty(passwd)) {
            notifyRegResult(RegCode.createClientError("参数错误"));
            return;
        }

        HLog.info(TAG, "quickRegister");

        Map<String, String> param = new HashMap<String, String>();
        param.put("openid", DEFAULT_OPENID);
        param.put("access_token", DEFAULT_OPENID);
        param.put("apk_id", SdkConfig.getInstance().getApkId());
        param.put("password", passwd);
        param.put("patcha", patcha);
        // Attaches the device IMEI from UtilsAndroid to the registration.
        param.put("imei", UtilsAndroid.fetchImei());

        SdkHttp.getInstance().performPostStringRequest(toVersion(LoginUri.QUICKREGISTER_URL),
                null, param,
                new Response.Listener<String>() {

                    @Override
                    public void onResponse(String response) {
                        try {
                            HLog.info(TAG, "doQuickRegister response %s", response);
                            SessionInfo info = Json.parseJsonObject(response, SessionInfo.class);
                            // Unlike login, success here also requires a user object, because the
                            // stored account name comes from it.
                            if (info != null && info.isSucc() && info.user != null) {
                                // The stored account is the user's number as a string, for example
                                // 10086 becomes "10086", paired with the password just chosen.
                                Session.sharedSession().setSessionInfo(
                                        String.valueOf(info.user.number), passwd, info);

                                // The order matters: listeners see registration success on 1024
                                // first, then a login success on 1026 with isRegister true and
                                // bindSuggest false.
                                notifyRegResult(RegCode.createSuccCode());
                                // 注册成功后直接登录
                                notifyPreLoginResult(LoginCode.createSuccCode(), false, true);
                            } else {
                                // Captcha failures get the fixed captcha message on 1024; other
                                // failures pass the server's code and message through.
                                if (info != null && !info.isSucc() &&
                                        (info.code == Code.ERR_PATCH_ERROR.Value() || info.code == Code.ERR_PATCH_NULL.Value())) {
                                    notifyRegResult(RegCode.createCode(info.code,
                                            "请输入正确的验证码"));
                                } else {
                                    String msg = (info == null) ? "服务器未知错误" : info.msg;
                                    int code = (info == null) ? Code.ERR_UNKNOWN.Value() : info.code;
                                    notifyRegResult(RegCode.createCode(code, msg));
                                }
                            }
                        } catch (Exception e) {
                            HLog.error(TAG, "doQuickRegister failed %s", e);
                            // Exceptions while handling a reply are reported with the same client
                            // timeout text as network errors.
                            notifyRegResult(RegCode.createClientError("请求超时"));
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        HLog.error(TAG, "doAutoLogin response error failed %s", error);
                        notifyRegResult(RegCode.createClientError("请求超时"));
                    }
                },
                false, false);
    }

    /**
     * Fetches a captcha image address for registration. The result posts on event 1041 with the
     * url, or with null on failure.
     */
    public void getRegPatcha(boolean refresh) {
        Map<String, String> param = new HashMap<String, String>();
        // The refresh flag adds refresh=1; when it is false the key is left out of the form
        // entirely.
        if (refresh) {
            param.put("refresh", "1");
        }

        // No token or apk id is sent, so this works before any login.
        SdkHttp.getInstance().performPostStringRequest(toVersion(LoginUri.PATCH_REG_URL),
                null, param,
                new Response.Listener<String>() {

                    @Override
                    public void onResponse(String response) {
                        try {
                            HLog.info(TAG, "getRegPatcha response %s", response);
                            // JSON syntax errors are caught here and reported as a parse failure;
                            // the outer catch reports the timeout text.
                            try {
                                JSONObject json = new JSONObject(response);
                                // optInt yields 0 for a missing status, so a body without one
                                // counts as a failure. optString yields an empty string for a
                                // missing url or msg.
                                if (json.optInt("status") == 1) {
                                    String url = json.optString("url");
                                    notifyPatchaResult(LoginCode.createSuccCode(), url);
                                } else {
                                    // On failure the server's code and msg are forwarded as given,
                                    // and the url slot is null.
                                    notifyPatchaResult(LoginCode.createCode(json.optInt("code"), json.optString("msg")), null);
                                }
                            } catch (Exception e) {
                                HLog.error(TAG, "getRegPatcha failed %s", e);
                                notifyPatchaResult(LoginCode.createClientError("返回结果解析失败"), null);
                            }
                        } catch (Exception e) {
                            HLog.error(TAG, "getRegPatcha failed %s", e);
                            notifyPatchaResult(LoginCode.createClientError("请求超时"), null);
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        HLog.error(TAG, "getRegPatcha response error failed %s", error);
                        notifyPatchaResult(LoginCode.createClientError("请求超时"), null);
                    }
                },
                false, false);
    }

    /**
     * Same captcha flow as getRegPatcha, tied to the account about to log in, and reported on the
     * same event 1041.
     */
    public void getLoginPatcha(String account, boolean refresh) {
        Map<String, String> param = new HashMap<String, String>();
        if (refresh) {
            param.put("refresh", "1");
        }
        // The account is always included, even when refresh is not requested.
        param.put("account", account);

        SdkHttp.getInstance().performPostStringRequest(toVersion(LoginUri.PATCH_LOGIN_URL),
                null, param,
                new Response.Listener<String>() {

                    @Override
                    public void onResponse(String response) {
                        try {
                            HLog.info(TAG, "getLoginPatcha response %s", response);
                            try {
                                JSONObject json = new JSONObject(response);
                                // Reads status, code and msg up front; code and msg are used only
                                // when status is not 1.
                                int status = json.optInt("status");
                                int code = json.optInt("code");
                                String msg = json.optString("msg");
                                if (status == 1) {
                                    String url = json.optString("url");
                                    notifyPatchaResult(LoginCode.createSuccCode(), url);
                                } else {
                                    notifyPatchaResult(LoginCode.createCode(code, msg), null);
                                }
                            } catch (Exception e) {
                                HLog.error(TAG, "getLoginPatcha failed %s", e);
                                notifyPatchaResult(LoginCode.createClientError("返回结果解析失败"), null);
                            }
                        } catch (Exception e) {
                            HLog.error(TAG, "getLoginPatcha failed %s", e);
                            notifyPatchaResult(LoginCode.createClientError("请求超时"), null);
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        HLog.error(TAG, "getLoginPatcha response error failed %s", error);
                        notifyPatchaResult(LoginCode.createClientError("请求超时"), null);
                    }
                },
                false, false);
    }

    /**
     * Binds a phone to the logged-in account using an SMS code. Every outcome posts event 1029
     * with the phone number as the second argument.
     */
    private void doBindPhone(final String phone, String vcode) {
        String tk = Session.sharedSession().getToken();
        if (UtilsFunction.empty(tk)) {
            // With no token the request is skipped and the code is ERR_BIND_OTHER. String.valueOf
            // turns a null phone into the text "null" here only; the other paths pass phone as it
            // is.
            notifyBindResult(BindCode.createCode(Code.ERR_BIND_OTHER.Value(), "会话失效,请重新登录"), String.valueOf(phone));
            return;
        }

        Map<String, String> param = new HashMap<String, String>();
        param.put("token", tk);
        param.put("apk_id", SdkConfig.getInstance().getApkId());
        param.put("phone", phone);
        param.put("vcode", vcode);

        SdkHttp.getInstance().performPostStringRequest(toVersion(LoginUri.PHONE_BIND_URL),
                null, param,
                new Response.Listener<String>() {

                    @Override
                    public void onResponse(String response) {
                        try {
                            HLog.info(TAG, "doBindPhone response %s", response);
                            // The reply is parsed as BindInfo, which can name the account already
                            // holding the phone.
                            BindInfo info = Json.parseJsonObject(response, BindInfo.class);
                            if (info == null) {
                                notifyBindResult(BindCode.createClientError("返回结果解析失败"), phone);
                            } else if (info.isSucc()) {
                                // Session takes the new phone before the success event fires, so
                                // listeners reading Session already see it.
                                Session.sharedSession().setSessionInfoWhenBindPhone(phone);
                                notifyBindResult(BindCode.createSuccCode(), phone);
                            } else {
                                // When the server names another account that owns the phone, the
                                // message is built from that number and the code is
                                // ERR_BIND_OTHER. Otherwise the server's code and message are
                                // passed through.
                                if (info.bindByNumber != null) {
                                    String bindMsg = "该手机已被其他账号" + "(" + info.bindByNumber + ")绑定过了";
                                    notifyBindResult(BindCode.createCode(Code.ERR_BIND_OTHER.Value(), bindMsg), phone);
                                } else {
                                    notifyBindResult(BindCode.createCode(info.code, info.msg), phone);
                                }
                            }
                        } catch (Exception e) {
                            HLog.error(TAG, "doBindPhone failed %s", e);
                            // Any exception during handling is reported as a parse failure, not as
                            // a timeout.
                            notifyBindResult(BindCode.createClientError("返回结果解析失败"), phone);
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        HLog.error(TAG, "doBindPhone response error failed %s", error);
                        notifyBindResult(BindCode.createClientError("请求超时"), phone);
                    }
                },
                false, false);
    }

    /**
     * Submits a real name and ID card number for verification; results post event 1290 as a
     * success flag plus a message.
     */
    private void doIdentify(final String name, final String num) {
        String tk = Session.sharedSession().getToken();
        // User info is captured when the request is made, so the uid marked as authenticated is
        // the one that sent it, even if Session changes before the reply.
        final LoginUserInfo userInfo = Session.sharedSession().getLoginUserInfo();
        // Both a token and user info are required; missing either reports session expiry without
        // sending.
        if (UtilsFunction.empty(tk) || userInfo == null) {
            notifyIdentifyResult(false, "会话失效,请重新登录");
            return;
        }

        Map<String, String> param = new HashMap<String, String>();
        param.put("token", tk);
        param.put("apk_id", SdkConfig.getInstance().getApkId());
        param.put("full_name", name);
        param.put("id_card_no", num);

        SdkHttp.getInstance().performPostStringRequest(toVersion(LoginUri.Identify_URL),
                null, param,
                new Response.Listener<String>() {

                    @Override
                    public void onResponse(String response) {
                        try {
                            HLog.info(TAG, "doIdentify response %s", response);
                            BindInfo info = Json.parseJsonObject(response, BindInfo.class);
                            if (info == null) {
                                notifyIdentifyResult(false, "返回结果解析失败");
                            } else if (info.isSucc()) {
                                // Records the authentication locally under the captured uid, so
                                // later checks need no server call.
                                Session.sharedSession().setRealNameAuthed(userInfo.uid, true);
                                notifyIdentifyResult(true, "认证成功");
                            } else {
                                // An empty server message is replaced with a generic retry prompt,
                                // so the UI never shows blank text.
                                String msg = (UtilsFunction.empty(info.msg)) ? "认证失败请重试" : info.msg;
                                notifyIdentifyResult(false, msg);
                            }
                        } catch (Exception e) {
                            HLog.error(TAG, "doIdentify failed %s", e);
                            notifyIdentifyResult(false, "认证失败请重试");
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        HLog.error(TAG, "doIdentify response error failed %s", error);
                        notifyIdentifyResult(false, "认证失败请重试");
                    }
                },
                false, false);
    }

    /**
     * Sends the same parameters to the same endpoint as doIdentify. The only difference is that
     * results post on event 1293, so a separate listener can handle this flow.
     */
    private void doReauth(final String name, final String num) {
        String tk = Session.sharedSession().getToken();
        final LoginUserInfo userInfo = Session.sharedSession().getLoginUserInfo();
        if (UtilsFunction.empty(tk) || userInfo == null) {
            notifyReauthResult(false, "会话失效,请重新登录");
            return;
        }

        Map<String, String> param = new HashMap<String, String>();
        param.put("token", tk);
        param.put("apk_id", SdkConfig.getInstance().getApkId());
        param.put("full_name", name);
        param.put("id_card_no", num);

        SdkHttp.getInstance().performPostStringRequest(toVersion(LoginUri.Identify_URL),
                null, param,
                new Response.Listener<String>() {

                    @Override
                    public void onResponse(String response) {
                        try {
                            HLog.info(TAG, "doIdentify response %s", response);
                            BindInfo info = Json.parseJsonObject(response, BindInfo.class);
                            if (info == null) {
                                notifyReauthResult(false, "返回结果解析失败");
                            } else if (info.isSucc()) {
                                Session.sharedSession().setRealNameAuthed(userInfo.uid, true);
                                notifyReauthResult(true, "认证成功");
                            } else {
                                String msg = (UtilsFunction.empty(info.msg)) ? "认证失败请重试" : info.msg;
                                notifyReauthResult(false, msg);
                            }
                        } catch (Exception e) {
                            HLog.error(TAG, "doIdentify failed %s", e);
                            notifyReauthResult(false, "认证失败请重试");
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        HLog.error(TAG, "doIdentify response error failed %s", error);
                        notifyReauthResult(false, "认证失败请重试");
                    }
                },
                false, false);
    }

    /**
     * Cache of the last built HlxToken. getToken reuses it while the session token string is
     * unchanged.
     */
    public HlxToken mHlxToken;

    /**
     * Plain bundle of session token data plus app and device identifiers handed to callers by
     * getToken.
     */
    public static class HlxToken {
        public int len;
        public String key;
        public String assist_01;
        public String assist_02;
        public String apk_id;
        public long uid;
        public String device_code;
    }

    /**
     * 获取当前登录的token信息, 未登录时返回null
     *
     * @return token
     */
    public HlxToken getToken() {
        // Only a null token gives null. An empty token passes this check, unlike isLogin, which
        // also requires a non-zero length.
        String tk = Session.sharedSession().getToken();
        if (tk == null) {
            HLog.info(TAG, "[getToken] token is " + tk);
            return null;
        }

        LoginUserInfo userInfo = Session.sharedSession().getLoginUserInfo();
        // A token without user info also yields null, since uid cannot be filled in.
        if (userInfo == null) {
            HLog.info(TAG, "[getToken] userInfo is " + userInfo);
            return null;
        }

        // Returns the cached object when its key matches the current token. Its uid and
        // device_code therefore stay as first built for as long as that token lasts.
        if (mHlxToken != null && mHlxToken.key.equals(tk)) {
            return mHlxToken;
        }

        HlxToken info = new HlxToken();
        // len is the token's character count, for example 40 for a 40-character token.
        info.len = tk.length();
        info.key = tk;
        info.apk_id = SdkConfig.getInstance().getApkId();
        info.uid = userInfo.uid;
        // The device id is read once per new token and then kept in the cache.
        info.device_code = UtilsAndroid.getDeviceId();

        // Replacing the cache here means the next call with the same token skips the rebuild.
        mHlxToken = info;
        return mHlxToken;
    }

    /**
     * Asks the server to check the current session; every outcome posts event 1040 with a success
     * flag and a message.
     */
    private void doVerify() {
        // The null check runs through getToken, so both a token and user info must be present
        // before anything is sent.
        if (AccountMgr.getInstance().getToken() == null) {
            EventNotifyCenter.notifyEventUiThread(SdkEvent.class, 1040, false, "会话失效,请重新登录");
            return;
        }

        // The latest account is read before the request so both success and failure messages can
        // name it.
        final String email = Session.sharedSession().getLatestAccount();
        Map<String, String> param = new HashMap<String, String>();
        // The repeated getToken calls return the cached instance as long as the token is
        // unchanged.
        param.put("token", AccountMgr.getInstance().getToken().key);
        param.put("apk_id", SdkConfig.getInstance().getApkId());
        param.put("uid", String.valueOf(AccountMgr.getInstance().getToken().uid));

        SdkHttp.getInstance().performPostStringRequest(toVersion(LoginUri.VERIFY_URL), null, param,
                new Response.Listener<String>() {

                    @Override
                    public void onResponse(String response) {
                        try {
                            HLog.info(TAG, "bind response %s", response);
                            SimpleBaseInfo info = Json.parseJsonObject(response, SimpleBaseInfo.class);
                            if ((info != null) && info.isSucc()) {
                                // The success text is the account, a space, then a fixed suffix.
                                // For account "abc" the message starts with "abc ".
                                EventNotifyCenter.notifyEventUiThread(SdkEvent.class, 1040, true, email + " " + "检验成功");
                            } else {
                                // With no parsed body the message is built from the account name;
                                // otherwise the server's message is used.
                                String msg = (info == null) ? email + " " + "检验失败" : info.msg;
                                EventNotifyCenter.notifyEventUiThread(SdkEvent.class, 1040, false, msg);
                            }
                        } catch (Exception e) {
                            EventNotifyCenter.notifyEventUiThread(SdkEvent.class, 1040, false, "请求超时");
                        }
                    }

                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        EventNotifyCenter.notifyEventUiThread(SdkEvent.class, 1040, false, "请求超时");
                    }
                },
                false, false);
    }

    /**
     * Ends the session on the server and locally. Local cleanup does not wait for the server.
     */
    private void doLogout() {
        String tk = Session.sharedSession().getToken();
        // With no token there is nothing to tell the server: Session is cleared and event 1027 is
        // not posted.
        if (tk == null || tk.length() == 0) {
            Session.sharedSession().clear();
            return;
        }

        Map<String, String> param = new HashMap<String, String>();
        param.put("token", tk);
        param.put("apk_id", SdkConfig.getInstance().getApkId());

        // The callbacks only log; the outcome of the server call never reaches the UI.
        SdkHttp.getInstance().performPostStringRequest(toVersion(LoginUri.LOGOUT_URL),
                null, param,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            HLog.info(TAG, "logout response %s", response);
                            SimpleBaseInfo info = Json.parseJsonObject(response, SimpleBaseInfo.class);
                            if (info == null || !info.isSucc()) {
                                final String msg = (info == null) ? "" : info.msg;
                                HLog.error(TAG, "logout response error failed code %d, msg %s ", info.code, msg);
                            }
                        } catch (Exception e) {
                            HLog.error(TAG, "logout failed %s", e);
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        HLog.error(TAG, "logout response error failed %s", error);
                    }
                },
                false, false);

        // Event 1027 fires and Session is cleared right after the request is queued. The token was
        // already copied into the form map, so clearing it does not affect the request.
        EventNotifyCenter.notifyEventUiThread(SdkEvent.class, 1027);
        Session.sharedSession().clear();
    }

    /**
     * Requests an SMS verification code for the given phone; results post event 1043 with a flag
     * and a message.
     */
    private void doGetPhoneVcode(String account) {
        String tk = Session.sharedSession().getToken();
        if (tk == null || tk.length() == 0) {
            notifyVcodeResult(false, "会话失效，请重新登录");
            return;
        }

        Map<String, String> param = new HashMap<String, String>();
        param.put("token", tk);
        param.put("apk_id", SdkConfig.getInstance().getApkId());
        // The account argument is sent as the phone field.
        param.put("phone", account);

        SdkHttp.getInstance().performPostStringRequest(toVersion(LoginUri.PHONE_VCODE_URL),
                null, param,
                new Response.Listener<String>() {

                    @Override
                    public void onResponse(String response) {
                        try {
                            HLog.info(TAG, "doGetPhoneVcode response %s", response);
                            BindInfo info = Json.parseJsonObject(response, BindInfo.class);
                            if (info != null && info.isSucc()) {
                                notifyVcodeResult(true, "请求已发送。稍后请到手机中查看信息。");
                            } else {
                                // A failed reply uses the server's message when the body parsed,
                                // or a generic retry prompt when it did not.
                                notifyVcodeResult(false, (info != null) ? info.msg : "请求失败请重试");
                            }
                        } catch (Exception e) {
                            HLog.error(TAG, "doGetPhoneVcode failed %s", e);
                            notifyVcodeResult(false, "请求超时");
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        HLog.error(TAG, "doGetPhoneVcode response error failed %s", error);
                        notifyVcodeResult(false, "请求超时");
                    }
                },
                false, false);
    }

    /**
     * Changes the password of the logged-in account; results post event 1045.
     */
    private void doChangePwd(String curPwd, final String newPwd) {
        String tk = Session.sharedSession().getToken();
        if (tk == null || tk.length() == 0) {
            notifyChangePwdResult(false, "会话失效,请重新登录");
            return;
        }

        Map<String, String> param = new HashMap<String, String>();
        param.put("token", tk);
        param.put("apk_id", SdkConfig.getInstance().getApkId());
        param.put("cur_passwd", curPwd);
        param.put("new_passwd", newPwd);

        // The account is read before the request, so the stored password is updated for the
        // account that was current when the change was sent.
        final String latestAccount = Session.sharedSession().getLatestAccount();
        SdkHttp.getInstance().performPostStringRequest(toVersion(LoginUri.CHANGE_PASSWORD),
                null, param,
                new Response.Listener<String>() {

                    @Override
                    public void onResponse(String response) {
                        try {
                            HLog.info(TAG, "doChangePwd response %s", response);
                            SimpleBaseInfo info = Json.parseJsonObject(response, SimpleBaseInfo.class);
                            if (info != null && info.isSucc()) {
                                // Both storages get the new password only after the server accepts
                                // it, so saved credentials never run ahead of the server.
                                SessionStorage.shareInstance().replacePwd(latestAccount, newPwd);
                                AccountStorage.shareInstance().replacePwd(latestAccount, newPwd);
                                notifyChangePwdResult(true, "密码修改成功");
                            } else {
                                notifyChangePwdResult(false, (info != null) ? info.msg : "请求失败请重试");
                            }
                        } catch (Exception e) {
                            HLog.error(TAG, "doChangePwd failed %s", e);
                            notifyChangePwdResult(false, "请求超时");
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        HLog.error(TAG, "doChangePwd response error failed %s", error);
                        notifyChangePwdResult(false, "请求超时");
                    }
                },
                false, false);
    }

    /**
     * First of the password-recovery calls. Every recovery call sends the same proc_id and posts
     * event 1044 with its endpoint constant, so one listener can tell the steps apart. No token is
     * needed.
     */
    public void doFindPwd(String proc_id, String account, String patcha) {
        Map<String, String> param = new HashMap<String, String>();
        param.put("proc_id", proc_id);
        param.put("account", account);
        param.put("patcha", patcha);

        SdkHttp.getInstance().performPostStringRequest(toVersion(LoginUri.FORPWD_URL),
                null, param,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            HLog.info(TAG, "doFindpwd response %s", response);
                            FindPwdInfo info = Json.parseJsonObject(response, FindPwdInfo.class);
                            if (info != null) {
                                // The parsed info is forwarded even on failure, so the listener
                                // can read the server's message and any data for the next step.
                                notifyFindPwdResult(info.isSucc(), LoginUri.FORPWD_URL, info);
                            } else {
                                // A null info tells the listener that there was nothing to read
                                // from the reply.
                                notifyFindPwdResult(false, LoginUri.FORPWD_URL, null);
                            }
                        } catch (Exception e) {
                            HLog.error(TAG, "doFindpwd failed %s", e);
                            notifyFindPwdResult(false, LoginUri.FORPWD_URL, null);
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        HLog.error(TAG, "doFindpwd response error failed %s", error);
                        notifyFindPwdResult(false, LoginUri.FORPWD_URL, null);
                    }
                },
                false, false);
    }

    /**
     * Fetches the captcha for the recovery flow; refresh adds refresh=1, as the other captcha
     * calls do.
     */
    private void doFindPwdPatcha(String proc_id, boolean refresh) {
        Map<String, String> param = new HashMap<String, String>();
        param.put("proc_id", proc_id);
        if (refresh) {
            param.put("refresh", "1");
        }

        SdkHttp.getInstance().performPostStringRequest(toVersion(LoginUri.FORPWD_PATCHA),
                null, param,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            HLog.info(TAG, "doFindPwdPatcha response %s", response);
                            FindPwdInfo info = Json.parseJsonObject(response, FindPwdInfo.class);
                            if (info != null) {
                                notifyFindPwdResult(info.isSucc(), LoginUri.FORPWD_PATCHA, info);
                            } else {
                                notifyFindPwdResult(false, LoginUri.FORPWD_PATCHA, null);
                            }
                        } catch (Exception e) {
                            HLog.error(TAG, "doFindPwdPatcha failed %s", e);
                            notifyFindPwdResult(false, LoginUri.FORPWD_PATCHA, null);
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        HLog.error(TAG, "doFindPwdPatcha response error failed %s", error);
                        notifyFindPwdResult(false, LoginUri.FORPWD_PATCHA, null);
                    }
                },
                false, false);
    }

    /**
     * Asks the server to send an SMS for the recovery identified by proc_id; only that id is sent.
     */
    private void doFindPwdSendPhone(String proc_id) {
        Map<String, String> param = new HashMap<String, String>();
        param.put("proc_id", proc_id);

        SdkHttp.getInstance().performPostStringRequest(toVersion(LoginUri.FORPWD_SEND_PHONE),
                null, param,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            HLog.info(TAG, "doFindPwdSendPhone response %s", response);
                            FindPwdInfo info = Json.parseJsonObject(response, FindPwdInfo.class);
                            if (info != null) {
                                notifyFindPwdResult(info.isSucc(), LoginUri.FORPWD_SEND_PHONE, info);
                            } else {
                                notifyFindPwdResult(false, LoginUri.FORPWD_SEND_PHONE, null);
                            }
                        } catch (Exception e) {
                            HLog.error(TAG, "doFindPwdSendPhone failed %s", e);
                            notifyFindPwdResult(false, LoginUri.FORPWD_SEND_PHONE, null);
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        HLog.error(TAG, "doFindPwdSendPhone response error failed %s", error);
                        notifyFindPwdResult(false, LoginUri.FORPWD_SEND_PHONE, null);
                    }
                },
                false, false);
    }

    /**
     * Submits the SMS code for the recovery identified by proc_id.
     */
    private void doFindPwdVerifyPhone(String proc_id, String vcode) {
        Map<String, String> param = new HashMap<String, String>();
        param.put("proc_id", proc_id);
        param.put("vcode", vcode);

        SdkHttp.getInstance().performPostStringRequest(toVersion(LoginUri.FORPWD_VERIFY_PHONE),
                null, param,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            HLog.info(TAG, "doFindPwdVerifyPhone response %s", response);
                            FindPwdInfo info = Json.parseJsonObject(response, FindPwdInfo.class);
                            if (info != null) {
                                notifyFindPwdResult(info.isSucc(), LoginUri.FORPWD_VERIFY_PHONE, info);
                            } else {
                                notifyFindPwdResult(false, LoginUri.FORPWD_VERIFY_PHONE, null);
                            }
                        } catch (Exception e) {
                            HLog.error(TAG, "doFindPwdVerifyPhone failed %s", e);
                            notifyFindPwdResult(false, LoginUri.FORPWD_VERIFY_PHONE, null);
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        HLog.error(TAG, "doFindPwdVerifyPhone response error failed %s", error);
                        notifyFindPwdResult(false, LoginUri.FORPWD_VERIFY_PHONE, null);
                    }
                },
                false, false);
    }

    /**
     * Final recovery step: sets the new password for the recovery identified by proc_id.
     */
    private void doFindPwdReset(final String proc_id, final String newPwd) {
        Map<String, String> param = new HashMap<String, String>();
        param.put("proc_id", proc_id);
        param.put("new_passwd", newPwd);

        SdkHttp.getInstance().performPostStringRequest(toVersion(LoginUri.FORPWD_RESET),
                null, param,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            HLog.info(TAG, "doFindPwdReset response %s", response);
                            FindPwdInfo info = Json.parseJsonObject(response, FindPwdInfo.class);
                            if (info != null) {
                                // 修改缓存中的帐号信息
                                if (info.isSucc()) {
                                    // The account comes from FindPwdHelper, not Session, because
                                    // the user may not be logged in during recovery.
                                    String account = FindPwdHelper.getInstance().getAccount();
                                    // With no recorded account the local stores are left alone,
                                    // but the success event is still posted below.
                                    if (account != null) {
                                        SessionStorage.shareInstance().replacePwd(account, newPwd);
                                        AccountStorage.shareInstance().replacePwd(account, newPwd);
                                    }
                                }
                                // Posted after the storage update, so listeners see the new
                                // password already saved.
                                notifyFindPwdResult(info.isSucc(), LoginUri.FORPWD_RESET, info);
                            } else {
                                notifyFindPwdResult(false, LoginUri.FORPWD_RESET, null);
                            }
                        } catch (Exception e) {
                            HLog.error(TAG, "doFindPwdReset failed %s", e);
                            notifyFindPwdResult(false, LoginUri.FORPWD_RESET, null);
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        HLog.error(TAG, "doFindPwdReset response error failed %s", error);
                        notifyFindPwdResult(false, LoginUri.FORPWD_RESET, null);
                    }
                },
                false, false);
    }

    /**
     * 统计在线时长
     */
    public void statOnline(List<UsageBean> beans, final List<Integer> ids) {
        // Empty input sends nothing. The first bean is written outside the loop, so the list must
        // have at least one item.
        if (beans.isEmpty()) {
            return;
        }

        String device_model = UtilsAndroid.getModel();
        // The model name is passed through UtilsString.getLimitString with a limit of 100 before
        // it is sent.
        device_model = UtilsString.getLimitString(device_model, 100);
        StringBuilder builder = new StringBuilder();
        // Records are joined as uid,start,end and separated by "$". For example, beans (7,100,160)
        // and (8,200,260) give "7,100,160$8,200,260".
        builder.append(beans.get(0).uid).append(",").append(beans.get(0).starttime)
                .append(",").append(beans.get(0).endtime);
        // The loop starts at 1 because index 0 was already appended without a leading separator.
        for (int i = 1; i < beans.size(); i++) {
            builder.append("$").append(beans.get(i).uid).append(",").append(beans.get(i).starttime)
                    .append(",").append(beans.get(i).endtime);
        }
        HLog.info(TAG, "data length %d", builder.toString().length());

        Map<String, String> param = new HashMap<String, String>();
        param.put("apk_id", SdkConfig.getInstance().getApkId());
        param.put("data", builder.toString());
        param.put("device_model", device_model);

        SdkHttp.getInstance().performPostStringRequest(toVersion(LoginUri.STAT_ONLINE),
                null, param,
                new Response.Listener<String>() {

                    @Override
                    public void onResponse(String response) {
                        try {
                            HLog.info(TAG, "statOnline response %s", response);
                            SimpleBaseInfo info = Json.parseJsonObject(response, SimpleBaseInfo.class);
                            if (info != null && info.isSucc()) {
                                // Only a successful reply deletes the reported rows by the given
                                // ids. On any failure the rows stay in UsageDb and can be sent
                                // again.
                                UsageDb.getInstance().deleteInfo(ids, null);
                            }
                        } catch (Exception e) {
                            HLog.error(TAG, "statOnline failed %s", e);
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        HLog.error(TAG, "statOnline response error failed %s", error);
                    }
                },
                false, false);
    }

    /**
     * Queries whether rebates are enabled and stores the answer in SdkConfig; nothing is posted to
     * listeners.
     */
    public void requestRebateSwitch() {
        Map<String, String> params = new HashMap<String, String>();
        params.put("apk_id", SdkConfig.getInstance().getApkId());

        SdkHttp.getInstance().performPostStringRequest(toVersion(LoginUri.URI_REBATE_SWITCH),
                null, params,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            HLog.info(TAG, "requestRebateSwitch response %s", response);
                            JSONObject json = new JSONObject(response);
                            // Only a reply with status 1 changes the setting; a missing enabled
                            // field stores 0. Failures keep the previous value.
                            if (json.optInt("status") == 1) {
                                int rebateStatus = json.optInt("enabled");
                                SdkConfig.getInstance().setRebateStatus(rebateStatus);
                            }
                        } catch (Exception e) {
                            HLog.error(TAG, "requestRebateSwitch failed %s", e);
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        HLog.error(TAG, "requestRebateSwitch response error failed %s", error);
                    }
                },
                false, false);
    }

    /**
     * Event 1026 carries the code, the bind suggestion and whether the login followed a
     * registration, in that order.
     */
    private void notifyPreLoginResult(LoginCode code, boolean bindSuggest, boolean isRegister) {
        EventNotifyCenter.notifyEventUiThread(SdkEvent.class,
                1026, code, bindSuggest, isRegister);
    }

    /**
     * Event 1025 is the login result for callers outside the login screen.
     */
    private void notifyLoginResult(LoginCode code, boolean fromLoginActivity) {
        EventNotifyCenter.notifyEventUiThread(SdkEvent.class,
                1025, code, fromLoginActivity);
    }

    private void notifyRegResult(RegCode code) {
        EventNotifyCenter.notifyEventUiThread(SdkEvent.class,
                1024, code);
    }

    /**
     * Event 1041 is shared by the registration and login captcha requests, so a listener cannot
     * tell from the event which one answered.
     */
    private void notifyPatchaResult(LoginCode code, String url) {
        EventNotifyCenter.notifyEventUiThread(SdkEvent.class,
                1041, code, url);
    }

    private void notifyBindResult(BindCode code, String newAccount) {
        EventNotifyCenter.notifyEventUiThread(SdkEvent.class,
                1029, code, newAccount);
    }

    /**
     * Boolean is boxed here because it is passed as an event argument.
     */
    private void notifyIdentifyResult(Boolean succ, String msg) {
        EventNotifyCenter.notifyEventUiThread(SdkEvent.class,
                1290, succ, msg);
    }

    private void notifyReauthResult(Boolean succ, String msg) {
        EventNotifyCenter.notifyEventUiThread(SdkEvent.class,
                1293, succ, msg);
    }

    /**
     * The uri argument is the endpoint constant, not the versioned URL, so listeners can compare
     * it to LoginUri values directly.
     */
    private void notifyFindPwdResult(boolean succ, String uri, FindPwdInfo info) {
        EventNotifyCenter.notifyEventUiThread(SdkEvent.class,
                1044, succ, uri, info);
    }

    private void notifyVcodeResult(boolean succ, String msg) {
        EventNotifyCenter.notifyEventUiThread(SdkEvent.class,
                1043, succ, msg);
    }

    private void notifyChangePwdResult(boolean succ, String msg) {
        EventNotifyCenter.notifyEventUiThread(SdkEvent.class,
                1045, succ, msg);
    }

    /**
     * Appends app_version, platform and device_code query parameters to any endpoint. A URL with
     * an existing query string keeps it, and these three are added after it, with values encoded
     * by Uri.Builder.
     */
    private String toVersion(String url) {
        Uri.Builder builder = Uri.parse(url).buildUpon();
        builder.appendQueryParameter("app_version", "3.27");
        builder.appendQueryParameter("platform", "2");
        builder.appendQueryParameter("device_code",
                UtilsAndroid.getDeviceId());
        return builder.toString();
    }

    /**
     * A non-Activity context needs FLAG_ACTIVITY_NEW_TASK to start an activity on Android, and
     * this intent does not set it. The flag is passed to LoginActivity under the key
     * FINISHONTOUCHOUTSIDE.
     */
    public void goToLoginActivity(Context ctx, boolean touchFinishOutside) {
        Intent intent = new Intent(ctx, LoginActivity.class);
        intent.putExtra("FINISHONTOUCHOUTSIDE", touchFinishOutside);
        ctx.startActivity(intent);
    }

    /**
     * Highest notice ids seen per notice type. They are held in memory only and start at 0 in each
     * process, so nothing counts as new until setMaxNoticeId is called.
     */
    private long globalMaxNoticeId = 0;
    private long agentMaxNoticeId = 0;
    private long gameMaxNoticeId = 0;

    /**
     * Types other than the three listed, including null, match no branch and change nothing.
     */
    public void setMaxNoticeId(NoticeType type, long maxId) {
        if (type == NoticeType.NOTICE_GLOBAL) {
            globalMaxNoticeId = maxId;
        } else if (type == NoticeType.NOTICE_AGENT) {
            agentMaxNoticeId = maxId;
        } else if (type == NoticeType.NOTICE_GAME) {
            gameMaxNoticeId = maxId;
        }
    }

    public boolean hasNewNotice() {
        // Any single type ahead of its stored read mark is enough. For example, a global maximum
        // of 12 with read mark 10 returns true even if the others are caught up.
        if (globalMaxNoticeId > SessionStorage.shareInstance().getReadGlobalNotice() ||
                (agentMaxNoticeId > SessionStorage.shareInstance().getReadAgentNotice()) ||
                gameMaxNoticeId > SessionStorage.shareInstance().getReadGameNotice()) {
            return true;
        }

        return false;
    }

    /**
     * Count of system messages; any positive value counts as new, and there is no read mark.
     */
    private long sysCount = 0;

    public void setSysCount(long sysCount) {
        this.sysCount = sysCount;
    }

    public boolean hasNewSysMsg() {
        return sysCount > 0;
    }

    // 礼物相关消息的最大id
    private long giftMaxId = 0;

    public void setGiftMaxId(long maxId) {
        giftMaxId = maxId;
    }

    public boolean hasNewGiftMsg() {
        return giftMaxId > SessionStorage.shareInstance().getReadGiftMaxId();
    }

    /**
     * Moves the read mark up to the current maximum, then resets the in-memory value to 0. For
     * example, maximum 20 and mark 15 store 20, and no gift counts as new until setGiftMaxId
     * reports an id above 20.
     */
    public void clearGiftMsg() {
        if (hasNewGiftMsg()) {
            SessionStorage.shareInstance().setReadGiftMaxId(giftMaxId);
            giftMaxId = 0;
        }
    }

    /**
     * Checks the system count first; the OR stops at the first source that reports something new.
     */
    public boolean hasNewMsg() {
        return (hasNewSysMsg() || hasNewNotice() || hasNewGiftMsg());
    }

}
