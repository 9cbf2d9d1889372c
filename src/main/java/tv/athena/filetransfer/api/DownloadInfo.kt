package tv.athena.filetransfer.api

import android.os.Parcel
import android.os.Parcelable

/**
 * One download handed to the transfer process: the file at url is saved as filePath/fileName.
 * isContinuing: an interrupted download resumes with a Range request from the bytes already saved.
 * priority: queue order when the process is busy (app.transfer.status.ResultCode values).
 */
class DownloadInfo(
    val url: String,
    val filePath: String,
    val fileName: String,
    val isContinuing: Boolean = false,
    val priority: Int = 0
) : Parcelable {

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(url)
        dest.writeString(filePath)
        dest.writeString(fileName)
        dest.writeInt(if (isContinuing) 1 else 0)
        dest.writeInt(priority)
    }

    override fun describeContents(): Int = 0

    companion object CREATOR : Parcelable.Creator<DownloadInfo> {
        override fun createFromParcel(source: Parcel): DownloadInfo = DownloadInfo(
            source.readString() ?: "", source.readString() ?: "", source.readString() ?: "",
            source.readInt() == 1, source.readInt()
        )

        override fun newArray(size: Int): Array<DownloadInfo?> = arrayOfNulls(size)
    }
}
