/*
 * Runs and tracks downloads of online resources into local files and reports their state to
 * registered listeners. startDownload derives a path and tag, then either reports an existing file
 * as done, joins a download already running under that tag, or starts one through DownloadApi. For
 * each tag it keeps the Disposable, whose presence means the download is running, and the set of
 * list positions waiting on it. releaseResource drops a position and cancels the download once
 * none remain.
 */
package app.resourceselector.download

import android.text.TextUtils
import app.common.util.DownloadTagUtil
import app.download.DownloadApi
import app.download.DownloadResult2
import f.r.v.a.net.RxUtils
import app.resourceselector.model.ResourceInfo
import com.dralavo.storage.downloader.RequestException
import com.yy.bimodule.resourceselector.resource.ResourceSelectorService
import com.yy.bimodule.resourceselector.resource.loader.LocalResource
import io.reactivex.Observer
import io.reactivex.disposables.Disposable
import org.greenrobot.eventbus.EventBus
import tv.athena.core.axis.Axis
import java.io.File
import java.net.URLConnection
import java.util.Collections

/**
 * 下载管理类2
 */
object DownloadManager2 {
  /**
   * Every loading, success and failure call reaches each listener here; iteration also locks the
   * list so adds and removes cannot interleave.
   */
  private val listeners: MutableList<DownloadListener2<LocalResource>> =
    Collections.synchronizedList(mutableListOf())

  /**
   * Carries a download result from the map step to the observer, with the saved file's length and
   * guessed MIME type, which stay 0 and null unless the download succeeded and the file exists.
   */
  data class RequestResultWrap(
    var requestResult: DownloadResult2<*>? = null,
    var mimeType: String? = null,
    var fileLength: Long = 0L
  )

  /**
   * 正在执行下载的任务列表，key : path , value : 列表position的集合
   */
  private val downloadingIds: MutableMap<String, MutableSet<Int>> = Collections.synchronizedMap(
      mutableMapOf()
  )

  /**
   * 执行下载的Disposables，key : path
   */
  private val downloadDisposables: MutableMap<String, Disposable> =
    Collections.synchronizedMap(mutableMapOf())

  private fun addDisposable(url: String, disposable: Disposable) {
    synchronized(downloadDisposables) {
      downloadDisposables[url] = disposable
    }
  }

  /**
   * Several list positions can wait on one tag; a missing set is created on first use.
   */
  private fun addDownloadingId(url: String, position: Int) {
    synchronized(downloadingIds) {
      val set = downloadingIds[url] ?: mutableSetOf()
      set.add(position)
      downloadingIds[url] = set
    }
  }

  fun cancelDownload(url: String) {
    if (isDownloading(url)) {
      removeDownload(url)
    }
  }

  /**
   * Disposes every running download and forgets all waiting positions; listeners stay registered.
   */
  fun clearAll() {
    synchronized(downloadingIds) {
      downloadingIds.clear()
    }
    synchronized(downloadDisposables) {
      for (entry in downloadDisposables) {
        disposeDownload(entry.key)
      }
      downloadDisposables.clear()
    }
  }

  /**
   * A tag counts as downloading from onSubscribe until removeDownload runs on success, failure or
   * cancel.
   */
  fun isDownloading(url: String): Boolean {
    synchronized(downloadDisposables) {
      return downloadDisposables.containsKey(url)
    }
  }

  fun notifyFailure(
    url: Any?,
    localResource: LocalResource,
    throwable: Throwable?
  ) {
    // The tag must be non-null; all positions waiting on it are dropped before listeners hear of
    // the failure.
    removeDownloadingIds(url!!)
    synchronized(listeners) {
      for (downloadListener in listeners) {
        downloadListener.onFailure(url, localResource, throwable)
      }
    }
  }

  fun notifyLoading(
    url: Any?,
    localResource: LocalResource
  ) {
    synchronized(listeners) {
      for (downloadListener in listeners) {
        downloadListener.onLoading(url, localResource)
      }
    }
  }

  fun notifySuccess(
    url: Any?,
    localResource: LocalResource
  ) {
    removeDownloadingIds(url!!)
    synchronized(listeners) {
      for (downloadListener in listeners) {
        downloadListener.onSuccess(url, localResource)
      }
      // Posted on every success, including a file that already existed, in which case length and
      // MIME type are whatever the resource already held.
      EventBus.getDefault()
          .post(
              ResourceInfo(
                  localResource.onLineImage.id, localResource.onLineImage.url,
                  localResource.onLineImage.path, localResource.fileLength, localResource.mimeType
              )
          )
    }
  }

  fun addListener(downloadListener: DownloadListener2<LocalResource>) {
    synchronized(listeners) {
      if (!listeners.contains(downloadListener)) {
        listeners.add(downloadListener)
      }
    }
  }

  private fun removeDownload(url: String) {
    synchronized(downloadDisposables) {
      disposeDownload(url)
      downloadDisposables.remove(url)
    }
  }

  private fun disposeDownload(url: String?) {
    if (url != null && downloadDisposables.containsKey(url)) {
      val disposable = downloadDisposables[url]
      if (disposable != null && !disposable.isDisposed) {
        disposable.dispose()
      }
    }
  }

  private fun removeDownloadingIds(url: Any) {
    synchronized(downloadingIds) {
      downloadingIds.remove(url)
    }
  }

  /**
   * 移除downloadingIds中某个path中需要移除的position
   *
   * @return true 移除后，对应path下的downLoadingIds没有数据，说明不需要该path的下载任务了；false反之
   */
  fun removeDownloadingId(url: String, position: Int): Boolean {
    synchronized(downloadingIds) {
      // Example: positions {3, 5} under a tag; removing 3 returns false, then removing 5 returns
      // true. A tag with no set also returns true, and an emptied set stays in the map.
      val set = downloadingIds[url] ?: mutableSetOf()
      if (!set.isEmpty()) {
        set.remove(position)
      }
      return set.size == 0
    }
  }

  /**
   * 开始执行下载任务
   *
   * @param position 执行下载任务的[LocalResource]在对应数据源中的列表位置
   *
   * @return 下载标识，用来标识执行下载请求的[LocalResource]
   */
  fun startDownload(
    position: Int,
    localResource: LocalResource
  ): String {
    // Non-online resources, or ones lacking online data, are skipped without notifying anyone.
    if (!localResource.isFromOnline || localResource.onLineImage == null) {
      return ""
    }
    // A path already set is reused; otherwise ResourceSelectorService builds one from the image id
    // and url, and it is stored back so releaseResource derives the same tag.
    var path: String? = when {
      !TextUtils.isEmpty(localResource.onLineImage.path) -> {
        localResource.onLineImage.path
      }
      else -> {
        Axis.getService(ResourceSelectorService::class.java)?.createPath(
            localResource.onLineImage.id, localResource.onLineImage.url!!
        )
      }
    }
    localResource.onLineImage.path = path
    val downloadTag = DownloadTagUtil.getDownloadTag(path)
    val file = File(path)
    // 状态：0 下载中，1 成功，2 失败
    if (file.isFile && file.exists()) {
      localResource.onLineImage.status = 1
      localResource.path = localResource.onLineImage.path
      notifySuccess(downloadTag, localResource)
    } else if (isDownloading(downloadTag)) {
      localResource.onLineImage.status = 0
      addDownloadingId(downloadTag, position)
      notifyLoading(downloadTag, localResource)
    } else {
      DownloadApi.downloadObservable(localResource.onLineImage.url!!, path!!)
          .onErrorReturn {
            // Turns a stream error into a status-2 result, so the observer reports it as a failure
            // through onNext.
            DownloadResult2<Any>(
                path, localResource.onLineImage.url, 2, 0L, 0L,
                RequestException.transformException(it)
            )
          }
          .map {
            val requestResultWrap = RequestResultWrap()
            requestResultWrap.requestResult = it
            // Only on success is the file measured and its MIME type guessed from its name.
            if (it.status == 1) {
              val tmpFile = File(path)
              if (tmpFile.isFile && tmpFile.exists()) {
                requestResultWrap.fileLength = tmpFile.length()
                requestResultWrap.mimeType = URLConnection.guessContentTypeFromName(tmpFile.name)
              }
            }
            requestResultWrap
          }
          .compose(RxUtils.applySchedulers())
          .subscribe(object : Observer<RequestResultWrap> {
            override fun onError(e: Throwable) {
              removeDownload(downloadTag)
            }

            override fun onComplete() {
            }

            override fun onNext(requestResultWrap: RequestResultWrap) {
              val result = requestResultWrap.requestResult
              when (result?.status) {
                // Status 0 is an in-progress update; it only keeps the resource status at
                // downloading and sends no callback.
                0 -> {
                  if (requestResultWrap.requestResult != null) {
                    localResource.onLineImage.status = 0
                  }
                }
                1 -> {
                  // The disposable is dropped before listeners run, so isDownloading is already
                  // false inside onSuccess.
                  removeDownload(downloadTag)
                  if (requestResultWrap.requestResult != null) {
                    localResource.onLineImage.status = 1
                    localResource.path = localResource.onLineImage.path
                    localResource.fileLength = requestResultWrap.fileLength
                    localResource.mimeType = requestResultWrap.mimeType
                    notifySuccess(downloadTag, localResource)
                  }
                }
                else -> {
                  removeDownload(downloadTag)
                  if (requestResultWrap.requestResult != null) {
                    localResource.onLineImage.status = 2
                    notifyFailure(
                        downloadTag, localResource, requestResultWrap.requestResult!!.error
                    )
                  }
                }
              }
            }

            // Runs at subscription, before any result, so the tag is registered as downloading and
            // the position recorded before the first status arrives.
            override fun onSubscribe(d: Disposable) {
              addDisposable(downloadTag, d)
              localResource.onLineImage.status = 0
              addDownloadingId(downloadTag, position)
              notifyLoading(downloadTag, localResource)
            }
          })
    }
    // The same tag is passed to every listener call for this download.
    return downloadTag
  }

  /**
   * 移除外部注册的监听
   *
   * @param downloadListener to be released
   */
  fun removeListener(downloadListener: DownloadListener2<LocalResource>) {
    synchronized(listeners) {
      if (listeners.contains(downloadListener)) {
        listeners.remove(downloadListener)
      }
    }
  }

  /**
   * 释放监听，即将需要移除的下载任务从内部的数据结构中移除
   *
   * @param position        列表中要移除的[LocalResource]的位置
   * @param localResource   [LocalResource]
   */
  fun releaseResource(
    position: Int,
    localResource: LocalResource?
  ) {
    if (localResource == null) {
      return
    }
    // Same skip rule as startDownload; nothing is tracked for such resources.
    if (!localResource.isFromOnline || localResource.isFromOnline && localResource.onLineImage == null) {
      return
    }
    var path: String? = if (!TextUtils.isEmpty(localResource.onLineImage.path)) {
      localResource.onLineImage.path
    } else {
      Axis.getService(ResourceSelectorService::class.java)?.createPath(
          localResource.onLineImage.id,
          localResource.onLineImage.url!!
      )
    }
    localResource.onLineImage.path = path
    val downloadTag = DownloadTagUtil.getDownloadTag(path)
    // Example: items at positions 2 and 7 share a tag; releasing 2 keeps the download, and
    // releasing 7 cancels it.
    if (removeDownloadingId(downloadTag, position)) {
      cancelDownload(downloadTag)
    }
  }
}
