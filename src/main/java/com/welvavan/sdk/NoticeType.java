package com.welvavan.sdk;

/**
 * These carry no wire value, so adding a constant in between shifts every later ordinal.
 */
public enum NoticeType {
	NOTICE_GLOBAL, NOTICE_AGENT, NOTICE_GAME
}
