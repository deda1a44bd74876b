package com.welvavan.sdk.login;

import com.welvavan.sdk.AccountStorage;
import com.welvavan.sdk.SdkConfig;
import com.welvavan.sdk.login.utils.SessionStorage;

/**
 * The login session. It is kept in SessionStorage, under the latest account, and its account and
 * token also in AccountStorage, so that it outlives a restart of the game.
 */
public class Session {

    /**
     * Holder idiom: the JVM creates SINGLETON once, when sharedSession first touches this class,
     * even across threads.
     */
    private static class Singleton {
        public static Session SINGLETON = new Session();
    }

    public static Session sharedSession() {
        return Singleton.SINGLETON;
    }

    private SessionStorage storage() {
        return SessionStorage.shareInstance();
    }

    public String getLatestAccount() {
        return storage().getLatestAccount();
    }

    public void setLatestAccount(String account) {
        storage().setLatestAccount(account);
    }

    /**
     * The token of the latest account; null when there is none.
     */
    public String getToken() {
        String account = getLatestAccount();
        // Without a latest account, no store lookup is made.
        return account == null ? null : storage().getToken(account);
    }

    public LoginUserInfo getLoginUserInfo() {
        return storage().restoreAccount(getLatestAccount());
    }

    public boolean isRealNameAuthed() {
        LoginUserInfo info = getLoginUserInfo();
        // False when there is no user info for the latest account.
        return info != null && storage().isRealNameAuthed(info.uid);
    }

    public void setRealNameAuthed(long uid, boolean authed) {
        storage().setRealNameAuthed(uid, authed);
    }

    /**
     * After login or register: the account becomes the latest and is remembered with its password
     * hash.
     */
    public void setSessionInfo(String account, String pwd, SessionInfo info) {
        String game = SdkConfig.getInstance().getApkId();
        // The latest account is set first, so getToken and getLoginUserInfo read this account from
        // here on.
        setLatestAccount(account);
        storage().putToken(account, info.token);
        storage().saveAccount(account, info.user);
        storage().saveAccount(account, pwd, game);
        AccountStorage.shareInstance().saveAccount(account, pwd, game);
        AccountStorage.shareInstance().saveSessionData(account, info.token);
    }

    public void setSessionInfoWhenAutoLogin(SessionInfo info) {
        String account = getLatestAccount();
        storage().putToken(account, info.token);
        storage().saveAccount(account, info.user);
        AccountStorage.shareInstance().saveSessionData(account, info.token);
    }

    /**
     * The bound phone takes the latest account's place in both stores, since the user logs in with
     * it from now on.
     */
    public void setSessionInfoWhenBindPhone(String phone) {
        String account = getLatestAccount();
        // Must run before the loop, which looks the phone up in the remembered list this call
        // produces.
        storage().replaceAccount(phone, account);
        for (AccountStorage.AccountItem item : storage().loadAccount()) {
            if (item.account.equals(phone)) {
                AccountStorage.shareInstance().removeAccount(account);
                AccountStorage.shareInstance().saveAccount(phone, item.pwd, item.game);
            }
        }
        // Token and user are copied from the old key while it is still readable; the latest
        // account changes only afterwards.
        storage().putToken(phone, storage().getToken(account));
        storage().saveAccount(phone, storage().restoreAccount(account));
        setLatestAccount(phone);
        // Reads the token under the phone, so it must follow the copy above.
        AccountStorage.shareInstance().saveSessionData(phone, storage().getToken(phone));
    }

    /**
     * Forgets the latest account's token and user; the account itself stays remembered.
     */
    public void clear() {
        // The account may be null; only the AccountStorage write is guarded against it.
        String account = getLatestAccount();
        storage().clearToken(account);
        storage().clearAccount(account);
        if (account != null) {
            // Saving a null token instead of removing the account keeps it listed.
            AccountStorage.shareInstance().saveSessionData(account, null);
        }
    }
}
