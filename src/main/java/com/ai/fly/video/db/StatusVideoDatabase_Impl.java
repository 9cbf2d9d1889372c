package com.ai.fly.video.db;

import d.a0.a1.h_2;
import d.a0.d0;
import d.a0.d_2;
import d.a0.t_2;

import video.status.db.VideoStatusDao;
import video.status.db.VideoStatusDaoImpl;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

public final class StatusVideoDatabase_Impl extends StatusVideoDatabase {
  /**
   * volatile so the lock-free read in getStatusDao never sees a half-built DAO.
   */
  public volatile VideoStatusDao _videoStatusDao;

  @Override
  public t_2 e() {
    final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
    final HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
    return new t_2(this, _shadowTablesMap, _viewTables, "video_status");
  }

  @Override
  public d.c0.a.c_2 f(d_2 configuration) {
    final d0 _openCallback = new d0(configuration, new d0.a(2) {
      @Override
      public void a(d.c0.a.b_2 _db) {
        // Every column but id, video and cover is NOT NULL; the column list built below must
        // mirror this statement.
        _db.i("CREATE TABLE IF NOT EXISTS `video_status` (`id` INTEGER PRIMARY KEY AUTOINCREMENT, `video` TEXT, `cover` TEXT, `duration` INTEGER NOT NULL, `width` INTEGER NOT NULL, `height` INTEGER NOT NULL, `is_new` INTEGER NOT NULL, `downloaded` INTEGER NOT NULL, `deleted` INTEGER NOT NULL, `time` INTEGER NOT NULL)");
        _db.i("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        // This identity hash is the same string passed as the first hash below; the two must stay
        // identical.
        _db.i("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, 'd0a3e97526c9e8812e6f422258668459')");
      }

      @Override
      public void b(d.c0.a.b_2 _db) {
        // Drops video_status, losing every stored row.
        _db.i("DROP TABLE IF EXISTS `video_status`");
        if (h != null) {
          for (int _i = 0, _size = h.size(); _i < _size; _i++) {
            h.get(_i).b(_db);
          }
        }
      }

      @Override
      public void c(d.c0.a.b_2 _db) {
        if (h != null) {
          for (int _i = 0, _size = h.size(); _i < _size; _i++) {
            h.get(_i).a(_db);
          }
        }
      }

      @Override
      public void d(d.c0.a.b_2 _db) {
        a_4 = _db;
        o(_db);
        if (h != null) {
          for (int _i = 0, _size = h.size(); _i < _size; _i++) {
            h.get(_i).c(_db);
          }
        }
      }

      @Override
      public void e(d.c0.a.b_2 _db) {
      }

      @Override
      public void f(d.c0.a.b_2 _db) {
        d.a0.a1.c_2.a(_db);
      }

      @Override
      public d0.b_2 g(d.c0.a.b_2 _db) {
        // Ten entries, one per column; the third argument mirrors NOT NULL and the fourth is the
        // primary-key position, 1 only for id.
        final HashMap<String, h_2.a> _columnsVideoStatus = new HashMap<String, h_2.a>(10);
        _columnsVideoStatus.put("id", new h_2.a("id", "INTEGER", false, 1, null, 1));
        _columnsVideoStatus.put("video", new h_2.a("video", "TEXT", false, 0, null, 1));
        _columnsVideoStatus.put("cover", new h_2.a("cover", "TEXT", false, 0, null, 1));
        _columnsVideoStatus.put("duration", new h_2.a("duration", "INTEGER", true, 0, null, 1));
        _columnsVideoStatus.put("width", new h_2.a("width", "INTEGER", true, 0, null, 1));
        _columnsVideoStatus.put("height", new h_2.a("height", "INTEGER", true, 0, null, 1));
        _columnsVideoStatus.put("is_new", new h_2.a("is_new", "INTEGER", true, 0, null, 1));
        _columnsVideoStatus.put("downloaded", new h_2.a("downloaded", "INTEGER", true, 0, null, 1));
        _columnsVideoStatus.put("deleted", new h_2.a("deleted", "INTEGER", true, 0, null, 1));
        _columnsVideoStatus.put("time", new h_2.a("time", "INTEGER", true, 0, null, 1));
        final HashSet<h_2.b_2> _foreignKeysVideoStatus = new HashSet<h_2.b_2>(0);
        final HashSet<h_2.d_2> _indicesVideoStatus = new HashSet<h_2.d_2>(0);
        final h_2 _infoVideoStatus = new h_2("video_status", _columnsVideoStatus, _foreignKeysVideoStatus, _indicesVideoStatus);
        final h_2 _existingVideoStatus = h_2.a(_db, "video_status");
        // If the table on disk differs from the expected layout, returns false with both layouts
        // in the message.
        if (! _infoVideoStatus.equals(_existingVideoStatus)) {
          return new d0.b_2(false, "video_status(com.ai.fly.video.db.StatusVideoRecord).\n"
                  + " Expected:\n" + _infoVideoStatus + "\n"
                  + " Found:\n" + _existingVideoStatus);
        }
        return new d0.b_2(true, null);
      }
    }, "d0a3e97526c9e8812e6f422258668459", "4711e985f60c9ccf114754f3d928bf35");
    final d.c0.a.c_2.b_2.a _sqliteConfig = d.c0.a.c_2.b_2.a(configuration.b);
    _sqliteConfig.c(configuration.c);
    _sqliteConfig.b(_openCallback);
    final d.c0.a.c_2 _helper = configuration.a.a(_sqliteConfig.a());
    return _helper;
  }

  @Override
  public VideoStatusDao getStatusDao() {
    // Double-checked: the fast path skips the lock, and the re-check inside it stops two threads
    // from each creating a DAO.
    if (_videoStatusDao != null) {
      return _videoStatusDao;
    } else {
      synchronized(this) {
        if(_videoStatusDao == null) {
          _videoStatusDao = new VideoStatusDaoImpl(this);
        }
        return _videoStatusDao;
      }
    }
  }
}
