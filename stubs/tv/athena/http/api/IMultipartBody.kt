// Stand-in for tv.athena.http.api.IMultipartBody of the athena HTTP SDK: one file part of a
// multipart upload (implemented by app.http.multipart.MultipartFileBody).
package tv.athena.http.api

import java.io.File

interface IMultipartBody {
    val mimeType: String
    val name: String
    val fileName: String?
    val file: File
}
