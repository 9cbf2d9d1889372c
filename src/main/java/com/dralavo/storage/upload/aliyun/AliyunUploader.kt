/*
 * Uploads a local file to Alibaba Cloud OSS with temporary STS credentials requested from the
 * server on every upload. Each upload asks StsApi for credentials, maps the reply into an
 * AliyunUploadRequest, then flat-maps that request into an observable upload task, with or without
 * progress. The mapping step reuses or rebuilds one shared OSS client, and derives the object key
 * and CDN URL. The client, its credential provider and its endpoint are shared state guarded by
 * this object's monitor.
 */
package com.dralavo.storage.upload.aliyun

import android.text.TextUtils
import com.alibaba.sdk.android.oss.ClientConfiguration
import com.alibaba.sdk.android.oss.OSS
import com.alibaba.sdk.android.oss.OSSClient
import com.alibaba.sdk.android.oss.common.OSSLog
import com.alibaba.sdk.android.oss.common.auth.OSSStsTokenCredentialProvider
import com.dralavo.common.ZCOMM.STSReq
import com.dralavo.common.ZCOMM.STSRsp
import com.ai.fly.base.wup.VF.UserId
import com.dralavo.storage.upload.core.Uploader
import app.network.NetworkHolder
import app.upload.aliyun.AliyunProgressUploadTask
import app.upload.aliyun.AliyunUploadRequest
import app.upload.aliyun.AliyunUploadTask
import app.upload.aliyun.StsApi
import app.upload.log.UploadResult
import app.task.CallObservableAdapter
import app.sdk.wup.api.core.ResponseWrapper
import io.reactivex.Observable
import io.reactivex.functions.Function

/** 阿里云上传文件助手 */
object AliyunUploader : Uploader {

  // OSS 服务接口
  private val mOssServer get() = NetworkHolder.getRetrofit().create(StsApi::class.java)

  /**
   * These three fields are replaced together in createOssIfNeed and are only read under the
   * AliyunUploader lock.
   */
  private var mEndPoint: String? = null
  private var mTokenProvider: OSSStsTokenCredentialProvider? = null
  private var mOss: OSS? = null

  init {
    // Turns on OSS SDK logging once, when this object is first initialized.
    OSSLog.enableLog()
  }

  /**
   * This locks the same monitor as the synchronized(AliyunUploader) blocks in the mappers, and the
   * lock is reentrant. So the nested call does not deadlock, and creating the client and reading
   * mOss happen as one step.
   */
  @Synchronized
  private fun createOssIfNeed(
    accessKeyId: String,
    secretKeyId: String,
    securityToken: String,
    endPoint: String,
  ) {
    // Rebuilds when there is no client yet or when any credential or the endpoint differs.
    // Identical STS values keep the existing client.
    val needCreate =
      mTokenProvider == null ||
        mEndPoint == null ||
        mTokenProvider!!.accessKeyId != accessKeyId ||
        mTokenProvider!!.secretKeyId != secretKeyId ||
        mTokenProvider!!.securityToken != securityToken ||
        mEndPoint != endPoint
    if (needCreate) {
      mTokenProvider = OSSStsTokenCredentialProvider(accessKeyId, secretKeyId, securityToken)
      mEndPoint = endPoint
      val conf =
        ClientConfiguration().apply {
          // Both timeouts are in milliseconds: 60 * 1000 = 60000 ms, or 60 seconds.
          connectionTimeout = 60 * 1000 // 连接超时
          socketTimeout = 60 * 1000 // socket超时
          maxConcurrentRequest = 5 // 最大并发请求数
          maxErrorRetry = 2 // 最大重试次数
        }
      val applicationContext = NetworkHolder.getContext()
      mOss = OSSClient(applicationContext, mEndPoint, mTokenProvider, conf)
    }
  }

  /**
   * The extension runs from the first "." in the file name to the end, and is kept only if it is at
   * most 5 characters. For example, "pic.jpeg" with prefix "k1" gives "k1.jpeg", while
   * "clip.webm.tmp" yields ".webm.tmp" (9 characters) and gives just "k1".
   */
  private fun buildObjectKey(filePath: String, objectPrefix: String): String {
    // The search starts just after the last "/", so dots in directory names are ignored. For
    // "/a.b/pic.jpeg" it finds ".jpeg". With no "/", lastIndexOf gives -1 and the search starts at
    // 0.
    val index = filePath.indexOf(".", filePath.lastIndexOf("/") + 1)
    val ext =
      if (index != -1) {
        val subString = filePath.substring(index)
        if (!TextUtils.isEmpty(subString) && subString.length <= 5) {
          subString
        } else {
          ""
        }
      } else {
        ""
      }
    return "$objectPrefix$ext"
  }

  private fun buildStsRequest(): STSReq {
    val params = NetworkHolder.getCommonParams()
    return STSReq().also {
      it.tId =
        UserId().also { id ->
          id.iAppId = params.versionCode
          id.lUid = params.timestamp
          id.sVersion = params.userAgent
          id.sGuid = params.deviceId
          id.sCountry = params.country
        }
    }
  }

  /**
   * STS request, then request mapping, then upload. An UploadException thrown by the mapper
   * reaches subscribers as onError.
   */
  override fun uploadFile(filePath: String): Observable<UploadResult> {
    return mOssServer
      .requestSts(buildStsRequest())
      .map(UploadRequestMapper(filePath))
      .flatMap(UploadFlatMapper)
  }

  /**
   * Same pipeline as uploadFile, but the upload step is an AliyunProgressUploadTask run through
   * fromProgressTask.
   */
  override fun uploadFileWithProgress(filePath: String): Observable<UploadResult> {
    return mOssServer
      .requestSts(buildStsRequest())
      .map(UploadWithProgressMapper(filePath))
      .flatMap(UploadProgressFlatMapper)
  }

  /** 上传请求转换 */
  class UploadRequestMapper(private val filePath: String) : Function<ResponseWrapper<STSRsp>, AliyunUploadRequest> {

    /** @throws UploadException 抛错 ~ */
    override fun apply(wupResult: ResponseWrapper<STSRsp>): AliyunUploadRequest {
      // Needs both a non-negative code and non-null data; if either fails, control falls through
      // to the throw.
      if(wupResult.code >= 0) {
        wupResult.data?.let { stsRsp ->
          val oss = synchronized(AliyunUploader) {
            createOssIfNeed(stsRsp.sAccessKeyId, stsRsp.sAccessKeySecret, stsRsp.sSecurityToken, stsRsp.sEndpoint)
            mOss!!
          }
          val objectKey = buildObjectKey(filePath, stsRsp.sFilename)
          // A slash is inserted only when needed. Domain "d/" or "d" with key "k1.jpeg" both give
          // "d/k1.jpeg".
          val cdnUrl =
                  if (stsRsp.sDomain.endsWith("/")) stsRsp.sDomain.toString() + objectKey
                  else stsRsp.sDomain.toString() + "/" + objectKey
          return AliyunUploadRequest(cdnUrl, objectKey, filePath, stsRsp.sBucketName, oss)
        }
      }
      // Reached for a negative code or null data; the message carries the code.
      throw UploadException("getSTS fail code=${wupResult.code}")
    }
  }

  /** 转换成上传任务并执行 */
  object UploadFlatMapper : Function<AliyunUploadRequest, Observable<UploadResult>> {
    override fun apply(uploadRequest: AliyunUploadRequest): Observable<UploadResult> {
      // CallObservableAdapter turns the plain upload task into the Observable that flatMap
      // subscribes to.
      return CallObservableAdapter.fromTask(AliyunUploadTask(uploadRequest))
    }
  }

  /** 上传请求转换（带进度） */
  class UploadWithProgressMapper(private val filePath: String) : Function<ResponseWrapper<STSRsp>, AliyunUploadRequest> {
    /** @throws UploadException 抛错 ~ */
    override fun apply(wupResult: ResponseWrapper<STSRsp>): AliyunUploadRequest {
      // Same credential check, client reuse, key and URL derivation as UploadRequestMapper.
      if(wupResult.code >= 0) {
        wupResult.data?.let { stsRsp ->
          val oss = synchronized(AliyunUploader) {
            createOssIfNeed(stsRsp.sAccessKeyId, stsRsp.sAccessKeySecret, stsRsp.sSecurityToken, stsRsp.sEndpoint)
            mOss!!
          }
          val objectKey = buildObjectKey(filePath, stsRsp.sFilename)
          val cdnUrl =
                  if (stsRsp.sDomain.endsWith("/")) stsRsp.sDomain.toString() + objectKey
                  else stsRsp.sDomain.toString() + "/" + objectKey
          return AliyunUploadRequest(cdnUrl, objectKey, filePath, stsRsp.sBucketName, oss)
        }
      }
      throw UploadException("getSTS fail code=${wupResult.code}")
    }
  }

  /** 转换成上传任务并执行 */
  object UploadProgressFlatMapper : Function<AliyunUploadRequest, Observable<UploadResult>> {
    override fun apply(uploadRequest: AliyunUploadRequest): Observable<UploadResult> {
      // Wraps the upload in AliyunProgressUploadTask and adapts it with fromProgressTask.
      return CallObservableAdapter.fromProgressTask(AliyunProgressUploadTask(uploadRequest))
    }
  }
}
