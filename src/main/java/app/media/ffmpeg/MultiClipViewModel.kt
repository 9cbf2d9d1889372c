/*
 * Keeps the photos and videos picked for a multi-clip edit, turns each pick into a clip entry, and
 * later transcodes, joins and saves the clips as a draft. addImage and addVideo fill imageList or
 * videoList and previewList. photoToVideo renders every photo in previewList into a short video
 * and passes each item to addSelected, which builds a MultiClipVideoInfo in clipVideoList.
 * autoClipAll trims the clips to fit maxDuration. saveClips sets the output paths, transcodes the
 * clips one by one, joins them into draft.src, grabs cover frames and writes the draft record,
 * with progress running 0–50 for transcoding and 50–100 for joining. draftId, draft, the shared
 * editor and saveDisposable hold the state that these steps share.
 */
package app.media.ffmpeg

import androidx.annotation.IntDef
import androidx.annotation.MainThread
import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import app.config.NamedValue
import app.filecache.MediaStoreHelper
import com.zalsaza.mediarecord.MediaConcat
import com.zalsaza.mediarecord.VideoComposer
import com.zalsaza.mediarecord.MediaListener
import com.zalsaza.mediarecord.MediaTranscoder
import com.zalsaza.mediarecord.SnapshotBuilder
import app.stats.StatsReporter
import app.task.CallObservableAdapter
import app.common.rx.ProgressUploadTask
import app.task.UploadTask
import app.ui.util.RecordFileUtils
import app.video.clip.ClipVideoInfo
import app.video.local.SnapshotProgress
import app.video.main.draft.DraftDirectory
import com.bi.minivideo.data.bean.VideoInfo
import com.bi.minivideo.data.core.ICameraCore
import com.bi.minivideo.main.camera.VideoRecordConstants
import com.bi.minivideo.main.camera.localvideo.multiclip.ChooseBean
import com.bi.minivideo.main.camera.localvideo.multiclip.LocalInfo
import com.bi.minivideo.main.camera.localvideo.multiclip.MultiClipVideoInfo
import com.bi.minivideo.main.camera.model.CameraModel
import com.bi.minivideo.opt.RecordPrivate
import com.dralavo.commonutil.system.RuntimeContext
import com.yy.mobile.config.BasicConfig
import com.yy.mobile.util.FP
import com.yy.mobile.util.FileUtil
import com.yy.mobile.util.VersionUtil
import com.yy.mobile.util.log.MLog
import com.yy.mobile.util.taskexecutor.YYTaskExecutor
import io.reactivex.Observable
import io.reactivex.ObservableEmitter
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import java.io.File
import java.io.FilenameFilter
import kotlin.math.ceil
import kotlin.math.max
import kotlin.math.min
import tv.athena.core.axis.Axis

/**
 * 多片段剪辑ViewModel
 */
class MultiClipViewModel : ViewModel() {
  /** 剪辑界面展示的数据源  */
  private var clipVideoList: MutableLiveData<ArrayList<MultiClipVideoInfo>?> = MutableLiveData()

  /** 已选中的片源  */
  private var selectedList: MutableLiveData<ArrayList<LocalInfo>?> = MutableLiveData()

  /**
   * Picked videos; imageList holds picked photos and previewList holds both in the order they were
   * picked.
   */
  private var videoList: MutableLiveData<ArrayList<LocalInfo>?> = MutableLiveData()
  private val imageList: MutableLiveData<ArrayList<LocalInfo>?> = MutableLiveData()
  private val previewList: MutableLiveData<ArrayList<LocalInfo>?> = MutableLiveData()
  /**
   * Joins imageList, videoList and selectedList; bindCombinedSources in init ties it to all three
   * so any change rebuilds it.
   */
  private val combinedList = MediatorLiveData<ArrayList<LocalInfo>?>()
  /**
   * Raised in both addSelected and photoToVideo(photo), so a converted photo takes one id for its
   * video file name and then a newer one as its clip id.
   */
  private var idCounter = 0

  /** 选中的下标默认是0  */
  var pendingIndex = 0
    private set

  /**
   * Together with isClipBusy, decides whether isSelectionValid passes.
   */
  private var canAddClip = false
  var isExporting = false
  private var isClipBusy = false
  /**
   * Changing the limit recomputes the snapshot and range settings of every existing clip; the
   * declared default sets the field directly and does not run the setter.
   */
  var maxDuration: Int = 60000
    set(max) {
      field = max
      // clipVideoList.value is non-null here because init gives it an empty list.
      for (info: MultiClipVideoInfo in clipVideoList.value!!) applyClipSettings(info)
    }
  /**
   * Preview paths saved by the previous reportPreviewChange call, used to tell whether the preview
   * changed.
   */
  private val lastPaths = ArrayList<String>()
  private var isStatsEnabled = false
  /**
   * A single composer shared by all photo conversions; photoToVideo creates it on first use and
   * releaseEditor frees it.
   */
  private var editor: VideoComposer? = null
  private val draftModel = DraftDirectory()
  /**
   * Starts at -1, is replaced in init with the camera model's draft id, and is read again in
   * saveDraftInfo.
   */
  private var draftId = -1L
  private var draft: RecordPrivate
  private val disposables = CompositeDisposable()
  /**
   * Subscription for whichever save stage is running now; disposeSave cancels it, and getSnapshot
   * also calls disposeSave.
   */
  private var saveDisposable: Disposable? = null

  /**
   * Every list gets an empty value before the sources are bound, so the non-null reads in
   * refreshCombinedList and elsewhere succeed.
   */
  init {
    draftId = CameraModel.getInstance().draftId
    draft = draftModel.getRecord(draftId)
    clipVideoList.value = ArrayList()
    selectedList.value = ArrayList()
    videoList.value = ArrayList()
    imageList.value = ArrayList()
    previewList.value = ArrayList()
    bindCombinedSources()
  }

  val selectedCount: Int
    /**
     * 选中数据源的大小
     *
     * @return 选中的片源数量
     */
    get() = selectedList.value!!.size

  /**
   * 选中数据
   */
  fun getSelectedList(): MutableLiveData<ArrayList<LocalInfo>?> {
    return selectedList
  }

  fun getVideoList(): MutableLiveData<ArrayList<LocalInfo>?> {
    return videoList
  }

  fun getImageList(): MutableLiveData<ArrayList<LocalInfo>?> {
    return imageList
  }

  fun getPreviewList(): MutableLiveData<ArrayList<LocalInfo>?> {
    return previewList
  }

  val combinedListValue: MediatorLiveData<ArrayList<LocalInfo>?>
    get() = combinedList

  fun getClipVideoList(): MutableLiveData<ArrayList<MultiClipVideoInfo>?> {
    return clipVideoList
  }

  /**
   * 选中资源的类型
   *
   * @return [ClipSourceType]
   */
  val selectedState: Int
    get() {
      // Counts come from imageList and videoList, not from selectedList; with 0 photos and 0
      // videos neither branch matches and mixed is returned.
      val videoCount: Int = videoList.value!!.size
      val photoCount: Int = imageList.value!!.size
      return if (photoCount > 0 && videoCount == 0) {
        ClipSourceType.images
      } else if (photoCount == 0 && videoCount > 0) {
        ClipSourceType.video
      } else {
        ClipSourceType.mixed
      }
    }

  /**
   * 获取选中的LocalInfo
   *
   * @param index 选中的LocalInfo下标
   */
  fun getSelectedInfo(index: Int): LocalInfo? {
    // An index outside 0 until selectedCount returns null instead of throwing.
    if (index in 0 until selectedCount) {
      return selectedList.value!![index]
    }
    return null
  }

  /**
   * 添加选中数据
   */
  fun addSelected(info: LocalInfo) {
    // The id is replaced on every add, so a photo already numbered in photoToVideo gets a newer id
    // here.
    info.id = ++idCounter
    // On Android 10, a file outside the app's external cache is first copied to a temp file
    // through its URI, and path, videoPath and localMediaInfo.path are all pointed at the copy;
    // externalCacheDir!! throws if no cache dir is available.
    if (MediaStoreHelper.isAndroid10()) {
      val path = info.path
      if (path != null) {
        val cacheDir = BasicConfig.getInstance().appContext.externalCacheDir!!.absolutePath
        if (!path.contains(cacheDir)) {
          val destPath = MediaStoreHelper.copyToTempFile(
            info.localMediaInfo.uri,
            BasicConfig.getVideoFilenName()
          )
          info.path = destPath
          info.videoPath = destPath
          info.localMediaInfo.path = destPath
        }
      }
    }

    // ArrayList.add always returns true, so a clip is built for each call, including when the same
    // info is added twice.
    if (selectedList.value!!.add(info)) {
      val clip = MultiClipVideoInfo(info.videoPath, info.durationMs)
      // Runs before clipEnd is set below, so clipVideoInfo.clipEnd keeps the screen length even
      // for a photo trimmed to 1500 ms.
      applyClipSettings(clip)
      // Type 1 is counted as a photo elsewhere; its clip is cut to 1500 ms with transcodeTime 600,
      // while any other type keeps its whole length with transcodeTime 1000.
      if (info.type == 1) {
        clip.clipVideoInfo.transcodeTime = 600
        clip.clipEnd = 1500
      } else {
        clip.clipVideoInfo.transcodeTime = 1000
        clip.clipEnd = clip.videoLength
      }
      // The shared id links the clip to its LocalInfo; the list is changed in place, so
      // clipVideoList observers are not notified here.
      clip.id = info.id
      clipVideoList.value!!.add(clip)
      info.clipInfo = clip
    }
  }

  /**
   * 移除选中的数据
   *
   * @param info 需要移除已选的数据
   */
  fun removeSelected(info: LocalInfo): LocalInfo? {
    // Drops the matching clip through info.clipInfo and re-posts clipVideoList; selectedList is
    // changed in place, so combinedList does not rebuild. info is returned whether or not it was
    // found.
    if (selectedList.value!!.remove(info)) {
      clipVideoList.value!!.remove(info.clipInfo)
      clipVideoList.postValue(clipVideoList.value)
    }
    return info
  }

  /**
   * 选中的片段对应的目标转码路径
   */
  private val destPaths: List<String>?
    get() = clipVideoList.value.takeIf { (it?.size ?: 0) > 0 }?.map { it.destPath }

  /**
   * 添加选中数据
   */
  @MainThread
  fun addImage(info: LocalInfo) {
    // Setting each list back to its own value is what notifies observers, and it must be done on
    // the main thread; the imageList change also rebuilds combinedList.
    imageList.value!!.add(info)
    imageList.value = imageList.value
    previewList.value!!.add(info)
    previewList.value = previewList.value
  }

  /**
   * 移除选中数据
   */
  @MainThread
  fun removeImage(info: LocalInfo) {
    // Same pattern as addImage: change the list in place, then set the value again to notify
    // observers.
    imageList.value!!.remove(info)
    imageList.value = imageList.value
    previewList.value!!.remove(info)
    previewList.value = previewList.value
  }

  /**
   * 添加选中数据
   */
  @MainThread
  fun addVideo(info: LocalInfo) {
    // Videos go to videoList and to previewList, so previewList keeps the mixed pick order.
    videoList.value!!.add(info)
    videoList.value = videoList.value
    previewList.value!!.add(info)
    previewList.value = previewList.value
  }

  /**
   * 移除选中数据
   */
  @MainThread
  fun removeVideo(info: LocalInfo) {
    // Removes from both lists and notifies each one, which keeps previewList matching videoList.
    videoList.value!!.remove(info)
    videoList.value = videoList.value
    previewList.value!!.remove(info)
    previewList.value = previewList.value
  }

  /**
   * 预览列表中的照片转成视频后加入选中数据
   *
   * @return 转换进度
   */
  fun photoToVideo(): Observable<Int> {
    // concatMap converts photos one at a time in preview order; videos pass through unchanged.
    // Each result is added on the main thread and gives (index + 1) * 100 / size, so the third of
    // 4 items reports 75. A photo whose conversion fails ends its inner stream without an item and
    // is never added.
    val size = previewList.value!!.size
    if (size > 0) {
      return Observable.fromIterable(previewList.value!!)
        .concatMap { photo: LocalInfo ->
          if (photo.type == 1) {
            photoToVideo(photo)
          } else {
            Observable.just(photo)
          }
        }
        .observeOn(AndroidSchedulers.mainThread())
        .map { info: LocalInfo ->
          MLog.debug(
            TAG,
            "thread " + Thread.currentThread()
          )
          addSelected(info)
          (previewList.value!!.indexOf(info) + 1) * MAX_PERCENT / size
        }
    }
    // With an empty preview there is nothing to convert, and the stream completes at once.
    return Observable.empty()
  }

  /**
   * 图片转视频
   *
   * @param photo 照片资源
   */
  fun photoToVideo(photo: LocalInfo): Observable<LocalInfo> {
    MLog.info(TAG, "photoToVideo " + photo)
    // Each photo becomes a 3000 ms video named photo_to_video_<id>.mp4 in the draft folder.
    photo.id = ++idCounter
    photo.videoPath = buildVideoPath("photo_to_video_" + photo.id)
    photo.durationMs = 3000
    if (!File(photo.videoPath).getParentFile().exists()) {
      File(photo.videoPath).getParentFile().mkdirs()
    }
    // On Android 10 the image is copied by URI to a temp cover file, and the composer reads that
    // copy through photo.path.
    if (MediaStoreHelper.isAndroid10()) {
      val destPath = MediaStoreHelper.copyToTempFile(
        photo.localMediaInfo.uri,
        BasicConfig.getVideoCoverFilenName()
      )
      MLog.info(
        TAG, "photo.localMediaInfo.uri:" + photo.localMediaInfo.uri
            + " destPath:" + destPath
      )
      photo.path = destPath
      photo.localMediaInfo.path = destPath
    }
    // Nothing runs until subscription; concatMap in photoToVideo() subscribes to one of these at a
    // time, which lets them share the single editor whose segments and listener are reset on each
    // run.
    return Observable.create<LocalInfo> { emitter: ObservableEmitter<LocalInfo> ->
      if (editor == null) {
        editor = VideoComposer(BasicConfig.getInstance().appContext)
      }
      // The segment length is given in seconds: 3000 / 1000f = 3.0.
      editor!!.setSegments(arrayListOf(NamedValue(photo.path, photo.durationMs / 1000f)))
      // Output frames are fixed at 544x960 whatever the photo size.
      editor!!.setSize(544, 960)
      editor!!.setOutputPath(photo.videoPath)
      editor!!.setListener(object : MediaListener {
        override fun onEnd() {
          MLog.info(
            TAG, "photoToVideo end " + photo + " , thread "
                + Thread.currentThread()
          )
          emitter.onNext(photo)
          emitter.onComplete()
        }

        override fun onError(errorType: Int, error: String?) {
          MLog.error(TAG, "photoToVideo error " + errorType + ", " + error)
          // An error completes without emitting, so the photo is skipped instead of failing the
          // whole conversion.
          emitter.onComplete()
        }

        override fun onProgress(progress: Float) {
          MLog.info(TAG, "photoToVideo progress " + progress)
        }

        override fun onExtraInfo(extraType: Int, extraInfo: String?) {
        }
      })
      editor!!.start()
    }
  }

  /**
   * 合并数据源的变化
   */
  fun bindCombinedSources() {
    // Called once from init; a second call would add the same sources with new lambdas, which
    // MediatorLiveData rejects with IllegalArgumentException.
    combinedList.addSource(imageList) { refreshCombinedList() }
    combinedList.addSource(videoList) { refreshCombinedList() }
    combinedList.addSource(selectedList) { refreshCombinedList() }
  }

  /**
   * 在后台线程释放图片转视频工具
   */
  fun releaseEditor() {
    // Takes a local copy and releases it on a background executor, then clears the field from that
    // thread.
    val current = editor
    if (current != null) {
      YYTaskExecutor.execute {
        current.release()
        editor = null
      }
    }
  }

  /**
   * 视频截取
   */
  fun transcodeClip(info: MultiClipVideoInfo): Observable<MultiClipVideoInfo> {
    // The output folder is created first; a missing source returns an empty stream, so that clip
    // sends no progress during save.
    ensureParentDir(info.destPath)
    if (!FileUtil.isFileExist(info.srcPath)) {
      return Observable.empty()
    }
    return CallObservableAdapter.fromProgressTask(TranscodeVideoCall(info))
  }

  private fun ensureParentDir(path: String?) {
    File(path).parentFile?.mkdirs()
  }

  /**
   * 获取视频截帧，使用默认的宽高
   *
   * @param path       源文件
   * @param outputPath 保存截帧的文件夹
   * @param count      截帧张数
   */
  fun getSnapshot(
    clipVideoInfo: ClipVideoInfo, path: String, outputPath: String, startTime: Int, duration: Int, count: Int
  ): Observable<SnapshotProgress> {
    // Uses the recording width and height from VideoRecordConstants.
    return getSnapshot(
      clipVideoInfo, path, outputPath, startTime, duration,
      count, VideoRecordConstants.getVideoWidth(), VideoRecordConstants.getVideoHeight()
    )
  }

  /**
   * 根据视频时长计算截帧数量
   */
  fun computeClipDuration(videoLength: Int): Int {
    // The result is at least frameRate, grows with videoLength times qualityLevel, and is capped
    // at maxDuration; save passes it to getCoverSnapshot as the frame count.
    val defaultInterval: Int = VideoRecordConstants.frameRate
    val maxCount: Int = VideoRecordConstants.qualityLevel
    return min(
      max(defaultInterval, videoLength * maxCount),
      VideoRecordConstants.maxDuration
    )
  }

  /**
   * 获取目标路径
   */
  private fun buildVideoPath(name: String): String {
    // Every generated video goes in the current draft's folder as <name>.mp4.
    return draftModel.getDraftDir(draftId) + File.separator + name + ".mp4"
  }

  /**
   * 获取视频截帧
   *
   * @param path       源文件
   * @param outputPath 保存截帧的文件夹
   * @param count      截帧张数
   * @param width      截帧宽度
   * @param height     截帧高度
   */
  fun getSnapshot(
    clipVideoInfo: ClipVideoInfo, path: String, outputPath: String, startTime: Int, duration: Int,
    count: Int, width: Int, height: Int
  ): Observable<SnapshotProgress> {
    // Cancels the active save stage and empties outputPath, so the folder holds only the frames
    // from this run.
    disposeSave()
    FileUtil.deleteDir(outputPath)
    return CallObservableAdapter.fromProgressTask(
      SnapshotCall(
        path,
        outputPath, startTime, duration, count, width, height
      )
    )
  }

  /**
   * 截取帧工具类
   *
   * @param path       源文件
   * @param outputPath 保存截帧的文件夹
   * @param width      截帧宽度
   * @param height     截帧高度
   */
  open class SnapshotCall(
    private val path: String,
    private val outputPath: String,
    private val startTime: Int,
    private val duration: Int,
    private val count: Int,
    private val width: Int,
    private val height: Int
  ) : ProgressUploadTask<SnapshotProgress> {
    /**
     * Kept so that cancel can reach the running builder; it is set just before start.
     */
    private var editor: SnapshotBuilder? = null
    private var callback: ProgressUploadTask.ProgressCallback<SnapshotProgress>? = null

    /**
     * Written by cancel and read inside the builder's callbacks, so it is volatile.
     */
    @Volatile
    var isCancelled: Boolean = false
      private set

    /**
     * Builds and starts a frame grab over startTime..duration and reports progress as
     * SnapshotProgress; the result of the grab arrives only through the listener.
     */
    override fun start(callback: ProgressUploadTask.ProgressCallback<SnapshotProgress>?) {
      this.callback = callback
      MLog.info(
        TAG,
        "getSnapshot path = %s, outputPath = %s, startTime = %s, duration = %s, count = %s width = %s, height =%s",
        path, outputPath, startTime, duration, count, width, height
      )
      val beginTime = System.currentTimeMillis()
      val editor = SnapshotBuilder()
      editor.setInput(path, outputPath)
      // The startTime_ prefix tags each frame file with the start of its range.
      editor.setPrefix(startTime.toString() + "_")
      editor.setCount(count)
      editor.setSize(width, height)
      editor.setQuality(70)
      editor.setListener(object : MediaListener {
        override fun onEnd() {
          // The .jpg files are counted only for the log line.
          val imageList: Array<File>? =
            File(outputPath).listFiles(FilenameFilter { _, name -> name.endsWith(".jpg") })
          MLog.info(
            TAG, "getSnapshot onEnd() cost time=%s, outputPath = %s size = %s",
            System.currentTimeMillis() - beginTime, outputPath,
            if (imageList == null) 0 else imageList.size
          )
          // After cancel no further events reach the callback, but the builder is still released.
          if (!isCancelled) {
            this@SnapshotCall.callback?.onNext(SnapshotProgress(count, count, outputPath))
            this@SnapshotCall.callback?.onComplete()
          }
          this@SnapshotCall.editor?.release()
        }

        override fun onError(errorType: Int, error: String) {
          MLog.error(TAG, "getSnapshot onError " + error)
          if (!isCancelled) {
            this@SnapshotCall.callback?.onError(RuntimeException("getSnapshot error"))
          }
          this@SnapshotCall.editor?.release()
        }

        override fun onProgress(progress: Float) {
          MLog.debug(TAG, "getSnapshot progress = " + progress)
          // Progress below 1 is turned into a count of done frames, e.g. count 10 and progress
          // 0.35 give 3; the full count is sent only from onEnd.
          if (progress < 1.0) {
            this@SnapshotCall.callback?.onNext(
              SnapshotProgress(
                count,
                (progress * count).toInt(),
                outputPath
              )
            )
          }
        }

        override fun onExtraInfo(extraType: Int, extraInfo: String) {
        }
      })
      // The range is set before start.
      editor.setRange(startTime, duration)
      this.editor = editor
      editor.start()
    }

    /**
     * The flag is set first so that callbacks arriving during cancel send no events.
     */
    override fun cancel() {
      isCancelled = true
      editor?.cancel()
      editor?.release()
    }
  }

  /**
   * 计算总片段时长
   */
  fun calculateTotalClipDuration(): Long {
    // Sums clipEnd - clipStart over all clips, in milliseconds.
    var totalDuration: Long = 0
    for (info: MultiClipVideoInfo in clipVideoList.value!!) {
      totalDuration += info.clipEnd - info.clipStart
    }
    return totalDuration
  }

  /**
   * 片段总时长是否超过给定时长
   */
  fun isOverDuration(duration: Int): Boolean {
    return calculateTotalClipDuration() > duration
  }

  /**
   * 选中的图片和视频数量是否在限制内，且可以继续
   */
  fun isSelectionValid(): Boolean {
    // Limits come from the ChooseBean's image and video fields and are checked against imageList
    // and videoList; a busy clip step or canAddClip being false also fails the check.
    val bean: ChooseBean = ClipCounter.createBean()
    return (imageList.value?.size ?: 0) <= bean.image &&
        (videoList.value?.size ?: 0) <= bean.video &&
        !isClipBusy && canAddClip
  }

  /**
   * 整理时长
   */
  private fun arrangeDuration(
    pre: Int,
    list: ArrayList<MultiClipVideoInfo>
  ): Result {
    // One pass of the budget split. Clips shorter than budget / size are kept and their length is
    // taken off the budget; the rest are returned for another pass. If none is shorter, every clip
    // longer than the average is cut to it and the returned list is empty. Example: budget 60000
    // with clips 10000, 40000 and 50000 gives average 20000, keeps 10000 and returns (50000,
    // [40000, 50000]).
    var pre = pre
    val remove = ArrayList<MultiClipVideoInfo>()
    remove.addAll(list)

    if (list.size > 0) {
      val average = pre / list.size
      MLog.info(
        TAG, "clip duration " + pre + ", size "
            + list.size + ", average " + average
      )

      var remain = pre
      for (info: MultiClipVideoInfo in list) {
        MLog.info(TAG, "clip " + info)
        val duration = info.clipEnd - info.clipStart
        if (duration < average) {
          remove.remove(info)
          remain -= duration.toInt()
        }
      }
      // No clip was short enough to keep, so the remaining clips share the budget equally; integer
      // division can leave the total a few ms under it.
      if (remain == pre) {
        // 均分平整
        for (info: MultiClipVideoInfo in list) {
          MLog.info(TAG, "clip " + info)
          if (info.clipEnd - info.clipStart > average) {
            info.clipEnd = info.clipStart + average
          }
        }
        remove.clear()
      }
      // An empty list returns the budget unchanged with an empty list.
      pre = remain
    }
    return Result(pre, remove)
  }

  fun ensureCoverPath() {
    // Only fills a missing cover, using the first .jpg that File.list returns; File.list gives no
    // fixed order.
    if (FP.empty(draft.mCoverPath)) {
      val coverDir = draftModel.getCoverDir(draftId)
      if (FP.empty(coverDir)) {
        return
      }
      val coverList = File(coverDir).list { _, name -> name.endsWith(".jpg") }
      if (FP.empty(coverList)) {
        return
      }
      draft.mCoverPath = coverDir + File.separator + coverList[0]
    }
  }

  /**
   * 是否可以添加剪辑资源
   */
  val isCanAddClip: Boolean
    get() = canAddClip

  /**
   * 根据条件设置是否添加剪辑资源
   */
  fun setCanAddClip(canAddClip: Boolean) {
    // Read back through isCanAddClip and used by isSelectionValid.
    this.canAddClip = canAddClip
  }

  fun setClipBusy(clipBusy: Boolean) {
    isClipBusy = clipBusy
  }

  fun resetPendingIndex() {
    // Points at the slot just past the last selected item, so takePendingInfo returns null until
    // another item is added.
    pendingIndex = selectedCount
  }

  fun takePendingInfo(): LocalInfo? {
    // Reads the item and resets the index to 0.
    val info = getSelectedInfo(pendingIndex)
    pendingIndex = 0
    return info
  }

  /**
   * 截取视频封面
   *
   * @param srcPath   源文件
   * @param coverPath 保存封面文件夹
   * @param count     封面张数
   */
  fun getCoverSnapshot(
    srcPath: String, coverPath: String, width: Int, height: Int, count: Int
  ): Observable<Int> {
    // Emits 1 once the cover frames are written.
    return CallObservableAdapter.fromTask(
      SnapshotVideoCall(
        srcPath = srcPath,
        coverPath = coverPath,
        width = width,
        height = height,
        count = count
      )
    )
  }

  /**
   * Grabs count cover frames of size width x height from srcPath into a cleared coverPath, and
   * reports success or failure once through the UploadTask callback.
   */
  open class SnapshotVideoCall(
    private val srcPath: String,
    private val coverPath: String,
    private val width: Int,
    private val height: Int,
    private val count: Int
  ) : UploadTask<Int> {
    private var editor: SnapshotBuilder? = null
    private var callback: UploadTask.UploadCallback<Int>? = null
    /**
     * The folder is wiped before the grab so that only the new 1_ frames remain.
     */
    override fun execute(callback: UploadTask.UploadCallback<Int>?) {
      this.callback = callback
      val editor = SnapshotBuilder()
      //截取帧， 需要先清空封面文件夹
      FileUtil.deleteDir(coverPath)
      editor.setInput(srcPath, coverPath)
      editor.setPrefix("1_")
      editor.setCount(count)
      editor.setSize(width, height)
      editor.setQuality(70)
      editor.setListener(object : MediaListener {
        override fun onEnd() {
          MLog.info(TAG, "end snapshotVideo coverPath " + coverPath)
          // The value 1 only signals that the grab finished.
          this@SnapshotVideoCall.callback?.onSuccess(1)
          this@SnapshotVideoCall.editor?.release()
        }

        override fun onError(errorType: Int, error: String) {
          MLog.error(
            TAG,
            "error snapshotVideo = errorType = "
                + errorType + ", error = " + error
          )
          this@SnapshotVideoCall.callback?.onFailure(RuntimeException(error))
          this@SnapshotVideoCall.editor?.release()
        }

        override fun onProgress(progress: Float) {
          MLog.debug(TAG, "progress snapshotVideo = " + progress)
        }

        override fun onExtraInfo(extraType: Int, extraInfo: String) {
        }
      })
      editor.start(0.0)
      this.editor = editor
    }

    override fun cancel() {
      editor?.cancel()
      editor?.release()
    }
  }

  /**
   * Transcodes one clip to its destPath with its trim range, rotation and size, and sends the
   * updated info on each progress tick and at the end.
   */
  open class TranscodeVideoCall(private val info: MultiClipVideoInfo) : ProgressUploadTask<MultiClipVideoInfo> {
    private var transcodeEditor: MediaTranscoder? = null
    private var callback: ProgressUploadTask.ProgressCallback<MultiClipVideoInfo>? = null

    @Volatile
    var isCancelled: Boolean = false
      private set

    override fun start(callback: ProgressUploadTask.ProgressCallback<MultiClipVideoInfo>) {
      this.callback = callback
      val transcodeEditor = MediaTranscoder(RuntimeContext.getApplicationContext())
      transcodeEditor.setPaths(info.srcPath, info.destPath)
      transcodeEditor.setLanguage(VersionUtil.getLocalName(BasicConfig.getInstance().appContext))
      transcodeEditor.setRotate(info.rotate)
      // Trim takes start and length in seconds, e.g. clipStart 2000 and clipEnd 7000 give
      // setTrim(2.0, 5.0).
      if ((info.clipStart != 0L) || (info.clipEnd > info.clipStart)) {
        transcodeEditor.setTrim(
          (info.clipStart / 1000.0f), ((info.clipEnd - info.clipStart) / 1000.0f)
        )
      }
      // 0x0 keeps the source size; saveDraftInfo sets 540x960 when more than one clip is joined.
      if ((info.destWidth != 0) || (info.destHeight != 0)) {
        transcodeEditor.setSize(info.destWidth, info.destHeight)
      }
      transcodeEditor.setListener(object : MediaListener {
        override fun onEnd() {
          MLog.info(TAG, "end " + info + ", onEnd")
          // Progress and success are written to info even when cancelled, before the flag is
          // checked.
          info.clipProgress = 1f
          info.clipSuccess = true
          if (!isCancelled) {
            this@TranscodeVideoCall.callback?.onNext(info)
            this@TranscodeVideoCall.callback?.onComplete()
          }
          this@TranscodeVideoCall.transcodeEditor?.release()
        }

        override fun onError(errorType: Int, error: String) {
          MLog.error(
            TAG, "error " + info + ", errorType=" +
                errorType + ", error = " + error
          )
          if (!isCancelled) this@TranscodeVideoCall.callback?.onError(RuntimeException(error))
          this@TranscodeVideoCall.transcodeEditor?.release()
        }

        override fun onProgress(progress: Float) {
          MLog.info(TAG, "progress " + info.srcPath + ", progress = " + progress)
          info.clipProgress = progress
          // Progress is sent without checking isCancelled.
          this@TranscodeVideoCall.callback?.onNext(info)
        }

        override fun onExtraInfo(extraType: Int, extraInfo: String) {
        }
      })
      transcodeEditor.start()
      MLog.info(TAG, "start transcodeVideo " + info)
      this.transcodeEditor = transcodeEditor
    }

    override fun cancel() {
      isCancelled = true
      transcodeEditor?.cancel()
      transcodeEditor?.release()
    }
  }

  /**
   * 视频拼接
   *
   * @param list     待拼接列表
   * @param destPath 拼接结果路径
   */
  fun concatVideos(list: ArrayList<String>, destPath: String): Observable<Float> {
    // Emits the join progress from 0 to 1 and completes in onEnd; an error is passed on only while
    // the emitter is not disposed.
    return Observable.create<Float> { emitter: ObservableEmitter<Float> ->
      val concat =
        MediaConcat(BasicConfig.getInstance().appContext, list, destPath)
      concat.setListener(object : MediaListener {
        override fun onEnd() {
          MLog.info(TAG, "end concat " + destPath)
          emitter.onComplete()
        }

        override fun onError(errorType: Int, error: String?) {
          MLog.error(
            TAG, "error concat " + destPath + ", errorType=" +
                errorType + ", error = " + error
          )
          if (!emitter.isDisposed) {
            emitter.onError(
              RuntimeException(
                errorType.toString() + ", " +
                    error
              )
            )
          }
        }

        override fun onProgress(progress: Float) {
          MLog.info(TAG, "progress concat " + destPath + ", progress = " + progress)
          emitter.onNext(progress)
        }

        override fun onExtraInfo(extraType: Int, extraInfo: String?) {
        }
      })
      concat.start()
      MLog.info(TAG, "start concatVideo " + destPath)
    }
  }

  /**
   * 生成草稿信息并设置各片段的转码路径
   */
  fun saveDraftInfo() {
    // Does nothing when there are no clips; otherwise it reloads the draft and gives it a new file
    // name, type 2, and src as the joined output path.
    val list = clipVideoList.value.takeIf { (it?.size ?: 0) > 0 }

    if (list != null) {
      val file = RecordFileUtils.newRecordFileName()

      draftId = CameraModel.getInstance().draftId
      draft = draftModel.getRecord(draftId)
      draft.mSaveVideoFileName = file
      draft.mSaveVideoPath = draftModel.getDraftDir(draftId)
      draft.videoName = file
      draft.videoType = 2
      draft.src = buildVideoPath(file)
      for (info: MultiClipVideoInfo in list) {
        // Each clip's output is named <clip id>.mp4 in the draft folder.
        info.destPath = buildVideoPath(info.id.toString())
        // Multiple clips are scaled to 540x960 so that they can be joined; a single clip keeps its
        // own size.
        if (clipVideoList.value!!.size > 1) {
          info.destWidth = 540
          info.destHeight = 960
        } else {
          info.destWidth = 0
          info.destHeight = 0
        }
      }
    }
  }

  /**
   * 根据传入视频的最大时长进行片源剪辑
   */
  fun autoClipAll() {
    val sortClipList = ArrayList<MultiClipVideoInfo>()
    sortClipList.addAll(clipVideoList.value!!)
    MLog.info(TAG, "autoClip size = " + clipVideoList.value!!.size)
    // Repeats passes until none returns clips, e.g. 60000 over 10000, 40000 and 50000 ends after
    // two passes at 10000, 25000 and 25000.
    var result: Result = arrangeDuration(maxDuration, sortClipList)
    while (result.list.size != 0) {
      result = arrangeDuration(result.duration, result.list)
    }
  }

  /**
   * 片段剪辑参数设置
   */
  private fun applyClipSettings(info: MultiClipVideoInfo) {
    // screenVideoLength is the length capped at maxDuration, and snapshotCount is scaled from
    // screenSnapshotCount: length 90000, max 60000 and screenSnapshotCount 10 give ceil(1.5 * 10)
    // = 15. A length of 0 gives 0.0 / 0, NaN, which toInt turns into 0.
    val clipVideoInfo = info.clipVideoInfo

    info.clipVideoInfo.videoLength = info.videoLength.toInt()
    clipVideoInfo.screenVideoLength = min(clipVideoInfo.videoLength, maxDuration)
    clipVideoInfo.snapshotCount = ceil(
      clipVideoInfo.videoLength * 1.0 / clipVideoInfo.screenVideoLength
          * clipVideoInfo.screenSnapshotCount
    ).toInt()
    clipVideoInfo.clipStart = info.clipStart.toInt()
    clipVideoInfo.clipEnd = clipVideoInfo.screenVideoLength
    clipVideoInfo.rotate = info.rotate
    clipVideoInfo.snapshotStart = clipVideoInfo.clipStart
    clipVideoInfo.transcodeStart = 0
    clipVideoInfo.coverStart = 0
    clipVideoInfo.coverEnd = maxDuration
  }

  /**
   * 合并数据源
   */
  private fun refreshCombinedList() {
    // Appends images, videos, then selected items in that order; an item found in more than one
    // list appears more than once.
    val list = ArrayList<LocalInfo>()
    list.addAll(imageList.value!!)
    list.addAll(videoList.value!!)
    list.addAll(selectedList.value!!)
    combinedList.value = list
  }

  /**
   * 保存草稿
   *
   * @param captureDuration
   */
  private fun saveDraft(captureDuration: Long) {
    // Stores the capture length, fills in a missing cover, saves the record and sets the draft
    // status to 3.
    draft.mCaptureDuration = captureDuration
    ensureCoverPath()
    draftModel.saveRecord(draftId, draft)
    draftModel.setStatus(draftId, 3)
  }

  /**
   * 转码、合并并保存草稿
   *
   * @return 进度
   */
  fun saveClips(): Observable<Int> {
    // Paths are set when saveClips is called, while the transcode and join start only on
    // subscription.
    saveDraftInfo()
    return Observable.create<Int> { emitter: ObservableEmitter<Int> ->
      save(emitter)
    }
  }

  private fun save(emitter: ObservableEmitter<Int>) {
    val clips = clipVideoList.value.takeIf { (it?.size ?: 0) > 0 }
    if (clips != null) {
      // Stage one transcodes clips in order; each tick maps to 0–50 through computeProgress.
      val disposable = Observable.fromIterable(clips)
        .concatMap { info: MultiClipVideoInfo ->
          transcodeClip(info)
        }
        .subscribe({ info: MultiClipVideoInfo ->
          emitter.onNext(computeProgress(clipVideoList.value!!.indexOf(info), info.clipProgress))
        }, { throwable: Throwable ->
          MLog.error(TAG, "save error", throwable)
          emitter.onError(throwable)
        }, {
          val paths = destPaths.takeIf { (it?.size ?: 0) > 0 }
          if (paths != null) {
            val list = ArrayList<String>()
            list.addAll(paths)
            // Stage two joins the transcoded files into draft.src and maps progress p to 50 * p +
            // 50, e.g. 0.4 gives 70.
            saveDisposable = concatVideos(list, draft.src).subscribe({ progress: Float ->
              emitter.onNext((50 * progress).toInt() + 50)
            }, { throwable: Throwable ->
              emitter.onError(throwable)
            }, {
              if (File(draft.src).exists()) {
                val cloudMediaInfo =
                  Axis.getService(ICameraCore::class.java)?.getZalsaZaMediaInfo(draft.src)
                if (cloudMediaInfo != null) {
                  // Stage three grabs cover frames, with the frame count taken from
                  // computeClipDuration of the joined file's duration.
                  val snapshotDisposable = getCoverSnapshot(
                    draft.src,
                    VideoInfo.getRecordSnapshotDir(),
                    cloudMediaInfo.width, cloudMediaInfo.height,
                    computeClipDuration(cloudMediaInfo.duration.toInt())
                  )
                    .subscribe({
                      // The joined video's size, as a recorded draft keeps its take's (the export's cover and resolution).
                      draft.width = cloudMediaInfo.width
                      draft.height = cloudMediaInfo.height
                      // The media info's duration times 1000 is stored as the capture length.
                      saveDraft((cloudMediaInfo.duration * 1000).toLong())
                      emitter.onComplete()
                    }, { throwable: Throwable ->
                      MLog.error(TAG, "cover snapshot error", throwable)
                      emitter.onError(throwable)
                    })
                  // Every stage tracked here is disposed in onCleared, and saveDisposable points
                  // to the newest stage so that disposeSave stops it.
                  disposables.add(snapshotDisposable)
                  saveDisposable = snapshotDisposable
                } else {
                  emitter.onError(Throwable("getZalsaZaMediaInfo is null"))
                }
              }
            })
          }
        })
      disposables.add(disposable)
      saveDisposable = disposable
    }
  }

  /**
   * 转码阶段的进度，占总进度的一半
   */
  private fun computeProgress(index: Int, progress: Float): Int {
    // Each clip holds an equal share of 50, e.g. 2 clips with the second at 0.5 give 25 * 1.5 =
    // 37.
    return (50f / clipVideoList.value!!.size * (progress + index)).toInt()
  }

  fun disposeSave() {
    // Only the stage that saveDisposable points to is disposed.
    saveDisposable?.dispose()
  }

  /**
   * 清除缓存的片源
   */
  fun clearAll() {
    // Empties the photo, video and preview lists and notifies their observers; selectedList and
    // clipVideoList are left as they are.
    imageList.value!!.clear()
    imageList.value = imageList.value
    videoList.value!!.clear()
    videoList.value = videoList.value
    previewList.value!!.clear()
    previewList.value = previewList.value
  }

  /**
   * 图集截取预览变化时上报
   */
  fun reportPreviewChange() {
    // A preview counts as changed when its size or any path differs from the paths saved by the
    // previous call.
    if (isStatsEnabled) {
      var hasChanged: Boolean = false
      val previews = previewList.value
      if (lastPaths.size != (previews?.size ?: 0)) {
        hasChanged = true
      } else if (previews != null) {
        for (i in previews.indices) {
          val info: LocalInfo = previews[i]
          if (info.path != lastPaths[i]) {
            hasChanged = true
          }
        }
      }
      val infoTypes: HashMap<String, String> = HashMap(2)
      // key1 is fixed at 2, and key2 is 1 when the preview changed and 0 when it did not.
      infoTypes.put("key1", "2")
      infoTypes.put("key2", if (hasChanged) "1" else "0")
      StatsReporter.getInstance().report("14109", "0005", infoTypes)
    }
    // The saved paths are refreshed even when reporting is off; null paths are skipped.
    lastPaths.clear()
    val previews = previewList.value
    if (previews != null) {
      for (info: LocalInfo in previews) {
        val path = info.path
        if (path != null) {
          lastPaths.add(path)
        }
      }
    }
  }

  override fun onCleared() {
    super.onCleared()
    // Disposes the tracked save stages when the ViewModel is destroyed.
    disposables.dispose()
  }

  /**
   * 选中的照片数目
   */
  val selectedPhotoCount: Int
    get() {
      // Counts selected items of type 1.
      var count = 0
      val list = selectedList.value
      if (list != null) {
        for (info: LocalInfo in list) {
          if (info.type == 1) {
            count++
          }
        }
      }
      return count
    }

  /**
   * 选中的视频数目
   */
  val selectedVideoCount: Int
    get() {
      // Counts selected items of type 2.
      var count = 0
      val list = selectedList.value
      if (list != null) {
        for (info: LocalInfo in list) {
          if (info.type == 2) {
            count++
          }
        }
      }
      return count
    }

  companion object {
    private const val TAG = "MultiClipViewModel"
    private const val MAX_PERCENT = 100
  }

  /**
   * Budget left and clips still to fit, passed between arrangeDuration passes.
   */
  data class Result(val duration: Int, val list: ArrayList<MultiClipVideoInfo>)

  @Retention(AnnotationRetention.SOURCE)
  @IntDef(
    ClipSourceType.images,
    ClipSourceType.mixed,
    ClipSourceType.video
  )
  /**
   * mixed (0x03) equals images | video (0x01 | 0x02).
   */
  annotation class ClipSourceType {
    companion object {
      const val images: Int = 0x01
      const val mixed: Int = 0x03
      const val video: Int = 0x02
    }
  }
}
