package com.dralavo.venus.db;

import androidx.room.RoomDatabase;

import app.venus.dao.VenusDao;
import app.venus.dao.VenusModelDao;

import d.a0.a1.h_2;
import d.a0.d0;
import d.a0.d_2;
import d.a0.t_2;

import java.util.HashMap;
import java.util.HashSet;

public final class VenusModelDatabase_Impl extends VenusModelDatabase {
    public volatile VenusDao venusModelDao;

    @Override
    public d.c0.a.c_2 f(d_2 configuration) {
        d0 openHelperCallback = new d0(configuration, new d0.a(1) {
            // Creates the venus_model table and records the schema identity hash.
            @Override
            public void a(d.c0.a.b_2 db) {
                // type is the primary key, so one row is kept per type. fileList is the only
                // column that may be null.
                db.i("CREATE TABLE IF NOT EXISTS `venus_model` (`type` TEXT NOT NULL, `zipUrl` TEXT NOT NULL, `md5` TEXT NOT NULL, `version` TEXT NOT NULL, `fileList` TEXT, PRIMARY KEY(`type`))");
                db.i("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
                // INSERT OR REPLACE keeps a single row 42. Its hash must equal the first hash
                // passed to d0.
                db.i("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '835737e088d25f8f98ce1ccb51ae70f0')");
            }

            // Drops the venus_model table and notifies the registered callbacks.
            @Override
            public void b(d.c0.a.b_2 db) {
                db.i("DROP TABLE IF EXISTS `venus_model`");
                // h may be null, and then no callbacks run.
                if (VenusModelDatabase_Impl.this.h != null) {
                    int size = VenusModelDatabase_Impl.this.h.size();
                    for (int i = 0; i < size; i++) {
                        ((RoomDatabase.b_2) VenusModelDatabase_Impl.this.h.get(i)).b(db);
                    }
                }
            }

            @Override
            public void c(d.c0.a.b_2 db) {
                if (VenusModelDatabase_Impl.this.h != null) {
                    int size = VenusModelDatabase_Impl.this.h.size();
                    for (int i = 0; i < size; i++) {
                        ((RoomDatabase.b_2) VenusModelDatabase_Impl.this.h.get(i)).a(db);
                    }
                }
            }

            @Override
            public void d(d.c0.a.b_2 db) {
                // a_4 is set before o(db) and the callbacks run.
                VenusModelDatabase_Impl.this.a_4 = db;
                VenusModelDatabase_Impl.this.o(db);
                if (VenusModelDatabase_Impl.this.h != null) {
                    int size = VenusModelDatabase_Impl.this.h.size();
                    for (int i = 0; i < size; i++) {
                        ((RoomDatabase.b_2) VenusModelDatabase_Impl.this.h.get(i)).c(db);
                    }
                }
            }

            @Override
            public void e(d.c0.a.b_2 db) {
            }

            @Override
            public void f(d.c0.a.b_2 db) {
                d.a0.a1.c_2.a(db);
            }

            // Checks the stored venus_model table against the expected schema.
            @Override
            public d0.b_2 g(d.c0.a.b_2 db) {
                // These entries must mirror the CREATE TABLE in a(). The true flags match NOT
                // NULL, and only type has key position 1. Any drift makes g() report a mismatch.
                HashMap columns = new HashMap(5);
                columns.put("type", new h_2.a("type", "TEXT", true, 1, null, 1));
                columns.put("zipUrl", new h_2.a("zipUrl", "TEXT", true, 0, null, 1));
                columns.put("md5", new h_2.a("md5", "TEXT", true, 0, null, 1));
                columns.put("version", new h_2.a("version", "TEXT", true, 0, null, 1));
                columns.put("fileList", new h_2.a("fileList", "TEXT", false, 0, null, 1));
                // The empty sets say the table has no foreign keys and no indices.
                h_2 expected = new h_2("venus_model", columns, new HashSet(0), new HashSet(0));
                h_2 found = h_2.a(db, "venus_model");
                if (expected.equals(found)) {
                    return new d0.b_2(true, null);
                }
                // Both table forms go into the message so a mismatch can be read off directly.
                return new d0.b_2(false, "venus_model(com.dralavo.venus.db.VenusModelRecord).\n Expected:\n" + expected + "\n Found:\n" + found);
            }
        }, "835737e088d25f8f98ce1ccb51ae70f0", "20842237077f8d6a6b13839c47d6e021");
        d.c0.a.c_2.b_2.a builder = d.c0.a.c_2.b_2.a(configuration.b);
        builder.c(configuration.c);
        builder.b(openHelperCallback);
        return configuration.a.a(builder.a());
    }

    @Override
    public t_2 e() {
        // venus_model is the only table given to t_2.
        return new t_2(this, new HashMap(0), new HashMap(0), "venus_model");
    }

    @Override
    public VenusDao getVenusModelDao() {
        VenusDao venusDao;
        // The field is volatile, so the read outside the lock sees a fully built dao. The lock
        // makes sure only one VenusModelDao is ever created per database.
        if (this.venusModelDao != null) {
            return this.venusModelDao;
        }
        synchronized (this) {
            if (this.venusModelDao == null) {
                this.venusModelDao = new VenusModelDao(this);
            }
            venusDao = this.venusModelDao;
        }
        return venusDao;
    }
}
