package com.ai.fly.video.db;

import androidx.room.RoomDatabase;

import video.status.db.VideoStatusDao;

@androidx.room.Database
public abstract class StatusVideoDatabase extends RoomDatabase {
    /**
     * Only DAO here; the generated subclass creates it once, on first call.
     */
    public abstract VideoStatusDao getStatusDao();
}
