package com.welvavan.sdk.login;

/**
 * Told of a successful login, with the token and its length.
 */
public interface LoginHandler {
    /**
     * len travels beside token, so a caller must keep it equal to token.length().
     */
    void doAfterLogin(String token, int len);
}
