package com.dralavo.storage.upload.gcs

import android.text.TextUtils
import app.network.NetworkHolder
import app.upload.log.UploadResult
import com.dralavo.common.ZCOMM.StorageTokenReq
import com.dralavo.common.ZCOMM.StorageTokenRsp
import com.ai.fly.base.wup.VF.UserId
import com.dralavo.storage.upload.core.Uploader
import com.dralavo.storage.upload.gcs.api.GcsTokenApi
import com.dralavo.storage.upload.gcs.api.UploadFileApi
import com.dralavo.storage.upload.gcs.request.GcsUploadRequest
import io.reactivex.Observable
import io.reactivex.schedulers.Schedulers
import org.json.JSONException
import org.json.JSONStringer

object GcsUploader : Uploader {
    /**
     * The Retrofit services are created on first use, so NetworkHolder must be ready by the first
     * upload, not when this object loads.
     */
    private val gcsTokenApiLazy = lazy {
        NetworkHolder.getRetrofit().create(GcsTokenApi::class.java)
    }

    private val uploadApiLazy = lazy {
        NetworkHolder.getRetrofit().create(UploadFileApi::class.java)
    }

    private val gcsTokenApi: GcsTokenApi
        get() {
            return gcsTokenApiLazy.value
        }

    internal val uploadApi: UploadFileApi
        get() {
            return uploadApiLazy.value
        }

    /**
     * Wraps the value as a one-key JSON object: "max-age=60" gives {"cacheControl":"max-age=60"}.
     * Returns an empty string if building fails.
     */
    internal fun toCacheControlJson(cacheControl: String): String {
        try {
            return JSONStringer().`object`()
                    .key("cacheControl").value(cacheControl)
                    .endObject().toString()
        } catch (e: JSONException) {
            e.printStackTrace()
        }

        return ""
    }

    internal fun createUploadRequest(
            rsp: StorageTokenRsp,
            uploadFilePath: String
    ): GcsUploadRequest {
        return GcsUploadRequest().apply {
            objectName = buildObjectName(uploadFilePath, rsp.sFilename)
            this.uploadFilePath = uploadFilePath
            token = rsp.sAccessToken
            domain = rsp.sDomain
            bucketName = rsp.sBucketName
            cacheControl = rsp.sCacheControl
        }
    }

    /**
     * Appends the path's extension, dot included, to the server-given name: "a/photo.jpeg" with
     * "abc" gives "abc.jpeg". An extension over five characters, such as ".mpeg4", is dropped.
     */
    private fun buildObjectName(filePath: String, s3Name: String?): String {
        var extension = ""
        val index = filePath.lastIndexOf(".")
        if (index != -1) {
            extension = filePath.substring(index)
            // ignore the extension if it is longer than 5 characters
            if (TextUtils.isEmpty(extension) || extension.length > 5) {
                extension = ""
            }
        }
        return s3Name + extension
    }

    /**
     * Built anew on each call from the current common params.
     */
    private fun createTokenRequest(): StorageTokenReq {
        val commonParams = NetworkHolder.getCommonParams()

        val userId = UserId()
        userId.iAppId = commonParams.versionCode
        userId.lUid = commonParams.timestamp
        userId.sVersion = commonParams.userAgent
        userId.sGuid = commonParams.deviceId
        userId.sCountry = commonParams.country

        val req = StorageTokenReq()
        req.tId = userId

        return req
    }

    override fun uploadFile(filePath: String): Observable<UploadResult> {
        // The token request is built when uploadFile is called, not on subscribe. Each later step
        // needs the previous step's result.
        return gcsTokenApi
                //获取上传需要的STS Token
                .getGcsToken(createTokenRequest())
                //把STS Token进行一次转换，将STS Token换成UploadRequest
                .map(TokenToRequestMapper(filePath))
                //切换线程
                .observeOn(Schedulers.io())
                //调用resumable上传
                .flatMap((ResumableUploadStarter(filePath)))
                //切换线程
                .observeOn(Schedulers.io())
                //执行真实的上传动作
                .flatMap(UploadTaskCreator)
    }

    override fun uploadFileWithProgress(filePath: String): Observable<UploadResult> {
        // This is the same chain as uploadFile except for the final step, which uses the
        // multi-call upload.
        return gcsTokenApi
                //获取上传需要的STS Token
                .getGcsToken(createTokenRequest())
                //把STS Token进行一次转换，将STS Token换成UploadRequest
                .map(ProgressTokenToRequestMapper(filePath))
                //切换线程
                .observeOn(Schedulers.io())
                //调用resumable上传
                .flatMap((ProgressResumableUploadStarter(filePath)))
                //切换线程
                .observeOn(Schedulers.io())
                //执行真实的上传动作
                .flatMap(ProgressUploadTaskCreator)
    }
}
