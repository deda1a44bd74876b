/*
 * Registers the usage database with AppConfig under the name the caller passes, at schema version
 * 1. The helper it supplies creates the UsageDbInfo table when the database is first created. The
 * upgrade and open callbacks are empty, so raising DB_VERSION adds no migration on its own.
 */
package com.welvavan.sdk.login.usage;

import android.database.sqlite.SQLiteDatabase;

import com.welvavan.sdk.framework.AppConfig;
import com.welvavan.sdk.framework.BaseDbManager;
import com.welvavan.sdk.framework.base.log.HLog;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;

import java.sql.SQLException;

public class DbManager {
	private static final String TAG = "DbManager";

	private static final int DB_VERSION = 1;

	public static void init(String dbName) {
		AppConfig.getInstance().initDbManager(dbName, new BaseDbManager.DataConnectionHelper() {

			@Override
			public void onDbCreate(SQLiteDatabase database, ConnectionSource connectionSource) throws SQLException {
				HLog.info(TAG, "DbManager create table " + UsageDbInfo.class.getName());
				// Any failure while creating the table is logged and swallowed, so init does not
				// throw for it.
				try{
					TableUtils.createTableIfNotExists(connectionSource, UsageDbInfo.class);
				}catch(Exception e){
					HLog.error(TAG, "DbManager create table "+UsageDbInfo.class.getName()+" error = "+e.getMessage());
				}
			}

			@Override
			public void onDbUpgrade(SQLiteDatabase database, ConnectionSource connectionSource, int oldVersion,int newVersion)
					throws SQLException {

			}

			@Override
			public void onOpen(SQLiteDatabase db) {

			}
		}, DB_VERSION);

	}
}
