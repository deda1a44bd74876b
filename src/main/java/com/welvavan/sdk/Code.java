package com.welvavan.sdk;

/**
 * Result codes shared with the server; Value() is the number on the wire.
 */
public enum Code {
	OK(0),
	ERR_UNKNOWN(1),
	ERR_CLIENT(2),
	ERR_SERVER(3),
	ERR_DEFINE(4),
	ERR_PATCH_NULL(5),
	ERR_PATCH_ERROR(6),
	ERR_BIND_OTHER(7),
	ERR_TOKEN_OUTDATE(8),
	ERR_STATUS_OUTDATE(9),
	ERR_PAY_FAIL(10),
	ERR_PAY_UNCONFIRM(11),
	ERR_USER_CANCLE(12),
	ERR_NEED_IDENTIFY(13),
	ERR_100(100);

	private final int value;

	Code(int value) {
		this.value = value;
	}

	/**
	 * Compare by this value, not by ordinal(): ERR_100 has ordinal 14 but value 100.
	 */
	public int Value() {
		return value;
	}
}
