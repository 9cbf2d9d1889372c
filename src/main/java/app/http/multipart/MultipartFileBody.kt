/*
 * Wraps a content type, part name, optional file name and file as an IMultipartBody, exposing each
 * constructor argument through an overridden property.
 */
package app.http.multipart

import tv.athena.http.api.IMultipartBody
import java.io.File

class MultipartFileBody constructor(
        mContentType: String,
        mName: String,
        mFileName: String?,
        mFile: File
) : IMultipartBody {
    override val mimeType: String = mContentType
    override val name: String = mName
    override val fileName: String? = mFileName
    override val file: File = mFile
}
