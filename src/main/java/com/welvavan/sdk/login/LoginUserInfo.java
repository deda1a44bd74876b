package com.welvavan.sdk.login;

/**
 * The logged-in user as the server gives it: uid, and the account number the user logs in with.
 */
public class LoginUserInfo {
    public long uid;
    /**
     * The account number the user logs in with, kept apart from uid.
     */
    public long number;
}
