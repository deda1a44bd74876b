/*
 * One merged online session for a uid, with start and end times in epoch seconds as LogService
 * computes them.
 */
package com.welvavan.sdk.login.usage;

public class UsageBean {

	public long uid;
	
	public long starttime;

	public long endtime;
}
