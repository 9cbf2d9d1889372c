/*
 * Holds the data section of the model response, with one nullable list of model beans per JSON
 * category key. Gson fills each list from its key, and a missing key leaves that list null.
 * Equality and hashing compare the twelve lists in order, using each bean's own equals and
 * hashCode.
 */
package app.venus.model

import com.google.gson.annotations.SerializedName

/**
 * Each list is mutable, so adding or removing beans after parsing changes this object's equality
 * and hash. Do not do that while the object is stored in a hashed set or map.
 */
class VenusModelData(
    @SerializedName("clothes")
    val clothes: MutableList<VenusModelBean>?,
    @SerializedName("hair")
    val hair: MutableList<VenusModelBean>?,
    @SerializedName("head")
    val head: MutableList<VenusModelBean>?,
    @SerializedName("head2")
    val head2: MutableList<VenusModelBean>?,
    @SerializedName("segment")
    val segment: MutableList<VenusModelBean>?,
    @SerializedName("segmentVideo")
    val segmentVideo: MutableList<VenusModelBean>?,
    @SerializedName("sky")
    val sky: MutableList<VenusModelBean>?,
    @SerializedName("venus")
    val venus: MutableList<VenusModelBean>?,
    @SerializedName("venus2")
    val venus2: MutableList<VenusModelBean>?,
    @SerializedName("catDog")
    val catDog: MutableList<VenusModelBean>?,
    @SerializedName("comic")
    val comic: MutableList<VenusModelBean>?,
    @SerializedName("cartoon")
    val cartoon: MutableList<VenusModelBean>?
) {
    /**
     * Prints the catDog list under the label dogCat.
     */
    override fun toString(): String {
        return "VenusModelData(clothes=$clothes, hair=$hair, head=$head, head2=$head2, segment=$segment, segmentVideo=$segmentVideo, sky=$sky, venus=$venus, venus2=$venus2, dogCat=$catDog, comic=$comic, cartoon=$cartoon)"
    }

    /**
     * List equality compares the lists element by element in order. Two null lists count as equal,
     * but a null list and an empty list do not.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is VenusModelData) return false

        if (clothes != other.clothes) return false
        if (hair != other.hair) return false
        if (this.head != other.head) return false
        if (head2 != other.head2) return false
        if (segment != other.segment) return false
        if (segmentVideo != other.segmentVideo) return false
        if (sky != other.sky) return false
        if (venus != other.venus) return false
        if (venus2 != other.venus2) return false
        if (catDog != other.catDog) return false
        if (comic != other.comic) return false
        if (cartoon != other.cartoon) return false

        return true
    }

    /**
     * The nullable hashCode extension returns 0 for a null list, so an object with all twelve
     * lists null hashes to 0. An empty list hashes to 1.
     */
    override fun hashCode(): Int {
        var result = clothes.hashCode()
        result = 31 * result + hair.hashCode()
        result = 31 * result + this.head.hashCode()
        result = 31 * result + head2.hashCode()
        result = 31 * result + segment.hashCode()
        result = 31 * result + segmentVideo.hashCode()
        result = 31 * result + sky.hashCode()
        result = 31 * result + venus.hashCode()
        result = 31 * result + venus2.hashCode()
        result = 31 * result + catDog.hashCode()
        result = 31 * result + comic.hashCode()
        result = 31 * result + cartoon.hashCode()
        return result
    }


}
