package app.transfer.callback

import app.http.multipart.MultipartFileBody
import app.http.annotation.FormMap
import app.http.annotation.Get
import app.http.annotation.Header
import app.http.annotation.PartList
import app.http.annotation.Post
import app.http.annotation.Url
import java.io.InputStream
import tv.athena.http.api.IRequest
import tv.athena.http.api.IUpLoadRequest

/**
 * 文件请求Api
 */
interface FileRequestApi {
    /**
     * 文件上传
     */
    @Post
    fun uploadFile(@Url url: String, @PartList files: List<MultipartFileBody>, @FormMap params: Map<String, String>): IUpLoadRequest<String>

    /**
     * 请求下载文件
     */
    @Get
    fun downloadFile(@Url url: String): IRequest<InputStream>

    /**
     * 断点续传文件下载
     */
    @Get
    fun downloadFileRange(@Url url: String, @Header(key = "Range") range: String): IRequest<InputStream>


}
