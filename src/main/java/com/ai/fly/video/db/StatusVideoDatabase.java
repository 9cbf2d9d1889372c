/*
 * A Room database with one entity, VideoStatus, at schema version 2, exposing its DAO.
 */
package com.ai.fly.video.db;

import androidx.room.RoomDatabase;

import video.status.db.VideoStatus;
import video.status.db.VideoStatusDao;

@androidx.room.Database(entities = {VideoStatus.class}, version = 2)
public abstract class StatusVideoDatabase extends RoomDatabase {
    public abstract VideoStatusDao getStatusDao();
}
