/*
 * Supplies Room with the concrete database for a single festival table at schema version 1.
 * createOpenHelper hands RoomOpenHelper a delegate that creates, drops, opens and validates that
 * table, then wraps it in a SupportSQLiteOpenHelper built by the factory from the configuration.
 * createInvalidationTracker lets Room watch the festival table for changes, clearAllTables empties
 * it off the main thread, and festivalDao hands out one lazily built DAO per database instance.
 */
package com.ai.bfly.db;

import app.festival.dao.FestivalDao;
import app.festival.dao.FestivalDaoImpl;

import androidx.room.RoomOpenHelper;
import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.util.TableInfo;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

public final class FestivalDatabase_Impl extends FestivalDatabase {
    /**
     * Volatile so the unlocked read in festivalDao sees a fully constructed DAO published by
     * another thread.
     */
    public volatile FestivalDao festivalDao;

    public androidx.sqlite.db.SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration config) {
        // Delegate(1) declares schema version 1; the two hash strings passed after the delegate
        // let RoomOpenHelper check that the stored schema matches this code.
        RoomOpenHelper helper = new RoomOpenHelper(config, new RoomOpenHelper.Delegate(1) {
            // creates the schema
            public void createAllTables(androidx.sqlite.db.SupportSQLiteDatabase sqlDb) {
                // feast_date is the primary key, so each date holds at most one row; name and
                // description may be null, while the custom and active flags are non-null
                // integers.
                sqlDb.execSQL("CREATE TABLE IF NOT EXISTS `festival` (`feast_date` INTEGER NOT NULL, `feast_name` TEXT, `feast_desc` TEXT, `feast_custom` INTEGER NOT NULL, `feast_active` INTEGER NOT NULL, PRIMARY KEY(`feast_date`))");
                sqlDb.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
                // This hash must stay identical to the first hash string passed to RoomOpenHelper below.
                sqlDb.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '1f8902e6881be72e12b67bd89a13edd4')");
            }

            // drops the schema and notifies the callbacks
            public void dropAllTables(androidx.sqlite.db.SupportSQLiteDatabase sqlDb) {
                // Only the festival table is dropped, and afterwards each registered callback is
                // told that a destructive migration happened.
                sqlDb.execSQL("DROP TABLE IF EXISTS `festival`");
                // The callback list mCallbacks may be null; each entry is notified in list order.
                if (FestivalDatabase_Impl.this.mCallbacks != null) {
                    int _size = FestivalDatabase_Impl.this.mCallbacks.size();

                    for(int i = 0; i < _size; ++i) {
                        FestivalDatabase_Impl.this.mCallbacks.get(i).onDestructiveMigration(sqlDb);
                    }
                }

            }

            // notifies the callbacks after creation
            public void onCreate(androidx.sqlite.db.SupportSQLiteDatabase sqlDb) {
                if (FestivalDatabase_Impl.this.mCallbacks != null) {
                    int _size = FestivalDatabase_Impl.this.mCallbacks.size();

                    for(int i = 0; i < _size; ++i) {
                        FestivalDatabase_Impl.this.mCallbacks.get(i).onCreate(sqlDb);
                    }
                }

            }

            // keeps the opened database and notifies the callbacks
            public void onOpen(androidx.sqlite.db.SupportSQLiteDatabase sqlDb) {
                // The database is stored before internalInitInvalidationTracker and the callbacks run.
                FestivalDatabase_Impl.this.mDatabase = sqlDb;
                // Run after mDatabase is set and before the open callbacks, so change tracking is
                // ready when callbacks see the database.
                FestivalDatabase_Impl.this.internalInitInvalidationTracker(sqlDb);
                if (FestivalDatabase_Impl.this.mCallbacks != null) {
                    int _size = FestivalDatabase_Impl.this.mCallbacks.size();

                    for(int i = 0; i < _size; ++i) {
                        FestivalDatabase_Impl.this.mCallbacks.get(i).onOpen(sqlDb);
                    }
                }

            }

            public void onPostMigrate(androidx.sqlite.db.SupportSQLiteDatabase sqlDb) {
            }

            public void onPreMigrate(androidx.sqlite.db.SupportSQLiteDatabase sqlDb) {
                // Before migrations run, removes FTS sync triggers through DBUtil.
                androidx.room.util.DBUtil.dropFtsSyncTriggers(sqlDb);
            }

            // compares the existing festival table with the expected one
            public RoomOpenHelper.ValidationResult onValidateSchema(androidx.sqlite.db.SupportSQLiteDatabase sqlDb) {
                // The expected columns: the fourth argument is the position in the primary key, 1
                // for feast_date and 0 for columns outside the key, and the third marks NOT NULL.
                HashMap<String, TableInfo.Column> _columnsFestival = new HashMap(5);
                _columnsFestival.put("feast_date", new TableInfo.Column("feast_date", "INTEGER", true, 1, null, 1));
                _columnsFestival.put("feast_name", new TableInfo.Column("feast_name", "TEXT", false, 0, null, 1));
                _columnsFestival.put("feast_desc", new TableInfo.Column("feast_desc", "TEXT", false, 0, null, 1));
                _columnsFestival.put("feast_custom", new TableInfo.Column("feast_custom", "INTEGER", true, 0, null, 1));
                _columnsFestival.put("feast_active", new TableInfo.Column("feast_active", "INTEGER", true, 0, null, 1));
                HashSet<TableInfo.ForeignKey> _foreignKeysFestival = new HashSet(0);
                HashSet<TableInfo.Index> _indicesFestival = new HashSet(0);
                TableInfo _infoFestival = new TableInfo("festival", _columnsFestival, _foreignKeysFestival, _indicesFestival);
                // Reads the table as it exists on disk; equality checks the table name, columns,
                // foreign keys and indices against the expected description.
                TableInfo _existingFestival = TableInfo.read(sqlDb, "festival");
                if (!_infoFestival.equals(_existingFestival)) {
                    // A mismatch returns failure with a message holding the expected and found
                    // descriptions.
                    return new RoomOpenHelper.ValidationResult(false, "festival(com.ai.bfly.festival.Festival).\n Expected:\n" + _infoFestival + "\n" + " Found:\n" + _existingFestival);
                } else {
                    return new RoomOpenHelper.ValidationResult(true, null);
                }
            }
        }, "1f8902e6881be72e12b67bd89a13edd4", "1d2061be003b966cee84b6033be39e16");
        // The configuration names the database file and registers the RoomOpenHelper as the
        // callback, so the delegate above runs on create, upgrade and open.
        androidx.sqlite.db.SupportSQLiteOpenHelper.Configuration.Builder builder = androidx.sqlite.db.SupportSQLiteOpenHelper.Configuration.builder(config.context);
        builder.name(config.name);
        builder.callback(helper);
        androidx.sqlite.db.SupportSQLiteOpenHelper.Configuration sqlConfig = builder.build();
        return config.sqliteOpenHelperFactory.create(sqlConfig);
    }

    public InvalidationTracker createInvalidationTracker() {
        // No shadow tables or views are mapped, so only direct changes to festival are tracked.
        HashMap<String, String> _shadowTablesMap = new HashMap(0);
        HashMap<String, Set<String>> _viewTables = new HashMap(0);
        return new InvalidationTracker(this, _shadowTablesMap, _viewTables, "festival");
    }

    @Override
    public void clearAllTables() {
        // Throws when called on the main thread, since the delete and VACUUM below block.
        super.assertNotMainThread();
        final androidx.sqlite.db.SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
        try {
            // The delete runs in a transaction; the finally block ends it even if the delete
            // throws.
            super.beginTransaction();
            _db.execSQL("DELETE FROM `festival`");
            super.setTransactionSuccessful();
        } finally {
            super.endTransaction();
            // A full WAL checkpoint writes the deletion into the main file; the cursor is closed
            // at once because only the side effect is needed.
            _db.query("PRAGMA wal_checkpoint(FULL)").close();
            // VACUUM cannot run inside a transaction, so it is skipped when an outer transaction
            // is still open.
            if (!_db.inTransaction()) {
                _db.execSQL("VACUUM");
            }
        }
    }

    @Override
    public FestivalDao festivalDao() {
        // Fast path without locking; the second null check inside the lock keeps two threads from
        // each creating a DAO.
        if (this.festivalDao != null) {
            return this.festivalDao;
        } else {
            synchronized(this) {
                if (this.festivalDao == null) {
                    this.festivalDao = new FestivalDaoImpl(this);
                }

                return this.festivalDao;
            }
        }
    }
}
