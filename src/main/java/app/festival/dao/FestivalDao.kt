/*
 * A Room DAO that returns every row of the festival table as FeastInfo.
 */
package app.festival.dao

import app.feast.FeastInfo
import androidx.room.Dao
import androidx.room.Query

@Dao
interface FestivalDao : BaseDao<FeastInfo> {
    @Query("SELECT * FROM festival")
    fun loadFestivals(): List<FeastInfo>?
}
