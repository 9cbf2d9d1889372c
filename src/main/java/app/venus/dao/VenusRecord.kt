/*
 * Room entity for one row of venus_model, keyed by type, so the table holds at most one row per
 * type. Equality and hashing use all five columns.
 */
package app.venus.dao

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity(tableName = "venus_model")
class VenusRecord(
    @PrimaryKey
    @ColumnInfo
    val type: String,
    @ColumnInfo
    val zipUrl: String,
    @ColumnInfo
    val md5: String,
    @ColumnInfo
    val version: String,
    @ColumnInfo
    val fileList: String?,
) {

    /**
     * Records are equal only when every column matches, including a null fileList on both sides.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is VenusRecord) return false

        if (type != other.type) return false
        if (zipUrl != other.zipUrl) return false
        if (md5 != other.md5) return false
        if (version != other.version) return false
        if (fileList != other.fileList) return false

        return true
    }

    /**
     * Folds the five column hashes with multiplier 31, a null fileList counting as 0, so records
     * equal under equals hash alike.
     */
    override fun hashCode(): Int {
        var result = type.hashCode()
        result = 31 * result + zipUrl.hashCode()
        result = 31 * result + md5.hashCode()
        result = 31 * result + version.hashCode()
        result = 31 * result + (fileList?.hashCode() ?: 0)
        return result
    }

    /**
     * Prints all five columns under the label VenusModelRecord.
     */
    override fun toString(): String {
        return "VenusModelRecord(type=$type, zipUrl=$zipUrl, md5=$md5, version=$version, fileList=$fileList)"
    }
}
