/*
 * Room database holding VenusRecord rows at schema version 1, reached through its DAO accessor.
 */
package com.dralavo.venus.db

import androidx.room.RoomDatabase
import app.venus.dao.VenusDao
import app.venus.dao.VenusRecord

@androidx.room.Database(entities = [VenusRecord::class], version = 1, exportSchema = false)
abstract class VenusModelDatabase : RoomDatabase() {

    abstract fun getVenusModelDao(): VenusDao

}
