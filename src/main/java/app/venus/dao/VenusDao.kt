package app.venus.dao

import d.a0.b_2
import d.a0.f_2
import d.a0.r_2
import d.a0.x0
import d.a0.y

/**
 * Every method takes or returns whole VenusRecord objects, never a key alone.
 */
@b_2
interface VenusDao {
    @y
    fun queryAllRecords(): List<VenusRecord>

    @f_2
    fun insertRecord(record: VenusRecord)

    @r_2
    fun deleteRecord(record: VenusRecord)

    @x0
    fun updateRecord(record: VenusRecord)
}
