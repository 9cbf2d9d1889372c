/*
 * Holds one album's name and its image file paths.
 */
package f.f.e.o.k.h.y0.album

class AlbumBucket(val bucketName: String = "ALBUM", val imageList: MutableList<String> = ArrayList())
