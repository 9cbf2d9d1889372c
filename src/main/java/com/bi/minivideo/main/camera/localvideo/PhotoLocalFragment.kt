/*
 * Shows the device's images in a four-column grid and lets the user pick them as photo clips,
 * keeping the picks in the activity-scoped MultiClipViewModel. onCreateView builds the grid and
 * adapter and sets the selection cap, and onViewCreated starts a media-store query whose result
 * replaces the adapter items on the main thread. The adapter calls back through ItemListener:
 * previewItem checks a photo and adds it to the model, toggleSelect removes it and redraws the
 * affected cells, and getSelectIndex and isSelected read the model's lists. Removal events sent
 * from elsewhere arrive in onItemRemove and are routed into toggleSelect. The model is assigned in
 * onCreateView, and the callbacks read it directly.
 */
package com.bi.minivideo.main.camera.localvideo

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.RecyclerView
import app.filecache.MediaStoreHelper
import com.bi.baseui.widget.WrapGridLayoutManager
import app.ui.dialog.AppBaseFragment
import app.picker.ui.decoration.SpaceItemDecoration
import app.video.local.VideoGridAdapter
import app.util.permission.ToastUtil
import com.bi.minivideo.camera.LocalMediaInfo
import com.bi.minivideo.main.R
import com.bi.minivideo.main.camera.localvideo.event.IVideoItemRemoveEvent
import f.f.e.o.k.h.y0.album.MediaImageLoader
import app.media.ffmpeg.ClipCounter
import com.bi.minivideo.main.camera.localvideo.multiclip.LocalInfo
import app.media.ffmpeg.MultiClipViewModel
import app.util.DensityUtil2
import com.yy.mobile.util.FP
import com.yy.mobile.util.FileUtil
import com.yy.mobile.util.log.MLog
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import tv.athena.annotation.MessageBinding
import tv.athena.util.coroutines.CoroutinesHelper
import tv.athena.util.image.ImageUtils
import tv.athena.util.taskexecutor.CoroutinesTask
import java.io.File

class PhotoLocalFragment : AppBaseFragment(),
        VideoGridAdapter.ItemListener {
    private lateinit var recyclerView: RecyclerView
    private lateinit var mAdapter: VideoGridAdapter

    /**
     * Default cap, replaced in onCreateView. The same value is passed to the adapter.
     */
    private var maxSelectCount = 10
    private lateinit var model: MultiClipViewModel
    /**
     * Count used when the model allows adding clips: photos already selected in the model plus
     * images in the current image list. The !! means the image list LiveData must already hold a
     * value.
     */
    private val phoneSelectCount: Int
        get() {
            if (model == null) {
                model = ViewModelProviders.of(requireActivity()).get(MultiClipViewModel::class.java)
            }
            return model.selectedPhotoCount + model.getImageList().value!!.size
        }
    /**
     * Count across all media when clips cannot be added. For example, 3 selected plus 2 images and
     * 4 videos gives 9, which is below a cap of 10 and still allows one more pick.
     */
    private val totalSelectCount: Int
        get() {
            if (model == null) {
                model = ViewModelProviders.of(requireActivity()).get(MultiClipViewModel::class.java)
            }
            return model.selectedCount + model.getImageList().value!!.size + model.getVideoList().value!!.size
        }

    /**
     * 获得ImageStore里的所有图片
     */
    private fun loadAllImages() {
        // Only media-store rows whose _size is at most 20 * 1024 * 1024 = 20971520 bytes are
        // returned. That number is bound as a string to the ? placeholder.
        val selection = " _size <= ? " // 筛选条件
        val selectionArgs = arrayOf("${20 * 1024 * 1024}")
        // The query runs on the IO scheduler and delivers on the main thread, so showResult can
        // touch the adapter directly.
        MediaImageLoader.loadImagesRx(true, selection, selectionArgs)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                        { viList ->
                            MLog.info("PhotoLocalFragment", "getAllImagesObservable ", viList)
                            val result = ArrayList<LocalMediaInfo>()
                            viList.forEach {
                                // Each image becomes an unselected entry that uses its own path as
                                // the thumbnail and has a time of 0.
                                val viInfo = LocalMediaInfo().apply {
                                    path = it.path
                                    thumb = it.path
                                    uri = it.uri
                                    time = 0
                                    select = false
                                }
                                result.add(viInfo)
                            }
                            showResult(result)
                        },
                        {
                            MLog.error("PhotoLocalFragment", "getAllImagesObservable ", it)
                            // On a query error an empty list is shown, which brings up the
                            // not-found status.
                            showResult(ArrayList())
                        })
    }

    /**
     * Does nothing if the fragment is detached or onCreateView has not yet built the adapter.
     */
    fun refreshAdapter() {
        if (!isAdded) {
            return
        }
        if (::mAdapter.isInitialized) {
            // Runs on the main thread after a 300 ms delay. If the grid has items, all of them are
            // redrawn with payload 1; if it is empty, the images are loaded again from the media
            // store.
            val task = CoroutinesHelper.launch {
                val cachedSize = mAdapter.itemCount
                if (cachedSize > 0) {
                    mAdapter.notifyItemRangeChanged(0, cachedSize, 1)
                } else {
                    loadAllImages()
                }
                cachedSize
            }
            task.runOn(CoroutinesTask.MAIN)
            task.delay(300L)
        }
    }

    /**
     * Removes the first image-list entry with a matching path from the model and returns it. It
     * returns null when nothing matches, so callers can tell whether anything was deselected.
     */
    private fun removeInfoByPath(path: String): LocalInfo? {
        val dataList = model.getImageList().value!!
        val info = dataList.find { it.path == path }
        info?.let {
            model.removeImage(it)
        }
        return info
    }

    fun refreshAndScrollTop() {
        if (!isAdded) {
            return
        }
        refreshAdapter()
        // The redraw in refreshAdapter is delayed, so the scroll happens before the items are
        // updated.
        recyclerView?.scrollToPosition(0)
    }

    private fun showResult(result: List<LocalMediaInfo>) {
        MLog.info("PhotoLocalFragment", "showResult result = " + result.size)
        // An empty result shows the status text instead of the grid. A non-empty result replaces
        // all adapter items, and is dropped if the adapter does not exist yet.
        if (FP.empty(result)) {
            showStatus(0, R.string.local_photo_not_found)
        } else {
            hideStatus()
            if (::mAdapter.isInitialized) {
                mAdapter.replaceItems(result)
            }
        }
    }

    /**
     * This is the path that selects a photo. It checks the cap, the file length and the pixel size
     * before adding the photo to the model.
     */
    override fun previewItem(video: LocalMediaInfo, total: Long, position: Int) {
        val path = video.path
        MLog.info("PhotoLocalFragment", "selectVideo path=$path")

        getActivity() ?: return
        val selectCount = if (model.isCanAddClip) {
            phoneSelectCount
        } else {
            totalSelectCount
        }
        // Example: with a cap of 10 and 10 already counted, the tip toast is shown and nothing is
        // added.
        val reachLimit = selectCount >= maxSelectCount
        if (reachLimit) {
            val tipsStr = if (model.isCanAddClip) {
                resources.getString(R.string.local_video_photo_tips_d, maxSelectCount)
            } else {
                resources.getString(R.string.local_video_select_tips_d, maxSelectCount)
            }
            ToastUtil.show(tipsStr)
            return
        }
        val imgFile = File(path!!)
        val fileSize = imgFile.length()
        // The upper bound is 1024 * 1024 * 1024 bytes = 1 GiB of file length.
        val maxSize = 1024 * 1024 * 1024L
        if (fileSize > maxSize) {
            ToastUtil.show(R.string.resource_not_valid)
            return
        }
        // Below Android 10 the pixel size is read from the file path. On newer versions it is
        // queried from the media store by content uri.
        val imgSize = if (MediaStoreHelper.isBelowAndroid10()) {
            path.let { ImageUtils.getImageSize(it) }
        } else {
            MediaStoreHelper.queryImageSize(video.uri.toString())
        }
        // An image is rejected when both sides exceed 5000 pixels or either side is 0. A 6000 x
        // 4000 image passes, but 6000 x 6000 does not.
        if ((imgSize[0] > 5000 && imgSize[1] > 5000)
            || imgSize[0] == 0 || imgSize[1] == 0) {
            ToastUtil.show(R.string.resource_not_valid)
        } else {
            // A path already in the image list is never added twice.
            if (isSelected(path)) {
                return
            }
            val info = LocalInfo(path, LocalInfo.TYPE_PHOTO, index = position, localMediaInfo = video)
            info.let { model.addImage(it) }
            // If this pick reaches the cap (for example the 10th of 10), every cell is redrawn.
            // Below the cap, only the picked cell is redrawn with payload 1.
            if (selectCount + 1 == maxSelectCount) {
                mAdapter.notifyDataSetChanged()
            } else {
                mAdapter.notifyItemChanged(position, listOf(1))
            }
        }
    }

    override fun getSelectIndex(path: String): Int {
        val list = model.getPreviewList().value!!
        // The position in the preview list is made 1-based, so a path that is not in the list
        // yields 0.
        return list.indexOfFirst { it.path == path  } + 1
    }

    override fun isSelected(path: String): Boolean {
        val list = model.getImageList().value!!
        return list.any { it.path == path }
    }

    override fun toggleSelect(video: LocalMediaInfo, position: Int, iterator: MutableIterator<LocalMediaInfo>?) {
        val path = video.path
        MLog.info("PhotoLocalFragment", "unSelect path=$path")

        getActivity() ?: return
        // The limit is read before removal, so it reflects whether the selection was full when the
        // deselect began.
        val reachLimit = if (model.isCanAddClip) {
            phoneSelectCount >= maxSelectCount
        } else {
            totalSelectCount >= maxSelectCount
        }
        val info = removeInfoByPath(path)
        // Nothing happens when the path was not selected.
        info?.run {
            if (reachLimit) {
                mAdapter.notifyDataSetChanged()
            } else {
                // Below the cap, every grid cell whose path is still in the image list is redrawn,
                // so getSelectIndex is read again for each of them. The deselected cell itself is
                // redrawn last.
                var bindIdx = 0
                mAdapter.getItems().forEach {
                    model.getImageList().value!!.forEach { boundInfo ->
                        if (boundInfo.path == it.path) {
                            mAdapter.notifyItemChanged(bindIdx, listOf(1))
                        }
                    }
                    bindIdx++
                }
                mAdapter.notifyItemChanged(position, listOf(1))
            }
            // A deselected photo whose file no longer exists is also dropped from the grid. When
            // onItemRemove is scanning the items, removal goes through its iterator so that loop
            // can continue.
            if (!FileUtil.isFileExist(path)) {
                if (iterator != null) {
                    iterator.remove()
                    mAdapter.notifyItemRemoved(position)
                    mAdapter.notifyDataSetChanged()
                } else {
                    mAdapter.removeItem(position)
                }
            }
        }
    }

    override fun onFileMissing() {
        ToastUtil.show(R.string.local_photo_no_exist)
    }

    override fun isMultiSelect() = false

    /**
     * Inflates the grid layout, adds 2 dp spacing with no top or left edge, and uses four columns.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val root = inflater.inflate(R.layout.fragment_video_local_list_new, container, false)
        recyclerView = root.findViewById(R.id.album_grid)

        val spaceItemDecoration =
            SpaceItemDecoration(DensityUtil2.dip2px(2f), 0)
        spaceItemDecoration.setDrawTop(false)
        spaceItemDecoration.setDrawLeft(false)
        recyclerView.addItemDecoration(spaceItemDecoration)
        recyclerView.layoutManager = WrapGridLayoutManager(context, 4)

        val activityLifecycle = requireActivity()
        model = ViewModelProviders.of(activityLifecycle)[MultiClipViewModel::class.java]
        // The cap is ClipCounter.imageCount() when clips can be added, and
        // ClipCounter.totalCount() otherwise.
        maxSelectCount = if (model.isCanAddClip) {
            ClipCounter.imageCount()
        } else {
            ClipCounter.totalCount()
        }
        mAdapter = VideoGridAdapter(this, model, maxSelectCount, 1, this)
        recyclerView.adapter = mAdapter
        return root
    }

    @MessageBinding
    fun onItemRemove(event: IVideoItemRemoveEvent) {
        // TYPE_PHOTO is the value this fragment gives image entries in addImage; other types only
        // rebind matching positions.
        if (event.getInfo().type == LocalInfo.TYPE_PHOTO) {
            // The event's stored index is checked against the grid first. If the item there has
            // the same path, it is deselected directly.
            val typeInfo = mAdapter.getItems().getOrNull(event.getInfo().index)
            if (typeInfo?.path != null && typeInfo.path.equals(event.getInfo().path)) {
                event.getInfo()?.path?.let {
                    toggleSelect(event.getInfo().localMediaInfo!!, event.getInfo().index, null)
                }
            } else {
                // Otherwise that index no longer points at the path, so the whole grid is scanned
                // with a hand-kept position. Each item with the event's path is deselected, and
                // the iterator is passed along.
                val iterator = mAdapter.getItems().iterator()
                var index = -1
                while (iterator.hasNext()){
                    val item = iterator.next()
                    index++
                    if (item.path == event.getInfo().path) {
                        toggleSelect(item, index, iterator)
                    }
                }
            }
        } else {
            // For other event types, photo entries in the event list only have their grid cell
            // redrawn. Paths that are not in the grid are skipped.
            event.list?.forEach { info ->
                if (info.type == LocalInfo.TYPE_PHOTO) {
                    val gridPos = mAdapter.getItems().indexOfFirst { it.path == info.path }
                    if (gridPos >= 0) {
                        mAdapter.notifyItemChanged(gridPos, 1)
                    }
                }
            }
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Loading starts after the view and adapter exist, so showResult can fill them.
        loadAllImages()
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    /**
     * instance returns a new fragment on every access.
     */
    companion object Factory {
        val instance: PhotoLocalFragment
            get() = PhotoLocalFragment()
    }
}
