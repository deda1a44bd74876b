/*
 * Data access for UsageDbInfo rows in the hlx_sdk_usage_info table, using ORMLite DAOs on the
 * DbContext taken from BaseDbManager. Writes, deletes and queryInfos wrap their work in a
 * DbCommand passed to sendCommand. The success and failure callbacks of those commands do nothing.
 * The sync methods run on the caller's thread and either return directly or throw. Several paths
 * first ensure the table exists through DbHelper, then build a DAO from getTableConfig. A single
 * lazily created instance is shared through a synchronized getInstance.
 */
package com.welvavan.sdk.login.usage;

import com.welvavan.sdk.framework.BaseDbManager;
import com.welvavan.sdk.framework.base.db.AbstractBaseDb;
import com.welvavan.sdk.framework.base.db.DbCommand;
import com.welvavan.sdk.framework.base.db.DbContext;
import com.welvavan.sdk.framework.base.db.DbError;
import com.welvavan.sdk.framework.base.db.DbHelper;
import com.welvavan.sdk.framework.base.log.HLog;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.UpdateBuilder;
import com.j256.ormlite.stmt.Where;
import com.j256.ormlite.table.DatabaseTableConfig;

import java.sql.SQLException;
import java.util.List;

/**
 * some cmd for db
 */
public class UsageDb extends AbstractBaseDb {

    /**
     * This field is assigned only inside getInstance, on its first call.
     */
    private static UsageDb db;
    private static final String TAG = "VersionDb";

    /**
     * load db singleton
     * 
     * @return db singleton object
     */
    public synchronized static UsageDb getInstance() {
        // getInstance synchronizes on the class, so concurrent first calls create just one
        // instance, and its DbContext is taken at that moment.
        if (db == null) {
        		db = new UsageDb();
        		db.setDbContext(BaseDbManager.getDataContext());
        }
        return db;
    }

    /**
     * This override only delegates to the base class.
     */
    @Override
    public void setDbContext(DbContext ctx) {
        super.setDbContext(ctx);
    }

    public void saveInfo(final UsageDbInfo info, final Object context) {
        DbCommand command = new DbCommand() {

            @Override
            public void execute() throws Exception {
                final DatabaseTableConfig<UsageDbInfo> config = getTableConfig();
                final Dao<UsageDbInfo, Integer> dao = UsageDb.this.getDaoNoCacheWithConfig(config);

                // save or update
                dao.createOrUpdate(info);
                HLog.verbose(TAG, "saveDownloadRingInfo  info = " + info.rid);
            }

            public void onSucceed(Object result) {

            }

            @Override
            public void onFail(DbError error) {

            }
        };

        sendCommand(command);
    }

    public void queryInfos(final Object context) {
        DbCommand command = new DbCommand() {

            @Override
            public void execute() throws Exception {
                final DatabaseTableConfig<UsageDbInfo> config = getTableConfig();
                final Dao<UsageDbInfo, Integer> dao = UsageDb.this.getDaoNoCacheWithConfig(config);

                // query data
                final List<UsageDbInfo> data = dao.queryForAll();
                // The full list is stored on the command's result field instead of being returned.
                result.resultObject = data;
            }

            @SuppressWarnings("unchecked")
            @Override
            public void onSucceed(Object result) {
            		@SuppressWarnings("unused")
                List<UsageDbInfo> data = (List<UsageDbInfo>) result;
            }

            @Override
            public void onFail(DbError error) {

            }
        };

        sendCommand(command);
    }

    /**
     * Runs on the caller's thread and returns every row with no ordering. Any database error is
     * thrown to the caller.
     */
    public List<UsageDbInfo> syncQueryInfos(Object context) throws Exception {
        final DatabaseTableConfig<UsageDbInfo> config = getTableConfig();
        HLog.verbose(TAG, "syncQueryDownloadInfos create table with name = " + config.getTableName());
        // create table
        DbHelper.createDbTableWithConfig(config,dbContext);

        final Dao<UsageDbInfo, Integer> dao = UsageDb.this.getDaoNoCacheWithConfig(config);

        // query data
        return dao.queryForAll();
    }

    public List<UsageDbInfo> syncQueryInfosLimit(int num, Object context) throws Exception {
        final DatabaseTableConfig<UsageDbInfo> config = getTableConfig();
        HLog.verbose(TAG, "syncQueryDownloadInfos create table with name = " + config.getTableName());
        // create table
        DbHelper.createDbTableWithConfig(config,dbContext);

        final Dao<UsageDbInfo, Integer> dao = UsageDb.this.getDaoNoCacheWithConfig(config);

        // query newest records first
        return dao.queryBuilder().orderBy(UsageDbInfo.ENDTIME, false).limit((long) num).query();
    }

    public void deleteInfo(final int id, final Object context) {
        DbCommand command = new DbCommand() {

            @Override
            public void execute() throws Exception {
                final DatabaseTableConfig<UsageDbInfo> config = getTableConfig();

                HLog.verbose(TAG, "deleteDownloadInfo create table with name = " + config.getTableName() + ",id = "
                        + id);
                // create table
                DbHelper.createDbTableWithConfig(config,dbContext);

                final Dao<UsageDbInfo, Integer> dao = UsageDb.this.getDaoNoCacheWithConfig(config);
                // If no row has this rid, nothing is deleted.
                dao.deleteById(id);
            }

            public void onSucceed(Object result) {

            }

            @Override
            public void onFail(DbError error) {

            }
        };

        sendCommand(command);
    }
    
    public void deleteInfo(final List<Integer> ids, final Object context) {
    	
    	// An empty list returns before any command is built or sent.
    	if (ids.isEmpty()) 
    		return;
    	
        DbCommand command = new DbCommand() {

            @Override
            public void execute() throws Exception {
                final DatabaseTableConfig<UsageDbInfo> config = getTableConfig();

                HLog.verbose(TAG, "deleteDownloadInfo create table with name = " + config.getTableName());
                // create table
                DbHelper.createDbTableWithConfig(config,dbContext);

                final Dao<UsageDbInfo, Integer> dao = UsageDb.this.getDaoNoCacheWithConfig(config);

                final DeleteBuilder<UsageDbInfo, Integer> builder = dao.deleteBuilder();
                Where where = builder.where();
                for (int i = 0; i < ids.size(); i++) {
                    where.eq(UsageDbInfo.RID, ids.get(i));
                }
                where.or(ids.size());

                HLog.verbose(TAG, "DeleteBuilder = " + builder.toString());
                builder.delete();
            }

            public void onSucceed(Object result) {

            }

            @Override
            public void onFail(DbError error) {

            }
        };

        sendCommand(command);
    }
    
    public void syncUpdateRecord(UsageDbInfo dInfo) throws SQLException{
        // Runs synchronously on a DAO obtained by class from the base class, matching the row by
        // its id field.
        Dao<UsageDbInfo,String> dao = getDao(UsageDbInfo.class);
        dao.update(dInfo);
    }
    // delete usage record
    public void syncDelRecord(String id)throws SQLException{
        Dao<UsageDbInfo,String> dao = getDao(UsageDbInfo.class);
        dao.deleteById(id);
    }

    /**
     * Builds a new config on every call, setting only the table name and the data class.
     */
    public static DatabaseTableConfig<UsageDbInfo> getTableConfig() {
        DatabaseTableConfig<UsageDbInfo> config = new DatabaseTableConfig<UsageDbInfo>();

        config.setTableName(UsageDbInfo.TABLE);

        config.setDataClass(UsageDbInfo.class);

        return config;

    }

	public void updateEndtime(final int id, final long endtime,	final Object context) {
		DbCommand command = new DbCommand() {

            @Override
            public void execute() throws Exception {
                final DatabaseTableConfig<UsageDbInfo> config = getTableConfig();

                HLog.verbose(TAG, "updateDownloadFilePath create table with name = " + config.getTableName() + " ,id = " + id);
                // create table
                DbHelper.createDbTableWithConfig(config,dbContext);

                final Dao<UsageDbInfo, Integer> dao = UsageDb.this.getDaoNoCacheWithConfig(config);
                UpdateBuilder<UsageDbInfo, Integer> updateBuilder = dao.updateBuilder();

                // Equivalent to UPDATE ... SET endtime = ? WHERE rid = id. If no row matches,
                // nothing changes.
                updateBuilder
                        .updateColumnValue(UsageDbInfo.ENDTIME, endtime)
                        .where().eq(UsageDbInfo.RID, id);

                updateBuilder.update();
            }

            public void onSucceed(Object result) {

            }

            @Override
            public void onFail(DbError error) {

            }
        };

        sendCommand(command);
		
	}


}
