package com.dralavo.venus.db

import androidx.room.RoomDatabase
import app.venus.dao.VenusDao

@androidx.room.Database
abstract class VenusModelDatabase : RoomDatabase() {

    abstract fun getVenusModelDao(): VenusDao

}
