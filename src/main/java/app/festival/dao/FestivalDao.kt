package app.festival.dao

import app.feast.FeastInfo
import d.a0.b_2
import d.a0.y

/**
 * Data access for FeastInfo; loadFestivals may return null.
 */
@b_2
interface FestivalDao : BaseDao<FeastInfo> {
    @y
    fun loadFestivals(): List<FeastInfo>?
}
