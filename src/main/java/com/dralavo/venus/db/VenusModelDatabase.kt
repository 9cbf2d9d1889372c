package com.dralavo.venus.db

import androidx.room.RoomDatabase
import app.venus.dao.VenusDao

@d.a0.c_2
abstract class VenusModelDatabase : RoomDatabase() {

    abstract fun getVenusModelDao(): VenusDao

}
