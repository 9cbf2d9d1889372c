/*
 * Room database holding the FeastInfo table at schema version 1 and exposing its festival DAO.
 */
package com.ai.bfly.db

import androidx.room.Database
import androidx.room.RoomDatabase
import app.feast.FeastInfo
import app.festival.dao.FestivalDao

@Database(entities = [FeastInfo::class], version = 1)
abstract class FestivalDatabase : RoomDatabase() {
    abstract fun festivalDao(): FestivalDao
}
