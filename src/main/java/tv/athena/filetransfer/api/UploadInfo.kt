package tv.athena.filetransfer.api

import android.os.Parcel
import android.os.Parcelable

/**
 * One upload handed to the transfer process: the files of multipart are POSTed to url as a
 * multipart form, with params as extra form fields and header as request headers.
 */
class UploadInfo(
    val url: String,
    val multipart: List<MultipartInfo>,
    val params: HashMap<String, String>? = null,
    val header: Map<String, String>? = null
) : Parcelable {

    /**
     * One file part: the local path mFile, sent under the field name mName as mFileName with the
     * content type mContentType (defaults are chosen by the uploader when null).
     */
    class MultipartInfo(
        val mFile: String,
        val mName: String? = null,
        val mFileName: String? = null,
        val mContentType: String? = null
    )

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(url)
        dest.writeInt(multipart.size)
        for (part in multipart) {
            dest.writeString(part.mFile)
            dest.writeString(part.mName)
            dest.writeString(part.mFileName)
            dest.writeString(part.mContentType)
        }
        dest.writeMap(params)
        dest.writeMap(header)
    }

    override fun describeContents(): Int = 0

    companion object CREATOR : Parcelable.Creator<UploadInfo> {
        @Suppress("UNCHECKED_CAST")
        override fun createFromParcel(source: Parcel): UploadInfo {
            val url = source.readString() ?: ""
            val parts = (0 until source.readInt()).map {
                MultipartInfo(source.readString() ?: "", source.readString(), source.readString(), source.readString())
            }
            val loader = UploadInfo::class.java.classLoader
            val params = source.readHashMap(loader) as HashMap<String, String>?
            val header = source.readHashMap(loader) as HashMap<String, String>?
            return UploadInfo(url, parts, params, header)
        }

        override fun newArray(size: Int): Array<UploadInfo?> = arrayOfNulls(size)
    }
}
