package com.welvavan.sdk.framework;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.support.ConnectionSource;
import com.welvavan.sdk.framework.base.db.DbContext;
import com.welvavan.sdk.framework.base.log.HLog;

import java.sql.SQLException;

/**
 * Opens the SDK's SQLite database through ORMLite; the caller's helper creates and upgrades the
 * tables. There is one data context, which a later init points at the newly opened database.
 */
public class BaseDbManager {
	private static final String TAG = "BaseDbManager";

	public interface DataConnectionHelper {
		void onDbCreate(SQLiteDatabase database, ConnectionSource connectionSource) throws SQLException;

		void onDbUpgrade(SQLiteDatabase database, ConnectionSource connectionSource, int oldVersion, int newVersion)
				throws SQLException;

		void onOpen(SQLiteDatabase db);
	}

	/**
	 * There is one context for the whole process, and every init reopens it on the new helper.
	 */
	private static final DbContext sDataContext = new DbContext();

	public static DbContext getDataContext() {
		return sDataContext;
	}

	/**
	 * Package-private; it is reached through AppConfig.initDbManager.
	 */
	static void init(Context context, String dbName, final DataConnectionHelper helper, int version) {
		sDataContext.open(new OrmLiteSqliteOpenHelper(context, dbName, null, version) {
			@Override
			public void onCreate(SQLiteDatabase database, ConnectionSource connectionSource) {
				// An SQLException is logged and not rethrown. The open helper then records this
				// version, so the create or upgrade is not rerun for it.
				try {
					helper.onDbCreate(database, connectionSource);
				} catch (SQLException e) {
					HLog.error(TAG, "create %s", e);
				}
			}

			@Override
			public void onUpgrade(SQLiteDatabase database, ConnectionSource connectionSource, int oldVersion,
					int newVersion) {
				try {
					helper.onDbUpgrade(database, connectionSource, oldVersion, newVersion);
				} catch (SQLException e) {
					HLog.error(TAG, "upgrade %s", e);
				}
			}

			@Override
			public void onOpen(SQLiteDatabase db) {
				// ORMLite's own open handling runs before the caller's hook.
				super.onOpen(db);
				helper.onOpen(db);
			}
		});
	}
}
