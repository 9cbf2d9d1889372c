/*
 * Room access interface for the venus_model table: reads every row, and inserts, deletes or
 * updates one record.
 */
package app.venus.dao

import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Update
import androidx.room.Query

@Dao
interface VenusDao {
    @Query("SELECT * FROM venus_model")
    fun queryAllRecords(): List<VenusRecord>

    /**
     * REPLACE means inserting a record whose type already exists overwrites that row.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insertRecord(record: VenusRecord)

    @Delete
    fun deleteRecord(record: VenusRecord)

    @Update
    fun updateRecord(record: VenusRecord)
}
