/*
 * Describes one image by media id, Uri, display name and path; toString labels mediaId as id.
 */
package app.media.image

import android.net.Uri

data class ImageBean(val mediaId: Long, val uri: Uri, val displayName: String, val path: String) {
    override fun toString(): String {
        return "ImageBean(id=$mediaId, uri=$uri, displayName=$displayName, path=$path)"
    }
}
