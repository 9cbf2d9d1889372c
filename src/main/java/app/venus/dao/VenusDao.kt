package app.venus.dao

import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.Update
import androidx.room.Query

/**
 * Every method takes or returns whole VenusRecord objects, never a key alone.
 */
@Dao
interface VenusDao {
    @Query
    fun queryAllRecords(): List<VenusRecord>

    @Delete
    fun insertRecord(record: VenusRecord)

    @Insert
    fun deleteRecord(record: VenusRecord)

    @Update
    fun updateRecord(record: VenusRecord)
}
