package com.welvavan.sdk.framework.base.db;

/**
 * Work for the database thread: execute runs there and may put its answer in result; onSucceed
 * then gets that answer, or onFail the error, on the main looper.
 */
public abstract class DbCommand {

	public static class Result {
		public Object resultObject;
	}

	/**
	 * Each command has one Result, so sending the same command twice shares it.
	 */
	protected final Result result = new Result();

	public abstract void execute() throws Exception;

	public abstract void onSucceed(Object result);

	public abstract void onFail(DbError error);
}
