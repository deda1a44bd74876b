/*
 * Carries the state of a password-recovery flow and forwards each step to AccountMgr. The process
 * id stored by setProcid is passed on every forwarded call, so it must be set before the steps are
 * used; until then null is passed. Phone and account are only held here for callers to read back.
 */
package com.welvavan.sdk.login.utils;

import com.welvavan.sdk.login.AccountMgr;

public class FindPwdHelper {
	private static final String TAG = "FindPwdHelper";
	
	private static class Singleton {
		public static FindPwdHelper SINGLETON = new FindPwdHelper();
	}
	
	public static FindPwdHelper getInstance() {
		return Singleton.SINGLETON;
	}
	
	/**
	 * Shared by all five forwarding methods and replaced only by setProcid.
	 */
	private String proc_id = null;
	private String phone = null;
	private String account = null;
	
	public void findPwdPatcha(boolean refresh) {
		AccountMgr.getInstance().findPwdPatcha(proc_id, refresh);
	}
	
	public void findPwd(String username, String patcha) { 
		AccountMgr.getInstance().findPwd(proc_id, username, patcha);
	}
	
	public void getVcode() {
		AccountMgr.getInstance().findPwdSendPhone(proc_id);
	}
	
	public void verify(String code) {
		AccountMgr.getInstance().findPwdVerifyPhone(proc_id, code);
	}
	
	public void reset(String newpwd) {
		AccountMgr.getInstance().findPwdReset(proc_id, newpwd);
	}

	public void setProcid(String id) {
		this.proc_id = id;
	}
	
	public String getPhone() {
		return this.phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}
	
	public String getAccount() {
		return this.account;
	}
	
	public void setAccount(String account) {
		this.account = account;
	}
}
