/*
 * Implements FestivalDao over a Room database for FeastInfo rows in the festival table. The
 * constructor builds statement adapters that bind a FeastInfo's date, name, desc, reminded and
 * visible values to feast_date, feast_name, feast_desc, feast_custom and feast_active. The delete
 * and update adapters match rows by feast_date. Every write method asserts it is off the main
 * thread and runs its adapter inside one transaction. loadFestivals reads every row back into new
 * FeastInfo objects.
 */
package app.festival.dao;

import android.database.Cursor;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import java.util.ArrayList;
import java.util.List;

import app.feast.FeastInfo;

public final class FestivalDaoImpl implements FestivalDao {

    /**
     * The database that all adapters and transactions run against, fixed at construction.
     */
    public final RoomDatabase database;

    public final EntityInsertionAdapter<FeastInfo> insertReplaceAdapter;

    public final EntityDeletionOrUpdateAdapter<FeastInfo> deleteAdapter;

    public final EntityDeletionOrUpdateAdapter<FeastInfo> updateAdapter;

    public FestivalDaoImpl(RoomDatabase database) {
        this.database = database;
        // With INSERT OR REPLACE, when a new row conflicts with an existing one on a unique
        // constraint, SQLite removes the old row and inserts the new one, so insert acts as an
        // upsert.
        this.insertReplaceAdapter = new EntityInsertionAdapter<FeastInfo>(database) {
            @Override
            public String createQuery() {
                return "INSERT OR REPLACE INTO `festival` (`feast_date`,`feast_name`,`feast_desc`,`feast_custom`,`feast_active`) VALUES (?,?,?,?,?)";
            }

            @Override
            public void bind(SupportSQLiteStatement statement, FeastInfo value) {
                // Parameters are 1-based and follow the column order in the query. Null strings
                // must be bound with bindNull, and booleans are stored as 1 or 0.
                statement.bindLong(1, value.getDate());
                if (value.getName() == null) {
                    statement.bindNull(2);
                } else {
                    statement.bindString(2, value.getName());
                }

                if (value.desc == null) {
                    statement.bindNull(3);
                } else {
                    statement.bindString(3, value.desc);
                }

                statement.bindLong(4, (long) (value.isReminded() ? 1 : 0));
                statement.bindLong(5, (long) (value.isVisible() ? 1 : 0));
            }

        };

        // Created but never kept
        new EntityInsertionAdapter<FeastInfo>(database) {
            @Override
            public String createQuery() {
                return "INSERT OR IGNORE INTO `festival` (`feast_date`,`feast_name`,`feast_desc`,`feast_custom`,`feast_active`) VALUES (?,?,?,?,?)";
            }

            @Override
            public void bind(SupportSQLiteStatement statement, FeastInfo value) {
                statement.bindLong(1, value.getDate());
                if (value.getName() == null) {
                    statement.bindNull(2);
                } else {
                    statement.bindString(2, value.getName());
                }

                if (value.desc == null) {
                    statement.bindNull(3);
                } else {
                    statement.bindString(3, value.desc);
                }

                statement.bindLong(4, (long) (value.isReminded() ? 1 : 0));
                statement.bindLong(5, (long) (value.isVisible() ? 1 : 0));
            }
        };


        // Deletes match on feast_date alone, so any FeastInfo with the same date removes the row,
        // whatever its other fields hold.
        this.deleteAdapter = new EntityDeletionOrUpdateAdapter<FeastInfo>(database) {
            @Override
            public String createQuery() {
                return "DELETE FROM `festival` WHERE `feast_date` = ?";
            }

            @Override
            public void bind(SupportSQLiteStatement statement, FeastInfo value) {
                statement.bindLong(1, value.getDate());
            }
        };

        this.updateAdapter = new EntityDeletionOrUpdateAdapter<FeastInfo>(database) {
            @Override
            public String createQuery() {
                // UPDATE OR ABORT cancels the statement if it hits a constraint conflict.
                return "UPDATE OR ABORT `festival` SET `feast_date` = ?,`feast_name` = ?,`feast_desc` = ?,`feast_custom` = ?,`feast_active` = ? WHERE `feast_date` = ?";
            }

            @Override
            public void bind(SupportSQLiteStatement statement, FeastInfo value) {
                statement.bindLong(1, value.getDate());
                if (value.getName() == null) {
                    statement.bindNull(2);
                } else {
                    statement.bindString(2, value.getName());
                }

                if (value.desc == null) {
                    statement.bindNull(3);
                } else {
                    statement.bindString(3, value.desc);
                }

                statement.bindLong(4, (long) (value.isReminded() ? 1 : 0));
                statement.bindLong(5, (long) (value.isVisible() ? 1 : 0));
                // The WHERE parameter reuses getDate, so an update cannot move a row to another
                // date. A FeastInfo whose date has no row updates nothing and counts 0.
                statement.bindLong(6, value.getDate());
            }
        };
    }

    @Override
    public long[] insertAll(List<FeastInfo> list) {
        // Room's assertNotMainThread throws when called on the main thread unless the database
        // allows main-thread queries.
        database.assertNotMainThread();
        database.beginTransaction();
        try {
            long[] result = insertReplaceAdapter.insertAndReturnIdsArray(list);
            // setTransactionSuccessful runs only if the whole batch completes; if any insert
            // throws, endTransaction rolls back the entire list.
            database.setTransactionSuccessful();
            return result;
        } finally {
            database.endTransaction();
        }
    }

    @Override
    public int deleteAll(List<FeastInfo> list) {
        int result = 0;
        database.assertNotMainThread();
        database.beginTransaction();
        try {
            // handleMultiple returns the total rows deleted across the list, which is added to the
            // starting 0.
            result = deleteAdapter.handleMultiple(list) + result;
            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
        }
        return result;
    }

    @Override
    public int updateAll(List<FeastInfo> list) {
        int result = 0;
        database.assertNotMainThread();
        database.beginTransaction();
        try {
            result = updateAdapter.handleMultiple(list) + result;
            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
        }
        return result;
    }

    @Override
    public long insert(FeastInfo feast) {
        database.assertNotMainThread();
        database.beginTransaction();
        try {
            // Returns the SQLite row id of the inserted or replacing row.
            long result = insertReplaceAdapter.insertAndReturnId(feast);
            database.setTransactionSuccessful();
            return result;
        } finally {
            database.endTransaction();
        }
    }

    @Override
    public int delete(FeastInfo feast) {
        int result = 0;
        database.assertNotMainThread();
        database.beginTransaction();
        try {
            result = deleteAdapter.handle(feast) + result;
            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
        }
        return result;
    }

    @Override
    public int update(FeastInfo feast) {
        int result = 0;
        database.assertNotMainThread();
        database.beginTransaction();
        try {
            result = updateAdapter.handle(feast) + result;
            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
        }
        return result;
    }

    @Override
    public List<FeastInfo> loadFestivals() {
        // No transaction is opened here. The query takes no arguments, so the statement is
        // acquired with 0 bind slots and released back to Room's pool in finally.
        RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT * FROM festival", 0);
        database.assertNotMainThread();
        // Passing false skips copying the cursor, and null means no cancellation signal.
        Cursor _cursor = DBUtil.query(database, _statement, false, null);
        try {
            // Column indexes are resolved once, before the loop, and the lookup throws if a column
            // is missing.
            int _cursorIndexOfFeastDate = CursorUtil.getColumnIndexOrThrow(_cursor, "feast_date");
            int _cursorIndexOfFeastName = CursorUtil.getColumnIndexOrThrow(_cursor, "feast_name");
            int _cursorIndexOfFeastDesc = CursorUtil.getColumnIndexOrThrow(_cursor, "feast_desc");
            int _cursorIndexOfFeastLocal = CursorUtil.getColumnIndexOrThrow(_cursor, "feast_custom");
            int _cursorIndexOfFeastFollow = CursorUtil.getColumnIndexOrThrow(_cursor, "feast_active");
            List<FeastInfo> _result = new ArrayList<FeastInfo>(_cursor.getCount());

            while(_cursor.moveToNext()) {
                FeastInfo _item = new FeastInfo();
                long _tmpTime;
                _tmpTime = _cursor.getLong(_cursorIndexOfFeastDate);
                _item.setDate(_tmpTime);

                String _tmpTitle;
                _tmpTitle = _cursor.getString(_cursorIndexOfFeastName);
                _item.setName(_tmpTitle);

                String _tmpDesc;
                _tmpDesc = _cursor.getString(_cursorIndexOfFeastDesc);
                _item.setDesc(_tmpDesc);

                int _tmpLocal = _cursor.getInt(_cursorIndexOfFeastLocal);
                // Any nonzero stored value reads as true; for example, feast_custom 1 sets
                // reminded and 0 clears it.
                _item.setReminded((_tmpLocal == 0) == false);

                int _tmpFollow = _cursor.getInt(_cursorIndexOfFeastFollow);
                _item.setVisible((_tmpFollow == 0) == false);

                _result.add(_item);
            }

            return _result;
        } finally {
            _cursor.close();
            _statement.release();
        }
    }
}
