/*
 * Gson-mapped description of one downloadable model package: its zip location, checksum, version
 * and file names, plus type, sort and scale fields. Equality and hashing cover all seven fields,
 * and version, type, sort and scale stay writable after parsing.
 */
package app.venus.model

import com.google.gson.annotations.SerializedName

class VenusModelBean(
    @SerializedName("fileList")
    val fileList: List<String>,
    @SerializedName("md5")
    val md5: String,
    @SerializedName("version")
    var version: String,
    @SerializedName("zipUrl")
    val zipUrl: String,
    var type: String,
    var sort: Int = 0,
    var scale: Float = 0f
) {

    /**
     * Leaves out sort and scale, so two beans that print alike can still be unequal.
     */
    override fun toString(): String {
        return "VenusModelBean(fileList=$fileList, md5='$md5', version='$version', zipUrl='$zipUrl', type='$type')"
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is VenusModelBean) return false

        if (fileList != other.fileList) return false
        if (md5 != other.md5) return false
        if (version != other.version) return false
        if (zipUrl != other.zipUrl) return false
        if (type != other.type) return false
        if (sort != other.sort) return false
        // Float.compareTo treats NaN as equal to NaN and tells 0.0 from -0.0, which matches how
        // Float.hashCode separates those values.
        return scale.compareTo(other.scale) == 0
    }

    /**
     * Uses the same seven fields as equals, combined with multiplier 31. For example, sort 2 adds
     * 2 after the running result is multiplied by 31.
     */
    override fun hashCode(): Int {
        var result = fileList.hashCode()
        result = 31 * result + md5.hashCode()
        result = 31 * result + version.hashCode()
        result = 31 * result + zipUrl.hashCode()
        result = 31 * result + type.hashCode()
        result = 31 * result + sort
        result = 31 * result + scale.hashCode()
        return result
    }
}
