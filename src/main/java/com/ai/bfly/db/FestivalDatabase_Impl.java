package com.ai.bfly.db;

import androidx.room.RoomDatabase;

import app.festival.dao.FestivalDao;
import app.festival.dao.FestivalDaoImpl;

import d.a0.d0;
import d.a0.d_2;
import d.a0.t_2;
import d.a0.a1.h_2;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

public final class FestivalDatabase_Impl extends FestivalDatabase {
    /**
     * Volatile so the unsynchronized read in festivalDao() sees a fully built instance.
     */
    public volatile FestivalDao festivalDao;

    public d.c0.a.c_2 f(d_2 config) {
        d0 helper = new d0(config, new d0.a(1) {
            // creates the schema
            public void a(d.c0.a.b_2 sqlDb) {
                // feast_date is the primary key, so the table holds at most one row per date
                // value.
                sqlDb.i("CREATE TABLE IF NOT EXISTS `festival` (`feast_date` INTEGER NOT NULL, `feast_name` TEXT, `feast_desc` TEXT, `feast_custom` INTEGER NOT NULL, `feast_active` INTEGER NOT NULL, PRIMARY KEY(`feast_date`))");
                sqlDb.i("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
                // This hash must stay identical to the first hash string passed to d0 below.
                sqlDb.i("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '1f8902e6881be72e12b67bd89a13edd4')");
            }

            // drops the schema and notifies the callbacks
            public void b(d.c0.a.b_2 sqlDb) {
                sqlDb.i("DROP TABLE IF EXISTS `festival`");
                // The callback list h may be null; each entry is notified in list order.
                if (FestivalDatabase_Impl.this.h != null) {
                    int _size = FestivalDatabase_Impl.this.h.size();

                    for(int i = 0; i < _size; ++i) {
                        ((RoomDatabase.Callback)FestivalDatabase_Impl.this.h.get(i)).b(sqlDb);
                    }
                }

            }

            // notifies the callbacks after creation
            public void c(d.c0.a.b_2 sqlDb) {
                if (FestivalDatabase_Impl.this.h != null) {
                    int _size = FestivalDatabase_Impl.this.h.size();

                    for(int i = 0; i < _size; ++i) {
                        ((RoomDatabase.Callback)FestivalDatabase_Impl.this.h.get(i)).a(sqlDb);
                    }
                }

            }

            // keeps the opened database and notifies the callbacks
            public void d(d.c0.a.b_2 sqlDb) {
                // The database is stored before o and the callbacks run.
                FestivalDatabase_Impl.this.a_4 = sqlDb;
                FestivalDatabase_Impl.this.o(sqlDb);
                if (FestivalDatabase_Impl.this.h != null) {
                    int _size = FestivalDatabase_Impl.this.h.size();

                    for(int i = 0; i < _size; ++i) {
                        ((RoomDatabase.Callback)FestivalDatabase_Impl.this.h.get(i)).c(sqlDb);
                    }
                }

            }

            public void e(d.c0.a.b_2 sqlDb) {
            }

            public void f(d.c0.a.b_2 sqlDb) {
                d.a0.a1.c_2.a(sqlDb);
            }

            // compares the existing festival table with the expected one
            public d0.b_2 g(d.c0.a.b_2 sqlDb) {
                // These entries must agree with the CREATE TABLE text above; any difference in
                // type, nullability or key position fails the comparison.
                HashMap<String, h_2.a> _columnsFestival = new HashMap(5);
                _columnsFestival.put("feast_date", new h_2.a("feast_date", "INTEGER", true, 1, null, 1));
                _columnsFestival.put("feast_name", new h_2.a("feast_name", "TEXT", false, 0, null, 1));
                _columnsFestival.put("feast_desc", new h_2.a("feast_desc", "TEXT", false, 0, null, 1));
                _columnsFestival.put("feast_custom", new h_2.a("feast_custom", "INTEGER", true, 0, null, 1));
                _columnsFestival.put("feast_active", new h_2.a("feast_active", "INTEGER", true, 0, null, 1));
                HashSet<h_2.b_2> _foreignKeysFestival = new HashSet(0);
                HashSet<h_2.d_2> _indicesFestival = new HashSet(0);
                h_2 _infoFestival = new h_2("festival", _columnsFestival, _foreignKeysFestival, _indicesFestival);
                h_2 _existingFestival = h_2.a(sqlDb, "festival");
                // On mismatch the result is false and carries both table descriptions for the
                // error message.
                if (!_infoFestival.equals(_existingFestival)) {
                    return new d0.b_2(false, "festival(com.ai.bfly.festival.Festival).\n Expected:\n" + _infoFestival + "\n" + " Found:\n" + _existingFestival);
                } else {
                    return new d0.b_2(true, null);
                }
            }
        }, "1f8902e6881be72e12b67bd89a13edd4", "1d2061be003b966cee84b6033be39e16");
        d.c0.a.c_2.b_2.a builder = d.c0.a.c_2.b_2.a(config.b);
        builder.c(config.c);
        builder.b(helper);
        d.c0.a.c_2.b_2 sqlConfig = builder.a();
        return config.a.a(sqlConfig);
    }

    public t_2 e() {
        HashMap<String, String> _shadowTablesMap = new HashMap(0);
        HashMap<String, Set<String>> _viewTables = new HashMap(0);
        // Only the festival table is tracked; there are no shadow tables or views.
        return new t_2(this, _shadowTablesMap, _viewTables, "festival");
    }

    @Override
    public FestivalDao festivalDao() {
        if (this.festivalDao != null) {
            return this.festivalDao;
        } else {
            synchronized(this) {
                // Checked again under the lock so concurrent first calls create only one
                // FestivalDaoImpl.
                if (this.festivalDao == null) {
                    this.festivalDao = new FestivalDaoImpl(this);
                }

                return this.festivalDao;
            }
        }
    }
}
