package com.welvavan.sdk.login;

import java.util.ArrayList;
import java.util.List;

/**
 * The remembered accounts as SessionStorage keeps them.
 */
public class AccountInfo {
    /**
     * Starts empty, so adding needs no null check. Each entry holds account, password and game as
     * text.
     */
    public List<Account> accounts = new ArrayList<Account>();

    public static class Account {
        public String account;
        public String pwd;
        public String game;

        public Account(String account, String pwd, String game) {
            this.account = account;
            this.pwd = pwd;
            this.game = game;
        }
    }
}
