package com.dralavo.velrenix.download

import app.template.download.BaseDownloadTask2
import app.template.download.DownloadCallback

import tv.athena.annotation.ProguardKeepClass

/**
 * 下载接口
 *
 */
@ProguardKeepClass
interface ComponentDownloadService {

    /**
     * 默认的保存路径
     *
     */
    var defaultSaveRootPath: String?

    /**
     * 提交一个下载任务
     *
     * @param task 下载任务
     * @return 下载任务的tag
     */
    fun startTask(task: BaseDownloadTask2<*>): String

    /**
     * 提交多个下载任务
     *
     * @param tasks 同时进行的下载任务
     * @param callback 同时下载多个任务时，指定整个下载队列的回调
     * @return 下载任务的tag
     */
    fun startTask(tasks: List<BaseDownloadTask2<*>>,
                  callback: DownloadCallback<List<BaseDownloadTask2<*>>>): String

    /**
     * 注册下载回调
     *
     * @param downloadCallback 下载回调
     */
    fun register(downloadCallback: DownloadCallback<BaseDownloadTask2<*>>)

    /**
     * 取消注册下载回调
     *
     * @param downloadCallback 下载回调
     */
    fun unRegister(downloadCallback: DownloadCallback<BaseDownloadTask2<*>>)

    /**
     * 取消下载任务
     *
     * @param tag 下载任务的tag
     */
    fun cancel(tag: String)

    /**
     * 创建并返回一个下载路径
     *
     * @param taskId 下载id
     * @param fileName 文件名称
     * @param rootDir 保存的根目录
     */
    fun createPath(taskId: Long, fileName: String, rootDir: String): String

    /**
     * 取消所有下载任务
     */
    fun cancelAllTask()

    /**
     * 是否正在下载中
     * @param tag 下载任务的tag
     */
    fun isDownloading(tag: String): Boolean
}
