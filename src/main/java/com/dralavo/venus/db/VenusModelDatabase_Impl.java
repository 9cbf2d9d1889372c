/*
 * Backs a Room database whose only table is venus_model, keyed by type. createOpenHelper wires a
 * delegate that creates, drops and validates that table and relays lifecycle events to the
 * registered callbacks. The invalidation tracker watches only venus_model. clearAllTables empties
 * it off the main thread. getVenusModelDao lazily builds one DAO shared by all callers.
 */
package com.dralavo.venus.db;

import androidx.room.RoomDatabase;

import app.venus.dao.VenusDao;
import app.venus.dao.VenusModelDao_Impl;

import androidx.room.util.TableInfo;
import androidx.room.RoomOpenHelper;
import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;

import java.util.HashMap;
import java.util.HashSet;

public final class VenusModelDatabase_Impl extends VenusModelDatabase {
    /**
     * Volatile so that a DAO published inside the synchronized block is seen by the unlocked
     * fast-path read in getVenusModelDao.
     */
    public volatile VenusDao venusModelDao;

    @Override
    public androidx.sqlite.db.SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
        // Delegate(1) sets schema version 1. Of the two hashes passed below, the first is checked
        // against room_master_table and the second is the legacy hash.
        RoomOpenHelper openHelperCallback = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(1) {
            // Creates the venus_model table and records the schema identity hash.
            @Override
            public void createAllTables(androidx.sqlite.db.SupportSQLiteDatabase db) {
                db.execSQL("CREATE TABLE IF NOT EXISTS `venus_model` (`type` TEXT NOT NULL, `zipUrl` TEXT NOT NULL, `md5` TEXT NOT NULL, `version` TEXT NOT NULL, `fileList` TEXT, PRIMARY KEY(`type`))");
                db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
                // INSERT OR REPLACE keeps a single row 42. Its hash must equal the first hash
                // passed to RoomOpenHelper.
                db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '835737e088d25f8f98ce1ccb51ae70f0')");
            }

            // Drops the venus_model table and notifies the registered callbacks.
            @Override
            public void dropAllTables(androidx.sqlite.db.SupportSQLiteDatabase db) {
                db.execSQL("DROP TABLE IF EXISTS `venus_model`");
                // mCallbacks may be null, and then no callbacks run.
                if (VenusModelDatabase_Impl.this.mCallbacks != null) {
                    int size = VenusModelDatabase_Impl.this.mCallbacks.size();
                    for (int i = 0; i < size; i++) {
                        ((RoomDatabase.Callback) VenusModelDatabase_Impl.this.mCallbacks.get(i)).onDestructiveMigration(db);
                    }
                }
            }

            // Runs after createAllTables on a fresh database, passing it to each callback in list
            // order.
            @Override
            public void onCreate(androidx.sqlite.db.SupportSQLiteDatabase db) {
                if (VenusModelDatabase_Impl.this.mCallbacks != null) {
                    int size = VenusModelDatabase_Impl.this.mCallbacks.size();
                    for (int i = 0; i < size; i++) {
                        ((RoomDatabase.Callback) VenusModelDatabase_Impl.this.mCallbacks.get(i)).onCreate(db);
                    }
                }
            }

            @Override
            public void onOpen(androidx.sqlite.db.SupportSQLiteDatabase db) {
                // mDatabase is set before internalInitInvalidationTracker(db) and the callbacks run.
                VenusModelDatabase_Impl.this.mDatabase = db;
                VenusModelDatabase_Impl.this.internalInitInvalidationTracker(db);
                if (VenusModelDatabase_Impl.this.mCallbacks != null) {
                    int size = VenusModelDatabase_Impl.this.mCallbacks.size();
                    for (int i = 0; i < size; i++) {
                        ((RoomDatabase.Callback) VenusModelDatabase_Impl.this.mCallbacks.get(i)).onOpen(db);
                    }
                }
            }

            // No work is needed once migrations finish.
            @Override
            public void onPostMigrate(androidx.sqlite.db.SupportSQLiteDatabase db) {
            }

            @Override
            public void onPreMigrate(androidx.sqlite.db.SupportSQLiteDatabase db) {
                // Removes Room's FTS sync triggers before any migration step runs.
                androidx.room.util.DBUtil.dropFtsSyncTriggers(db);
            }

            // Checks the stored venus_model table against the expected schema.
            @Override
            public RoomOpenHelper.ValidationResult onValidateSchema(androidx.sqlite.db.SupportSQLiteDatabase db) {
                // These entries must mirror the CREATE TABLE in createAllTables. The true flags match NOT
                // NULL, and only type has key position 1. Any drift makes this report a mismatch.
                HashMap columns = new HashMap(5);
                columns.put("type", new TableInfo.Column("type", "TEXT", true, 1, null, 1));
                columns.put("zipUrl", new TableInfo.Column("zipUrl", "TEXT", true, 0, null, 1));
                columns.put("md5", new TableInfo.Column("md5", "TEXT", true, 0, null, 1));
                columns.put("version", new TableInfo.Column("version", "TEXT", true, 0, null, 1));
                columns.put("fileList", new TableInfo.Column("fileList", "TEXT", false, 0, null, 1));
                TableInfo expected = new TableInfo("venus_model", columns, new HashSet(0), new HashSet(0));
                TableInfo found = TableInfo.read(db, "venus_model");
                // A match lets the open continue. Otherwise the message carries both schemas so
                // the mismatch can be read in Room's failure.
                if (expected.equals(found)) {
                    return new RoomOpenHelper.ValidationResult(true, null);
                }
                return new RoomOpenHelper.ValidationResult(false, "venus_model(com.dralavo.venus.db.VenusModelRecord).\n Expected:\n" + expected + "\n Found:\n" + found);
            }
        }, "835737e088d25f8f98ce1ccb51ae70f0", "20842237077f8d6a6b13839c47d6e021");
        // The file name comes from the configuration, and the factory there decides which SQLite
        // helper is built.
        androidx.sqlite.db.SupportSQLiteOpenHelper.Configuration.Builder builder = androidx.sqlite.db.SupportSQLiteOpenHelper.Configuration.builder(configuration.context);
        builder.name(configuration.name);
        builder.callback(openHelperCallback);
        return configuration.sqliteOpenHelperFactory.create(builder.build());
    }

    @Override
    public InvalidationTracker createInvalidationTracker() {
        // venus_model is the only table given to the InvalidationTracker.
        return new InvalidationTracker(this, new HashMap(0), new HashMap(0), "venus_model");
    }

    @Override
    public void clearAllTables() {
        // Empties venus_model in one transaction, then checkpoints and compacts the file.
        super.assertNotMainThread();
        androidx.sqlite.db.SupportSQLiteDatabase db = super.getOpenHelper().getWritableDatabase();
        try {
            super.beginTransaction();
            db.execSQL("DELETE FROM `venus_model`");
            super.setTransactionSuccessful();
        } finally {
            // Ending the transaction in finally releases it even if the DELETE throws. The FULL
            // checkpoint then moves write-ahead log pages into the file before VACUUM rebuilds it.
            super.endTransaction();
            db.query("PRAGMA wal_checkpoint(FULL)").close();
            // VACUUM cannot run inside a transaction, so it is skipped while an outer one is still
            // open.
            if (!db.inTransaction()) {
                db.execSQL("VACUUM");
            }
        }
    }

    @Override
    public VenusDao getVenusModelDao() {
        VenusDao venusDao;
        // Fast path that returns the cached DAO without taking the lock.
        if (this.venusModelDao != null) {
            return this.venusModelDao;
        }
        synchronized (this) {
            // A second check under the lock ensures that two threads racing past the fast path
            // create only one DAO.
            if (this.venusModelDao == null) {
                this.venusModelDao = new VenusModelDao_Impl(this);
            }
            venusDao = this.venusModelDao;
        }
        return venusDao;
    }
}
