/*
 * Declares Retrofit GET endpoints that send every parameter as a query string and return each
 * reply as an RxJava Observable. The three 1.0 paths share appId, sign and data queries.
 */
package com.bi.minivideo.data.http.api

import com.bi.minivideo.data.bean.ResponseResult
import com.bi.minivideo.data.bean.automaticlog.MarkReportDoneResult
import com.bi.minivideo.data.bean.capturetimeextend.CaptureTimeExtendResult
import com.bi.minivideo.data.http.ResultRoot

import io.reactivex.Observable

import retrofit2.http.GET
import retrofit2.http.Query

interface iSodaApi {

	/**
	 * Sends uid and hdid, and parses the reply into MarkReportDoneResult.
	 */
	@GET("/client/markReportDone")
	fun markReportDone(@Query("uid") uid: Long, @Query("hdid") hdid: String) : Observable<MarkReportDoneResult>

	/**
	 * Only uid is sent; data in the reply may be null, so check it before reading extend.
	 */
	@GET("/durationExtend/uidExtend")
	fun isCaptureMaxTimeExtended(@Query("uid") uid: Long) : Observable<CaptureTimeExtendResult>

	/**
	 * 删除视频
	 * @param appId 应用ID
	 * @param sign 签名
	 */
	@GET("/1.0/deleteVideoByResid")
	fun deleteVideoByResid(
			@Query("appId") appId:String,
			@Query("sign") sign:String,
			@Query("data") data:String): Observable<ResultRoot<ResponseResult<Any>>>

	/**
	 * 举报视频
	 * @param appId 应用ID
	 * @param sign 签名
	 */
	@GET("/1.0/reportVideo")
	fun reportVideo(
			@Query("appId") appId:String,
			@Query("sign") sign:String,
			@Query("data") data:String): Observable<ResultRoot<ResponseResult<Any>>>

	/**
	 * Takes the same three queries as the other 1.0 calls, and its payload is the untyped Any.
	 */
	@GET("/1.0/expose/addHiddoExpose")
	fun addHiddoExpose(
			@Query("appId") appId: String,
			@Query("sign") sign:String,
			@Query("data") data:String): Observable<ResultRoot<ResponseResult<Any>>>

}
