package com.welvavan.sdk.framework.base.db;

import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.support.ConnectionSource;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * An open database and the one thread that runs its commands.
 */
public class DbContext {
	private OrmLiteSqliteOpenHelper mHelper;
	/**
	 * A single thread, so commands never overlap and run in the order sent.
	 */
	private final ExecutorService mExecutor = Executors.newSingleThreadExecutor();

	public synchronized void open(OrmLiteSqliteOpenHelper helper) {
		// Opening again closes the previous helper first.
		if (mHelper != null) {
			mHelper.close();
		}
		mHelper = helper;
	}

	public synchronized ConnectionSource getConnectionSource() {
		if (mHelper == null) {
			throw new IllegalStateException("database has not been opened");
		}
		return mHelper.getConnectionSource();
	}

	ExecutorService getExecutor() {
		return mExecutor;
	}
}
