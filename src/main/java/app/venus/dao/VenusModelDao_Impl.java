/*
 * A Room data access implementation for the venus_model table, mapping VenusRecord objects to the
 * five text columns type, zipUrl, md5, version and fileList. The constructor builds one insert
 * adapter, one delete adapter and one update adapter over the shared RoomDatabase. Each write
 * method wraps its adapter call in a transaction, and the read method maps every row of a
 * full-table query back into records. Delete and update find rows by the type column.
 */
package app.venus.dao;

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

public final class VenusModelDao_Impl implements VenusDao {
    public final RoomDatabase db;
    public final EntityInsertionAdapter<VenusRecord> insertionAdapter;
    public final EntityDeletionOrUpdateAdapter<VenusRecord> deletionAdapter;
    public final EntityDeletionOrUpdateAdapter<VenusRecord> updateAdapter;

    public VenusModelDao_Impl(RoomDatabase db) {
        this.db = db;
        insertionAdapter = new EntityInsertionAdapter<VenusRecord>(db) {
            @Override
            public void bind(SupportSQLiteStatement statement, VenusRecord record) {
                if (record.getType() == null) {
                    statement.bindNull(1);
                } else {
                    statement.bindString(1, record.getType());
                }
                if (record.getZipUrl() == null) {
                    statement.bindNull(2);
                } else {
                    statement.bindString(2, record.getZipUrl());
                }
                if (record.getMd5() == null) {
                    statement.bindNull(3);
                } else {
                    statement.bindString(3, record.getMd5());
                }
                if (record.getVersion() == null) {
                    statement.bindNull(4);
                } else {
                    statement.bindString(4, record.getVersion());
                }
                if (record.getFileList() == null) {
                    statement.bindNull(5);
                } else {
                    statement.bindString(5, record.getFileList());
                }
            }

            @Override
            public String createQuery() {
                // OR REPLACE means a row that clashes with an existing one on a unique or primary
                // key replaces that row instead of failing.
                return "INSERT OR REPLACE INTO `venus_model` (`type`,`zipUrl`,`md5`,`version`,`fileList`) VALUES (?,?,?,?,?)";
            }
        };
        deletionAdapter = new EntityDeletionOrUpdateAdapter<VenusRecord>(db) {
            @Override
            public void bind(SupportSQLiteStatement statement, VenusRecord record) {
                // With a null type the statement becomes WHERE type = NULL, which matches no rows
                // in SQL, so nothing is deleted.
                if (record.getType() == null) {
                    statement.bindNull(1);
                } else {
                    statement.bindString(1, record.getType());
                }
            }

            @Override
            public String createQuery() {
                return "DELETE FROM `venus_model` WHERE `type` = ?";
            }
        };
        updateAdapter = new EntityDeletionOrUpdateAdapter<VenusRecord>(db) {
            @Override
            public void bind(SupportSQLiteStatement statement, VenusRecord record) {
                if (record.getType() == null) {
                    statement.bindNull(1);
                } else {
                    statement.bindString(1, record.getType());
                }
                if (record.getZipUrl() == null) {
                    statement.bindNull(2);
                } else {
                    statement.bindString(2, record.getZipUrl());
                }
                if (record.getMd5() == null) {
                    statement.bindNull(3);
                } else {
                    statement.bindString(3, record.getMd5());
                }
                if (record.getVersion() == null) {
                    statement.bindNull(4);
                } else {
                    statement.bindString(4, record.getVersion());
                }
                if (record.getFileList() == null) {
                    statement.bindNull(5);
                } else {
                    statement.bindString(5, record.getFileList());
                }
                // Index 6 fills the WHERE placeholder, so the row is found by the record's own
                // type; the same value also rewrites type at index 1, which leaves it unchanged.
                if (record.getType() == null) {
                    statement.bindNull(6);
                } else {
                    statement.bindString(6, record.getType());
                }
            }

            @Override
            public String createQuery() {
                // OR ABORT makes a constraint violation abort this statement and raise an error,
                // and the surrounding transaction then rolls back.
                return "UPDATE OR ABORT `venus_model` SET `type` = ?,`zipUrl` = ?,`md5` = ?,`version` = ?,`fileList` = ? WHERE `type` = ?";
            }
        };
    }

    @Override
    public List<VenusRecord> queryAllRecords() {
        // The query takes zero bind arguments; the pooled query object is handed back through
        // release in the finally block.
        RoomSQLiteQuery query = RoomSQLiteQuery.acquire("SELECT * FROM VENUS_MODEL", 0);
        // Room's check against running this blocking call inside a suspending transaction.
        db.assertNotSuspendingTransaction();
        // false asks for no cursor copy, and null supplies no cancellation signal.
        Cursor cursor = DBUtil.query(db, query, false, null);
        List<VenusRecord> list;
        try {
            // Columns are looked up by name, so a missing column throws instead of reading the
            // wrong index; an empty table yields an empty list.
            int typeIndex = CursorUtil.getColumnIndexOrThrow(cursor, "type");
            int zipUrlIndex = CursorUtil.getColumnIndexOrThrow(cursor, "zipUrl");
            int md5Index = CursorUtil.getColumnIndexOrThrow(cursor, "md5");
            int versionIndex = CursorUtil.getColumnIndexOrThrow(cursor, "version");
            int fileListIndex = CursorUtil.getColumnIndexOrThrow(cursor, "fileList");
            list = new ArrayList<>(cursor.getCount());
            while (cursor.moveToNext()) {
                String type = cursor.getString(typeIndex);
                String zipUrl = cursor.getString(zipUrlIndex);
                String md5 = cursor.getString(md5Index);
                String version = cursor.getString(versionIndex);
                String fileList = cursor.getString(fileListIndex);
                list.add(new VenusRecord(type, zipUrl, md5, version, fileList));
            }
        } finally {
            cursor.close();
            query.release();
        }
        return list;
    }

    @Override
    public void insertRecord(VenusRecord record) {
        db.assertNotSuspendingTransaction();
        // setTransactionSuccessful runs only if the adapter call returns, so an exception makes
        // endTransaction roll the write back.
        db.beginTransaction();
        try {
            insertionAdapter.insert(record);
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    @Override
    public void deleteRecord(VenusRecord record) {
        db.assertNotSuspendingTransaction();
        db.beginTransaction();
        try {
            // handle binds the record's type and runs the DELETE; a record with no matching row
            // changes nothing.
            deletionAdapter.handle(record);
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    @Override
    public void updateRecord(VenusRecord record) {
        db.assertNotSuspendingTransaction();
        db.beginTransaction();
        try {
            // Same transaction pattern as insertRecord, applied to the UPDATE statement.
            updateAdapter.handle(record);
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }
}
