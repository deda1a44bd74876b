package com.welvavan.stub.server;

import java.util.HashMap;
import java.util.Map;
import java.util.Random;
import java.util.UUID;

/**
 * The stand-in's accounts, tokens and captchas, in memory. An account is found by its number or
 * its bound phone; its password is kept as the hash the client sends.
 */
public class Accounts {

	public static class Account {
		public long uid;
		public long number;
		public String pwdHash;
		public String phone;
		public boolean realnameAuthed;
		/** Set by a wrong password: the next login must carry a captcha. */
		public boolean needPatcha;
	}

	private final Map<String, Account> mByName = new HashMap<String, Account>();
	private final Map<String, Account> mByToken = new HashMap<String, Account>();
	private final Map<String, String> mCaptchas = new HashMap<String, String>();
	private final Random mRandom = new Random();
	private long mNextUid = 1;
	private long mNextNumber = 10000001;

	public synchronized Account create(String pwdHash) {
		Account account = new Account();
		account.uid = mNextUid++;
		account.number = mNextNumber++;
		account.pwdHash = pwdHash;
		mByName.put(String.valueOf(account.number), account);
		return account;
	}

	public synchronized Account find(String name) {
		return name == null ? null : mByName.get(name);
	}

	/** Lets the account log in with the phone too. */
	public synchronized void bindPhone(Account account, String phone) {
		account.phone = phone;
		mByName.put(phone, account);
	}

	public synchronized String issueToken(Account account) {
		String token = UUID.randomUUID().toString().replace("-", "");
		mByToken.put(token, account);
		return token;
	}

	public synchronized Account byToken(String token) {
		return token == null ? null : mByToken.get(token);
	}

	public synchronized void forgetToken(String token) {
		mByToken.remove(token);
	}

	/** A new four-digit answer under the key; the old one is gone. */
	public synchronized String newCaptcha(String key) {
		String answer = String.valueOf(1000 + mRandom.nextInt(9000));
		mCaptchas.put(key, answer);
		return answer;
	}

	public synchronized boolean hasCaptcha(String key) {
		return mCaptchas.containsKey(key);
	}

	/** True when the answer matches; an answer is good for one try. */
	public synchronized boolean checkCaptcha(String key, String answer) {
		String expected = mCaptchas.remove(key);
		return expected != null && expected.equals(answer);
	}
}
