package com.dralavo.storage.upload.gcs.api

import androidx.annotation.Keep
import io.reactivex.Observable
import okhttp3.RequestBody
import okhttp3.ResponseBody
import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.Header
import retrofit2.http.POST
import retrofit2.http.Url

@Keep
interface UploadFileApi {

    /**
     * Whole file resumeable upload
     *
     * 1: get upload file location
     * 2: upload the byte stream
     */

    /**
     * GCS上传分两步：
     * 1、 establishes a resumable session for the upload.
     * 2、 uploads the object data.
     */

    /**
     * 步骤1
     * establishes a resumable session for the upload
     *
     * url：上传路径 https://storage.googleapis.com/upload/storage/v1/b/{bucket}/o?uploadType=resumable&name={name}
     *
     * @return response --> status code == 200 && Header Key：Location, 该sessionUrl处理上传数据。
     */
    @POST
    fun getUploadLocation(
        @Url uploadUrl:String?,
        @Header("X-Upload-Content-Type") mimeType: String?,
        @Header("X-Upload-Content-Length") uploadLength: String?,
        @Header("Authorization") authorizationToken: String?,
        @Header("Content-Type") contentType: String?,
        @Header("Content-Length") contentLength: String?,
        @Body body: RequestBody?): Observable<Response<ResponseBody>>


    /**
     * 步骤2：
     * uploads the object data
     * 根据步骤1得到的SessionUrl进行上传动作
     * 注意设置Content-Range，
     *      例： bytes 0-{File.length()}/{File.length()}
     */
    @POST
    fun gcsResumeableUpload(
        @Url uploadUrl:String?,
        @Header("Content-Type") contentType: String?,
        @Header("Content-Length") contentLength: Long,
        @Body body: RequestBody?,
    ): Observable<Response<ResponseBody>>?
}
