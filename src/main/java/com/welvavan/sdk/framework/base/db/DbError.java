package com.welvavan.sdk.framework.base.db;

/**
 * Why a database command failed.
 */
public class DbError {
	public final Exception exception;

	public DbError(Exception exception) {
		this.exception = exception;
	}

	public String getMessage() {
		return exception.getMessage();
	}

	@Override
	public String toString() {
		// String.valueOf, so a null exception prints as null instead of throwing.
		return String.valueOf(exception);
	}
}
