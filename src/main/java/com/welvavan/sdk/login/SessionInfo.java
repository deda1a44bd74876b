package com.welvavan.sdk.login;

import com.welvavan.sdk.module.BaseInfo;

/**
 * The answer to login, auto-login and register.
 */
public class SessionInfo extends BaseInfo {
    /**
     * token and user are what Session stores under the account.
     */
    public String token;
    public LoginUserInfo user;
    public int realnameAuthed;
    public int bindSuggest;
}
