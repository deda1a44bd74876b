package com.welvavan.sdk.framework.base.db;

import android.os.Handler;
import android.os.Looper;

import com.j256.ormlite.dao.BaseDaoImpl;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.dao.DaoManager;
import com.j256.ormlite.table.DatabaseTableConfig;
import com.welvavan.sdk.framework.base.log.HLog;

import java.sql.SQLException;

/**
 * A table's access: DAOs on the data context's connection, and commands run on its thread.
 */
public abstract class AbstractBaseDb {
	private static final String TAG = "AbstractBaseDb";

	/**
	 * Must be set before getDao or sendCommand, since both read it without a null check.
	 */
	protected DbContext dbContext;

	public void setDbContext(DbContext ctx) {
		dbContext = ctx;
	}

	/**
	 * A DAO that DaoManager caches for the class.
	 */
	@SuppressWarnings("unchecked")
	public <D extends Dao<T, ?>, T> D getDao(Class<T> clazz) throws SQLException {
		return (D) DaoManager.createDao(dbContext.getConnectionSource(), clazz);
	}

	/**
	 * A new DAO for the table config, kept nowhere.
	 */
	@SuppressWarnings("unchecked")
	public <D extends Dao<T, ?>, T> D getDaoNoCacheWithConfig(DatabaseTableConfig<T> config) throws SQLException {
		// The empty braces make a subclass, because BaseDaoImpl is abstract.
		return (D) new BaseDaoImpl<T, Object>(dbContext.getConnectionSource(), config) {
		};
	}

	/**
	 * Commands run one at a time, in the order sent, on the context's single thread. Their
	 * callbacks come later on the main looper.
	 */
	public void sendCommand(final DbCommand command) {
		final Handler main = new Handler(Looper.getMainLooper());
		dbContext.getExecutor().execute(new Runnable() {
			@Override
			public void run() {
				try {
					command.execute();
					main.post(new Runnable() {
						@Override
						public void run() {
							command.onSucceed(command.result.resultObject);
						}
					});
				} catch (final Exception e) {
					// Exceptions only. An Error thrown by execute reaches neither callback.
					HLog.error(TAG, "command failed %s", e);
					main.post(new Runnable() {
						@Override
						public void run() {
							command.onFail(new DbError(e));
						}
					});
				}
			}
		});
	}
}
