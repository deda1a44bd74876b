package com.welvavan.sdk.framework.base.db;

import com.j256.ormlite.table.DatabaseTableConfig;
import com.j256.ormlite.table.TableUtils;

import java.sql.SQLException;

public class DbHelper {

	public static <T> void createDbTableWithConfig(DatabaseTableConfig<T> config, DbContext context)
			throws SQLException {
		// An existing table is left as it is, columns included.
		TableUtils.createTableIfNotExists(context.getConnectionSource(), config);
	}
}
