/*
 * Collects registration form input through setters and checks it before it is sent on.
 * validExcludeIcon runs its checks in a fixed order and stops at the first failure, publishing
 * event 1030 with an Invalid reason. bindAccount and getAccountVcode check a phone number locally,
 * then either forward it to AccountMgr or publish a failure event on the UI thread. isAccountValid
 * applies a similar numeric test but returns a boolean without sending any event.
 */
package com.welvavan.sdk.login.utils;

import com.welvavan.sdk.Code;
import com.welvavan.sdk.SdkEvent;
import com.welvavan.sdk.framework.base.notification.EventNotifyCenter;
import com.welvavan.sdk.framework.base.utils.UtilsFunction;
import com.welvavan.sdk.framework.base.utils.UtilsString;
import com.welvavan.sdk.login.AccountMgr;
import com.welvavan.sdk.login.BindCode;

public class RegHelper {
	private static final String TAG = "RegHelper";
	
	private static class Singleton {
		public static RegHelper SINGLETON = new RegHelper();
	}
	
	public static RegHelper getInstance() {
		return Singleton.SINGLETON;
	}
	
	public enum Invalid {
		NO_QQ_VALID, NO_ACCOUNT, ACCOUNT_INVALID, NO_PWD, PWD_NOT_CONFIRMED, PWD_INVALID, PWD_SIMPLE, NO_NICK, NO_ICON
	};
	
	private String openid;
	private String token;
	private String account;
	private String pwd;
	private String confirmPwd;
	private boolean male;
	private String icon;
	private long birthday;
	private String nick;
	
	public void setOpenid(String openid) {
		this.openid = openid;
	}
	public void setToken(String token) {
		this.token = token;
	}
	public void setAccount(String account) {
		this.account = account;
	}
	public void setPwd(String pwd) {
		this.pwd = pwd;
	}
	public void setConfirmPwd(String confirmPwd) {
		this.confirmPwd = confirmPwd;
	}
	public void setSex(boolean isMale) {
		this.male = isMale;
	}
	public void setIcon(String icon) {
		this.icon = icon;
	}
	public void setBirthday(long birthday) {
		this.birthday = birthday;
	}
	public void setNick(String nick) {
		this.nick = nick;
	}
	
	/**
	 * The checks rely on their order; for example, the length test dereferences pwd and confirmPwd
	 * only after the emptiness test has passed.
	 */
	public boolean validExcludeIcon() {
		if (UtilsFunction.empty(openid) || UtilsFunction.empty(token)) {
			EventNotifyCenter.notifyEvent(SdkEvent.class, 1030, Invalid.NO_QQ_VALID);
			return false;
		}
		
		if (UtilsFunction.empty(account)) {
			EventNotifyCenter.notifyEvent(SdkEvent.class, 1030, Invalid.NO_ACCOUNT);
			return false;
		}
		
		// The account must pass both validEmail and validQQEmail, and failing either one reports
		// the same ACCOUNT_INVALID reason.
		if (!UtilsString.validEmail(account)) {
			EventNotifyCenter.notifyEvent(SdkEvent.class, 1030, Invalid.ACCOUNT_INVALID);
			return false;
		}

		if (!UtilsString.validQQEmail(account)) {
			EventNotifyCenter.notifyEvent(SdkEvent.class, 1030, Invalid.ACCOUNT_INVALID);
			return false;
		}
		
		if (UtilsFunction.empty(pwd) || UtilsFunction.empty(confirmPwd)) {
			EventNotifyCenter.notifyEvent(SdkEvent.class, 1030, Invalid.NO_PWD);
			return false;
		}
		// Runs before the equality check, so "abc12" with any confirmation reports PWD_INVALID (5
		// < 6) rather than a mismatch.
		if (pwd.length() < 6 || confirmPwd.length() < 6) {
			EventNotifyCenter.notifyEvent(SdkEvent.class, 1030, Invalid.PWD_INVALID);
			return false;
		}
		
		// Any password that UtilsString.validNumber accepts is rejected as PWD_SIMPLE, before the
		// confirmation is compared.
		if (UtilsString.validNumber(pwd))
		{
			EventNotifyCenter.notifyEvent(SdkEvent.class, 1030, Invalid.PWD_SIMPLE);
			return false;
		}
		
		if (!pwd.equals(confirmPwd)) {
			EventNotifyCenter.notifyEvent(SdkEvent.class, 1030, Invalid.PWD_NOT_CONFIRMED);
			return false;
		}
		
		// An empty nick and one that fails isNickAvailable report the same NO_NICK reason.
		if (UtilsFunction.empty(nick) || !isNickAvailable(nick)) {
			EventNotifyCenter.notifyEvent(SdkEvent.class, 1030, Invalid.NO_NICK);
			return false;
		}
		return true;
	}
	
	public void bindAccount(String phone, String code) {
		if (UtilsString.validNumber(phone))
		{
			long number = 0;
			try {
				number = Long.valueOf(phone);
				// Both bounds are exclusive: 13800000000 is forwarded, while 10000000000 and
				// 20000000000 are refused. Strings too long for a long make Long.valueOf throw,
				// and the catch below sends the same 1029 failure.
				if (number > 10000000000l && number < 20000000000l)
				{
					AccountMgr.getInstance().bindPhone(phone, code);
				}
				else
				{
					EventNotifyCenter.notifyEventUiThread(SdkEvent.class, 1029, new BindCode(Code.ERR_DEFINE, "您输入的手机号有误"), null);
				}
			} catch (Exception e) {
				EventNotifyCenter.notifyEventUiThread(SdkEvent.class, 1029, new BindCode(Code.ERR_DEFINE, "您输入的手机号有误"), null);
			}
		}
		else
		{
			EventNotifyCenter.notifyEventUiThread(SdkEvent.class, 1029, new BindCode(Code.ERR_DEFINE, "您输入的手机号有误"), null);
		}
	}
	
	public void identify(String name, String code) {
		AccountMgr.getInstance().identify(name, code);
	}
	
	public boolean isAccountValid(String account) {
		if (UtilsString.validNumber(account))
		{
			long number = 0;
			try {
				number = Long.valueOf(account);
				// Only a lower bound is applied here, so 25000000000 returns true even though
				// bindAccount would refuse it.
				if (number > 10000000000l) //！手机号码需大于10000000000
				{
					return true;
				}
				else
				{
					return false;
				}
			} catch (Exception e) {
				return false;
			}
		}
		else
		{
			return false;
		}
	}
	
	public void getAccountVcode(String phone) {
		if (UtilsString.validNumber(phone))
		{
			long number = 0;
			try {
				number = Long.valueOf(phone);
				// Uses the same lower-bound-only test as isAccountValid, and every refusal path
				// publishes 1043 with false and the same message.
				if (number > 10000000000l)
				{
					AccountMgr.getInstance().getPhoneVcode(phone);
				}
				else
				{
					EventNotifyCenter.notifyEventUiThread(SdkEvent.class, 1043, false, "您输入的手机号有误");
				}
			} catch (Exception e) {
				EventNotifyCenter.notifyEventUiThread(SdkEvent.class, 1043, false, "您输入的手机号有误");
			}
		}
		else
		{
			EventNotifyCenter.notifyEventUiThread(SdkEvent.class, 1043, false, "您输入的手机号有误");
		}
	}
	
	/**
	 * The minimum length is measured on the trimmed nick; the maximum and the pattern on the nick as
	 * given, which is the one accepted.
	 */
	private boolean isNickAvailable(String nick) {
		if (nick.trim().length() < 2) { // 昵称长度2-8
			return false;
		}
		
		if (nick.length() > 8) { // 昵称长度2-8
			return false;
		}
		
		// String.matches needs the whole nick to match: a first character that is a digit, a Latin
		// letter or in U+4E00–U+9FA5, then at least one more character other than a line break, so
		// "_abc" fails and "小明" passes.
		String reg = "[0-9a-zA-Z\u4E00-\u9FA5].+"; // 首字符须为中文、字母或数字
		if (!nick.matches(reg)) {
			return false;
		}
		return true;
	}
}
