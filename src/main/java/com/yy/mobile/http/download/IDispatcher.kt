/*
 * Contract for a download scheduler: it starts prioritized downloads as Observables, caps
 * concurrency and reprioritizes tasks by URL.
 */
package com.yy.mobile.http.download

import io.reactivex.Observable

interface IDispatcher{

    fun download(url: String, savePath : String, priority : Int) : Observable<FileInfo>

    fun setMaxDownloadCount(count : Int)

    // 改变某个下载任务的优先级
    fun changeDownloadTaskPriority(url: String, priority : Int) : Boolean

}
