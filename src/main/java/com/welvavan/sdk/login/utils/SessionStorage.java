/*
 * Keeps the SDK's login-related state in the SdkPref key-value store. Saved credentials live as
 * one JSON string under a single key. Each method that changes them reads the string, parses it
 * into AccountInfo, edits the list and writes back a fresh AccountInfo, so the whole list is
 * rewritten on every change. Per-account login info and tokens use separate keys, each built by
 * appending a fixed suffix to the account string. Marquee data is also one JSON value, merged with
 * network updates by id, and the remaining methods store single flags and ids.
 */
package com.welvavan.sdk.login.utils;

import static com.welvavan.sdk.framework.base.utils.UtilsFunction.empty;

import android.content.Context;

import com.welvavan.sdk.AccountStorage.AccountItem;
import com.welvavan.sdk.SdkPref;
import com.welvavan.sdk.floatview.MarqueeBean;
import com.welvavan.sdk.floatview.MarqueeList;
import com.welvavan.sdk.framework.AppConfig;
import com.welvavan.sdk.framework.base.json.Json;
import com.welvavan.sdk.framework.base.log.HLog;
import com.welvavan.sdk.login.AccountInfo;
import com.welvavan.sdk.login.AccountInfo.Account;
import com.welvavan.sdk.login.LoginUserInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;

/**
 * 内部会话存储类
 */
public class SessionStorage {
	private static String TAG = "SessionStorage";
	private static final int RECORD_LIMIT = 100;

	/**
	 * Created eagerly, so the constructor runs when the class initializes and reads the context
	 * from AppConfig at that moment.
	 */
	private static SessionStorage instance = new SessionStorage();

	public static SessionStorage shareInstance() {
		return instance;
	}

	private Context context;

	private SessionStorage() {
		context = AppConfig.getInstance().getAppContext();
	}

	private static final String LATEST_ACCOUNT = "latest_account";
	/**
	 * The spelling is part of the stored key, so changing it would leave existing saved accounts
	 * unreachable.
	 */
	private static final String SAVED_ACCOUNTS = "saved_acounts";

	/**
	 * Suffixes that getKey appends to an account string; for example "user1" plus "-token" gives
	 * the key "user1-token".
	 */
	private static final String QQ_OPENID = "-open-id";
	private static final String QQ_TOKEN = "-qq-token";
	private static final String ACCOUNT_SUFFIX = "-account";
	private static final String ACCOUNT_TYPE_SUFFIX = "-account-type";
	private static final String ORITOKEN_SUFFIX = "-oritoken";
	private static final String TOKEN_SUFFIX = "-token";
	private static final String TOKEN_SUFFIX_LEN = "-token-len";
	private static final String MARQUEE = "marquee";
	/**
	 * Appended to a uid rather than an account, so uid 42 maps to "42_REALNAME_AUTHED".
	 */
	private static final String REALNAME_AUTHED = "_REALNAME_AUTHED";
	private static final String TEST_MODE = "TEST_MODE";
	private static final String READ_GLOBAL_NOTICE_ID = "READ_GLOBAL_NOTICE_ID";
	private static final String READ_AGENT_NOTICE_ID = "READ_AGENT_NOTICE_ID";
	private static final String READ_GAME_NOTICE_ID = "READ_GAME_NOTICE_ID";
	private static final String READ_GIFT_MAX_ID = "READ_GIFT_MAX_ID";
	private static final String PAY_CHANNEL_RECORD = "PAY_CHANNEL_RECORD";
	private static final String CHECK_USER_LOGIN_PROTOCOL = "CHECK_USER_LOGIN_PROTOCOL";
	/**
	 * 保存最近使用的账号
	 * 
	 * @param account
	 */
	public void setLatestAccount(String account) {
		if (empty(account)) {
			return;
		}
		SdkPref.getInstance().putString(LATEST_ACCOUNT, account);
	}

	/**
	 * 获取最近使用的账号
	 * 
	 * @return
	 */
	public String getLatestAccount() {
		return SdkPref.getInstance().getString(LATEST_ACCOUNT);
	}

	/**
	 * Per-uid flag; isRealNameAuthed returns false for any uid that was never set.
	 */
	public void setRealNameAuthed(long uid, boolean ret) {
		SdkPref.getInstance().putBoolean(String.valueOf(uid) + REALNAME_AUTHED, ret);
	}

	public boolean isRealNameAuthed(long uid) {
		return SdkPref.getInstance().getBoolean(String.valueOf(uid) + REALNAME_AUTHED, false);
	}

	/**
	 * Stores a credential and moves it to the front of the saved list. With no stored string, or a
	 * list that fails to parse or is empty, it writes a one-element list. Otherwise it drops
	 * entries missing any field and any entry with the same account, then prepends the new one.
	 * Example: stored [B, A, C], saving A gives [A', B, C].
	 */
	public void saveAccount(String account, String pwd, String game) {
		if (empty(account) || empty(pwd)) {
			return;
		}

		String accounts = SdkPref.getInstance().getString(SAVED_ACCOUNTS);
		if (empty(accounts)) {
			AccountInfo accountInfo = new AccountInfo();
			accountInfo.accounts.add(new Account(account, pwd, game));
			SdkPref.getInstance().putString(SAVED_ACCOUNTS, Json.toJson(accountInfo));
			return;
		}

		AccountInfo accountInfo = null;
		try {
			accountInfo = Json.parseJsonObject(accounts, AccountInfo.class);
		} catch (Exception e) {
			HLog.error(TAG, "[saveAccount]restore accounts error");
		}

		if (accountInfo == null || empty(accountInfo.accounts)) {
			accountInfo = new AccountInfo();
			accountInfo.accounts.add(new Account(account, pwd, game));
			SdkPref.getInstance().putString(SAVED_ACCOUNTS, Json.toJson(accountInfo));
			return;
		}

		for (Iterator<Account> iter = accountInfo.accounts.iterator(); iter.hasNext();) {
			Account item = iter.next();
			// Entries with an empty account, pwd or game are discarded here, so they disappear
			// from storage on the next save.
			if (item == null || empty(item.account) || empty(item.pwd) || empty(item.game)) {
				iter.remove();
				continue;
			}

			if (item.account.equals(account)) {
				iter.remove();
			}
		}

		AccountInfo newInfo = new AccountInfo();
		newInfo.accounts.add(new Account(account, pwd, game));

		if (!empty(accountInfo.accounts)) {
			newInfo.accounts.addAll(accountInfo.accounts);
		}

		SdkPref.getInstance().putString(SAVED_ACCOUNTS, Json.toJson(newInfo));
	}

	/**
	 * Returns a new list, which is empty when nothing is stored or parsing fails. Incomplete
	 * entries are skipped but stay in storage. Order follows the stored list, so the most recently
	 * saved account comes first.
	 */
	public List<AccountItem> loadAccount() {
		List<AccountItem> accountlist = new ArrayList<AccountItem>();

		String accounts = SdkPref.getInstance().getString(SAVED_ACCOUNTS);
		if (empty(accounts)) {
			return accountlist;
		}

		AccountInfo accountInfo = null;
		try {
			accountInfo = Json.parseJsonObject(accounts, AccountInfo.class);
		} catch (Exception e) {
			HLog.error(TAG, "[loadAccount]restore accounts error");
		}

		if (accountInfo == null || empty(accountInfo.accounts)) {
			return accountlist;
		}

		for (int i = 0; i < accountInfo.accounts.size(); i++) {
			Account item = accountInfo.accounts.get(i);
			if (item == null || empty(item.account) || empty(item.pwd) || empty(item.game)) {
				continue;
			}
			accountlist.add(new AccountItem(item.account, item.pwd, item.game));
		}

		return accountlist;
	}

	/**
	 * 替换缓存中指定 oldAccount 
	 * @param newAccount
	 * @param oldAccount
	 */
	public void replaceAccount(String newAccount, String oldAccount) {
		// Renaming to the same name, or from null, is a no-op and leaves storage untouched.
		if (null == oldAccount || oldAccount.equals(newAccount)) {
			return;
		}

		String accounts = SdkPref.getInstance().getString(SAVED_ACCOUNTS);
		if (empty(accounts)) {
			return;
		}

		AccountInfo accountInfo = null;
		try {
			accountInfo = Json.parseJsonObject(accounts, AccountInfo.class);
		} catch (Exception e) {
			HLog.error(TAG, "[saveAccount]restore accounts error");
		}

		if (accountInfo == null || empty(accountInfo.accounts)) {
			return;
		}

		// 先保存新 account
		Account newItem = null;
		// Copies pwd and game from the entry for oldAccount into a new entry under newAccount; if
		// oldAccount appears more than once, the last match supplies them.
		for (int i = 0; i < accountInfo.accounts.size(); i++) {
			Account item = accountInfo.accounts.get(i);
			if (oldAccount.equals(item.account)) {
				newItem = new Account(newAccount, item.pwd, item.game);
			}
		}

		AccountInfo newInfo = new AccountInfo();
		if (newItem != null) {
			newInfo.accounts.add(newItem);
		}

		// 保存其他 account
		if (!empty(accountInfo.accounts)) {
			for (int i = 0; i < accountInfo.accounts.size(); i++) {
				Account item = accountInfo.accounts.get(i);
				// 已经保存过的账号去掉重复记录,被替换的 oldAccount 也去掉
				if (newItem != null && (newAccount.equals(item.account) || oldAccount.equals(item.account))) {
					continue;
				} else {
					newInfo.accounts.add(item);
				}
			}
		}

		SdkPref.getInstance().putString(SAVED_ACCOUNTS, Json.toJson(newInfo));
	}
	
	/**
	 * Sets pwd on every entry whose account matches and keeps list order; with no match the list
	 * is rewritten as it was.
	 */
	public void replacePwd(String account, String pwd) {
		if (empty(account) || empty(pwd)) {
			return;
		}

		String accounts = SdkPref.getInstance().getString(SAVED_ACCOUNTS);
		if (empty(accounts)) {
			return;
		}

		AccountInfo accountInfo = null;
		try {
			accountInfo = Json.parseJsonObject(accounts, AccountInfo.class);
		} catch (Exception e) {
			HLog.error(TAG, "[replacePwd]restore accounts error");
		}

		if (accountInfo == null || empty(accountInfo.accounts)) {
			return;
		}

		for (int i = 0; i < accountInfo.accounts.size(); i++) {
			Account item = accountInfo.accounts.get(i);
			if (account.equals(item.account)) {
				item.pwd = pwd;
			}
		}

		AccountInfo newInfo = new AccountInfo();

		if (!empty(accountInfo.accounts)) {
			newInfo.accounts.addAll(accountInfo.accounts);
		}

		SdkPref.getInstance().putString(SAVED_ACCOUNTS, Json.toJson(newInfo));
	}
	
	/**
	 * The break means only the first matching entry is removed; later duplicates stay.
	 */
	public void removeAccount(String account) {
		if (account == null) {
			return;
		}

		String accounts = SdkPref.getInstance().getString(SAVED_ACCOUNTS);
		if (empty(accounts)) {
			return;
		}

		AccountInfo accountInfo = null;
		try {
			accountInfo = Json.parseJsonObject(accounts, AccountInfo.class);
		} catch (Exception e) {
			HLog.error(TAG, "[removeeAccount]restore accounts error");
		}

		if (accountInfo == null || empty(accountInfo.accounts)) {
			return;
		}

		for (Iterator<Account> iter = accountInfo.accounts.iterator(); iter.hasNext();) {
			Account item = iter.next();
			if (account.equals(item.account)) {
				iter.remove();
				break;
			}
		}

		AccountInfo newInfo = new AccountInfo();

		if (!empty(accountInfo.accounts)) {
			newInfo.accounts.addAll(accountInfo.accounts);
		}

		SdkPref.getInstance().putString(SAVED_ACCOUNTS, Json.toJson(newInfo));
	}

	/**
	 * 保存给定帐号的登陆信息
	 * 
	 * @param email
	 * @param loginUserInfo
	 */
	public void saveAccount(String email, LoginUserInfo loginUserInfo) {
		HLog.info(TAG, "[saveAccount] email : " + email + "; loginUserInfo : " + loginUserInfo);
		if (empty(email) || loginUserInfo == null) {
			return;
		}
		SdkPref.getInstance().putString(getKey(email, ACCOUNT_SUFFIX), Json.toJson(loginUserInfo));
	}

	/**
	 * 获取给定帐号的登陆信息
	 * 
	 * @param email
	 * @return
	 */
	public LoginUserInfo restoreAccount(String email) {
		if (empty(email)) {
			HLog.info(TAG, "[restoreAccount] empty email : " + email);
			return null;
		}

		String session = SdkPref.getInstance().getString(getKey(email, ACCOUNT_SUFFIX));
		if (empty(session)) {
			HLog.info(TAG, "[restoreAccount] " + email + " got empty session : " + session);
			return null;
		}

		LoginUserInfo loginUserInfo = null;
		try {
			loginUserInfo = Json.parseJsonObject(session, LoginUserInfo.class);
		} catch (Exception e) {
			HLog.error(TAG, "restore session error, email %s", email);
		}
		return loginUserInfo;
	}

	/**
	 * 清除某个帐号
	 * 
	 * @param email
	 */
	public void clearAccount(String email) {
		if (empty(email)) {
			return;
		}
		SdkPref.getInstance().remove(getKey(email, ACCOUNT_SUFFIX));
	}

	/**
	 * Every getter in this group returns "" for an empty email. Otherwise it returns what SdkPref
	 * gives for the key, including its result for a missing key.
	 */
	public String getOpenid(String email) {
		if (empty(email)) return "";
		
		return SdkPref.getInstance().getString(getKey(email, QQ_OPENID));
	}

	/**
	 * Empty values are ignored, so an empty string cannot overwrite a stored one; clearToken is
	 * the only removal here, and it covers just the "-token" key.
	 */
	public void putOpenid(String email, String openid) {
		if (empty(email) || empty(openid)) {
			return;
		}
		
		SdkPref.getInstance().putString(getKey(email, QQ_OPENID), openid);
	}
	
	public String getQqToken(String email) {
		if (empty(email)) return "";
		
		return SdkPref.getInstance().getString(getKey(email, QQ_TOKEN));
	}
	
	public void putQqToken(String email, String qqToken) {
		if (empty(email) || empty(qqToken)) {
			return;
		}
		
		SdkPref.getInstance().putString(getKey(email, QQ_TOKEN), qqToken);
	}
	
	public String getOriToken(String email) {
		if (empty(email)) return "";
		
		return SdkPref.getInstance().getString(getKey(email, ORITOKEN_SUFFIX));
	}
	
	public void putOriToken(String email, String oriToken) {
		if (empty(email) || empty(oriToken)) {
			return;
		}
		
		SdkPref.getInstance().putString(getKey(email, ORITOKEN_SUFFIX), oriToken);
	}
	
	public String getToken(String email) {
		if (empty(email)) return "";
		
		return SdkPref.getInstance().getString(getKey(email, TOKEN_SUFFIX));
	}
	
	public void putToken(String email, String token) {
		if (empty(email) || empty(token)) {
			return;
		}
		
		SdkPref.getInstance().putString(getKey(email, TOKEN_SUFFIX), token);
	}
	
	/**
	 * 清除某个帐号对应的 token
	 * @param email
	 */
	public void clearToken(String email) {
		if (empty(email)) {
			return;
		}
		SdkPref.getInstance().remove(getKey(email, TOKEN_SUFFIX));
	}
	
	/**
	 * Plain concatenation with no separator, so the account string alone determines which keys it
	 * shares.
	 */
	private static String getKey(String key, String suffix) {
		return key + suffix;
	}
	
	/**
	 * 获取跑马灯信息
	 */
	public MarqueeList loadMarquee() {
		String marquees = SdkPref.getInstance().getString(MARQUEE);
		if (empty(marquees)) {
			return null;
		}
		
		MarqueeList info = null;
		try {
			info = Json.parseJsonObject(marquees, MarqueeList.class);
		} catch (Exception e) {
			HLog.error(TAG, "[loadMarquee]error, marquees %s", marquees);
		}
		
		if (info == null || empty(info.list)) {
			return null;
		}
		
		return info;
	}
	
	/**
	 * 从网络更新跑马灯上现在信息
	 * @param info
	 */
	public void updateMarqueeFromNet(MarqueeList info) {
		HLog.info(TAG, "[saveMarquee] info : " + info);
		if (info == null || empty(info.list)) {
			return;
		}
		
		String marquees = SdkPref.getInstance().getString(MARQUEE);
		// With no usable local copy, the network list is stored exactly as received.
		if (empty(marquees)) {
			SdkPref.getInstance().putString(MARQUEE, Json.toJson(info));
			return;
		}
		
		MarqueeList info_local = null;
		try {
			info_local = Json.parseJsonObject(marquees, MarqueeList.class);
		} catch (Exception e) {
			HLog.error(TAG, "[saveMarquee]parse info_local %s", info_local);
		}
		if (info_local == null || empty(info_local.list)) {
			SdkPref.getInstance().putString(MARQUEE, Json.toJson(info));
			return;
		}
		
		// Maps keyed by id collapse duplicates within one list to the last bean with that id.
		Map<Integer, MarqueeBean> map = new HashMap<Integer, MarqueeBean>();
		for (MarqueeBean bean : info.list) {
			map.put(bean.id, bean);
		}
		Map<Integer, MarqueeBean> map_local = new HashMap<Integer, MarqueeBean>();
		for (MarqueeBean bean : info_local.list) {
			map_local.put(bean.id, bean);
		}
		
		// 删除 id 不存在的内容
		for (Iterator<Entry<Integer, MarqueeBean>> iter_local = map_local.entrySet().iterator(); iter_local.hasNext();) {
			Entry<Integer, MarqueeBean> entry_local = iter_local.next();
			if (entry_local.getValue() == null) {
				iter_local.remove();
				continue;
			}
			if (map.containsKey(entry_local.getKey()) == false) {
				iter_local.remove();
			}
		}
		
		// 添加本地没有的内容
		for (Iterator<Entry<Integer, MarqueeBean>> iter = map.entrySet().iterator(); iter.hasNext();) {
			Entry<Integer, MarqueeBean> entry = iter.next();
			if (entry.getValue() == null) {
				continue;
			}
			if (!map_local.containsKey(entry.getKey())) {
				map_local.put(entry.getKey(), entry.getValue());
			}
		}
		
		// 刷新本地
		MarqueeList newInfo = new MarqueeList();
		// The order of the result follows HashMap iteration, not the order of either input list.
		for (Iterator<Entry<Integer, MarqueeBean>> iter_local = map_local.entrySet().iterator(); iter_local.hasNext();) {
			newInfo.list.add(iter_local.next().getValue());
		}
		newInfo.interval = info.interval;
		SdkPref.getInstance().putString(MARQUEE, Json.toJson(newInfo));
	}
	
	/**
	 * 从本地更新跑马灯上现在信息
	 * 
	 * @param info
	 */
	public void updateMarqueeFromLocal(MarqueeList info) {
		// Overwrites the stored marquee with no merge and no empty check.
		SdkPref.getInstance().putString(MARQUEE, Json.toJson(info));
	}
	
	/**
	 * 清理跑马灯信息
	 */
	public void clearMarquee() {
		SdkPref.getInstance().remove(MARQUEE);
	}
	
	/**
	 * 获取测试模式
	 */
	public boolean isTestMode() {
		return SdkPref.getInstance().getBoolean(TEST_MODE, false);
	}
	
	/**
	 * 设置测试模式
	 */
	public void setTestMode(boolean mode) {
		SdkPref.getInstance().putBoolean(TEST_MODE, mode);
	}
	
	/**
	 * 设置已读的全站公告 id
	 */
	public void setReadGlobalNotice(long id) {
		SdkPref.getInstance().putLong(READ_GLOBAL_NOTICE_ID, id);
	}
	
	/**
	 * 获取已读的全站公告 id,负值按 0 返回
	 */
	public long getReadGlobalNotice() {
		// Negative stored values are clamped to 0; the result for a missing key depends on
		// SdkPref.getLong.
		long id = SdkPref.getInstance().getLong(READ_GLOBAL_NOTICE_ID);
		return id < 0 ? 0 : id;
	}
	
	/**
	 * 设置已读的平台公告 id
	 */
	public void setReadAgentNotice(long id) {
		SdkPref.getInstance().putLong(READ_AGENT_NOTICE_ID, id);
	}
	
	/**
	 * 获取已读的平台公告 id,负值按 0 返回
	 */
	public long getReadAgentNotice() {
		long id = SdkPref.getInstance().getLong(READ_AGENT_NOTICE_ID);
		return id < 0 ? 0 : id;
	}
	
	/**
	 * 设置已读的本游戏公告 id
	 */
	public void setReadGameNotice(long id) {
		SdkPref.getInstance().putLong(READ_GAME_NOTICE_ID, id);
	}
	
	/**
	 * 获取已读的本游戏公告 id,负值按 0 返回
	 */
	public long getReadGameNotice() {
		long id = SdkPref.getInstance().getLong(READ_GAME_NOTICE_ID);
		return id < 0 ? 0 : id;
	}
	
	/**
	 * 设置礼包最大 id
	 */
	public void setReadGiftMaxId(long maxId) {
		SdkPref.getInstance().putLong(READ_GIFT_MAX_ID, maxId);
	}
	
	/**
	 * 获取礼包最大 id
	 */
	public long getReadGiftMaxId() {
		// Uses an explicit default of 0, and unlike the notice getters it does not clamp negative
		// values.
		return SdkPref.getInstance().getLong(READ_GIFT_MAX_ID, 0);
	}
	
    public void setPayChannelRecord(String jsonstr){
    	// The JSON string is stored as given and is not parsed or checked here.
    	SdkPref.getInstance().putString(PAY_CHANNEL_RECORD, jsonstr);
    }
    
    public String getPayChannelRecord(){
    	return SdkPref.getInstance().getString(PAY_CHANNEL_RECORD);
    }
    
    public boolean getUserLoginProtocolCheck(){
    	// Reads false until setUserLoginProtocolCheck has stored a value.
    	return SdkPref.getInstance().getBoolean(CHECK_USER_LOGIN_PROTOCOL, false);
    }
    public void setUserLoginProtocolCheck(boolean b){
    	SdkPref.getInstance().putBoolean(CHECK_USER_LOGIN_PROTOCOL, b);
    }
}
