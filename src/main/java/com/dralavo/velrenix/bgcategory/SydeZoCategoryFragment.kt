/*
 * Shows one category's background videos in a two-column grid, loaded page by page through
 * SydeZoViewModel. The view-model observers feed the adapter: they either show the loaded rows or
 * step the page counter back when a load fails. Tapping a card's make button leads through a
 * storage permission check and a component download with a progress dialog, then a media picker.
 * The picked file and the view model's component pair are then passed to VelreNixLauncher. The
 * adapter is lateinit and is only assigned in initView, so initView must run before initListener
 * and before any observer fires.
 */
package com.dralavo.velrenix.bgcategory

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.os.SystemClock
import android.view.LayoutInflater
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.ai.fly.base.service.CommonService
import com.ai.fly.base.widget.CommonProgressDialog
import com.ai.fly.ixrino.PhpStatisticsService
import com.dralavo.commonutil.util.AppCacheFileUtil
import com.dralavo.storage.downloader.RequestException
import com.dralavo.velrenix.R
import com.dralavo.velrenix.bean.ComponentResLoadStatus
import com.dralavo.velrenix.bean.EffectConfig
import com.dralavo.velrenix.bean.TemplateSessionConfig
import com.dralavo.velrenix.bean.SydeZoVideo
import com.dralavo.velrenix.bgcategory.bean.SydeZoCategory
import com.dralavo.velrenix.bgcategory.detail.SydeZoCategoryDetailActivity
import com.dralavo.velrenix.download.ComponentDownloadService
import com.dralavo.widget.MultiStatusView
import com.yy.bi.videoeditor.mediapicker.IMediaPicker
import com.yy.bimodule.resourceselector.resource.filter.FileTypeSelectableFilter
import kotlin.jvm.JvmStatic
import kotlinx.android.synthetic.main.fragment_tmp_bg_category.*
import app.dialog.GridSpacingDecoration
import analytics.EventParams
import app.base.ui2.BaseLazyFragment
import app.util.DensityUtil2
import app.util.permission.ToastUtil
import app.stats.StatsReporter
import app.log.Logger
import app.velrenix.VelreNixLauncher
import lib.common.maker.exposure.ExposureTracker
import app.video.convert.VideoDataMapper
import lib.common.maker.exposure.VisibleRangeProvider
import app.bgcategory.bean.VideoListResponse
import app.share.manager.PreloadManager
import app.picker.ui.ResourcePickerFactory
import tv.athena.core.axis.Axis

/**
 * 子分类页
 */
class SydeZoCategoryFragment : BaseLazyFragment() {

    companion object {
        @JvmStatic
        fun newInstance(category: SydeZoCategory?): SydeZoCategoryFragment {
            var bundle = Bundle()
            bundle.putParcelable("tmp_bg_category", category)
            val fragment = SydeZoCategoryFragment()
            fragment.arguments = bundle
            return fragment
        }
    }

    /**
     * Created lazily on first access and scoped to this fragment, so both observers and every load
     * call share one view model.
     */
    private val viewModel by lazy {
        ViewModelProviders.of(this).get(SydeZoViewModel::class.java)
    }
    private var category: SydeZoCategory? = null
    private lateinit var adapter: SydeZoCategoryAdapter
    private var statusView: MultiStatusView? = null
    private var progressDialog: CommonProgressDialog? = null
    /**
     * Number of the page most recently requested, starting at 1. Load-more raises it before the
     * request, and the observer lowers it again when that page fails, so after a failure it names
     * the last page that loaded.
     */
    private var page = 1
    /**
     * Recomputed after each response that is not an error; it is also handed to the detail screen
     * together with page.
     */
    private var hasMore = true
    override fun getRootLayoutId(): Int {
        return R.layout.fragment_tmp_bg_category
    }

    override fun initData() {
        category = arguments?.getParcelable("tmp_bg_category")
        // 加载中
        statusView?.setStatus(1)
        loadData()
    }

    override fun initListener() {
        initExposureTracker()
        refreshLayout.setOnRefreshListener {
            // Setting page back to 1 before loading makes the observer replace the list instead of
            // appending to it.
            page = 1
            loadData()
        }

        contentRecyclerView.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    reportVisibleExposure()
                }
            }
        })

        statusView?.setOnClickListener {
            page = 1
            statusView?.setStatus(1)
            loadData()
        }

        // A null response counts as code -1, so it takes the failure path. For example, if page 3
        // fails, page drops to 2 and only the load-more footer shows the failure.
        viewModel.bgVideos.observe(this, Observer<VideoListResponse?> {
            refreshLayout.isRefreshing = false
            val code = it?.code ?: -1
            if (code < 0) {
                // Only the first page uses the empty-view status. Later pages step back one page and
                // mark load-more as failed, so the rows already shown stay.
                if (page == 1) {
                    // 加载失败
                    statusView?.setStatus(2)
                } else {
                    page -= 1
                    adapter.loadMoreFail()
                }
            } else {
                val list = if (it != null) {
                    it.data?.list
                } else null
                // A response with a non-negative code but no list is handled like a failure for
                // later pages, but page 1 shows the empty status instead of the error status.
                if (list == null) {
                    if (page == 1) {
                        // 无数据
                        statusView?.setStatus(0)
                    } else {
                        page -= 1
                        adapter.loadMoreFail()
                    }
                } else {
                    val list = it?.data?.list
                    if (list != null) {
                        // On page 1 the exposure tracker is reset, so items shown before a refresh
                        // can be reported again, and the first visible rows are handed to the
                        // preloader.
                        if (page == 1) {
                            exposureTracker?.reset()
                            adapter.setNewData(list)
                            reportVisibleExposure()
                        } else {
                            adapter.addData(list)
                        }
                        adapter.loadMoreComplete()
                    }
                }

                // Runs after the list branch, using page as it may just have been lowered.
                // Example: page 2 of totalPageCount 3 gives true, while page 3 gives false and
                // ends load-more. A missing total counts as 1, so load-more ends after any page.
                hasMore = page < (it?.data?.totalPageCount ?: 1)
                if (!hasMore) {
                    adapter.loadMoreEnd()
                }
            }
        })

        viewModel.componentLoadStatus.observe(this, object : Observer<ComponentResLoadStatus> {
            // Kept in the observer object so every later status can measure its time from the last
            // start event (status 3); if no start was seen, it stays 0 and the durations are
            // measured from device boot.
            var startTime: Long = 0

            override fun onChanged(resLoadStatus: ComponentResLoadStatus) {
                when (resLoadStatus.status) {
                    // 开始下载
                    3 -> {
                        showProgressDialog()
                        // Starts the bar at 10. Because updateProgress never lowers the value, a
                        // first progress event of 0.05 (5) leaves the bar at 10.
                        updateProgress(10)
                        startTime = SystemClock.elapsedRealtime()
                    }
                    // 下载中
                    1 -> updateProgress((100 * resLoadStatus.progress).toInt())
                    // 下载失败
                    2 -> {
                        dismissProgressDialog()
                        val pair = viewModel.getComponentResPair()
                        val first = pair?.first
                        if (first != null) {
                            // Integer division gives whole seconds, so a failure after 1.9 s is
                            // reported as 1.
                            val consumeTime = (SystemClock.elapsedRealtime() - startTime) / 1000
                            val map = HashMap<String, String>()
                            map["bgId"] = first.id.toString()
                            map["country"] = Axis.getService(CommonService::class.java)?.country.toString()
                            map["sourceFrom"] = "SydeZoCategory"
                            map["consumeTime"] = consumeTime.toString()
                            StatsReporter.getInstance().report("BgDownloadFail", "content", map)
                        }

                        (resLoadStatus.error as? RequestException)?.run {
                            if (this.code == -10005) {
                                ToastUtil.showError(R.string.str_null_network)
                            } else {
                                ToastUtil.showError(R.string.str_app_download_fail)
                            }
                        }
                    }

                    // 下载完成
                    0 -> {
                        dismissProgressDialog()
                        val pair = viewModel.getComponentResPair()
                        val first = pair?.first
                        if (first != null) {
                            val consumeTime = (SystemClock.elapsedRealtime() - startTime) / 1000
                            // A download that finished in under one second is not reported as a
                            // success.
                            if (consumeTime > 0) {
                                val map = HashMap<String, String>()
                                map["bgId"] = first.id.toString()
                                map["country"] = Axis.getService(CommonService::class.java)?.country.toString()
                                map["sourceFrom"] = "SydeZoCategory"
                                map["consumeTime"] = consumeTime.toString()
                                StatsReporter.getInstance().report("BgDownloadSuccess", "content", map)
                            }
                        }
                        // Request code 0x294 is the one onActivityResult handles. The duration
                        // range runs from 1000 to the component's duration times 1000, for example
                        // 15 becomes 15000, and 10000 is used when no component is held.
                        showMediaPicker(this@SydeZoCategoryFragment, 0x294, arrayOf("jpg", "jpeg", "png", "mp4"), true, 1000, (first?.duration ?: 10) * 1000, getString(R.string.tmp_add_one_photo_tips))
                    }

                    // 取消下载
                    4 -> {
                        dismissProgressDialog()
                        val pair = viewModel.getComponentResPair()
                        val first = pair?.first
                        if (first != null) {
                            val consumeTime = (SystemClock.elapsedRealtime() - startTime) / 1000
                            val map = HashMap<String, String>()
                            map["bgId"] = first.id.toString()
                            map["country"] = Axis.getService(CommonService::class.java)?.country.toString()
                            map["sourceFrom"] = "SydeZoCategory"
                            map["consumeTime"] = consumeTime.toString()
                            StatsReporter.getInstance().report("BgDownloadCancel", "content", map)
                        }
                        ToastUtil.showToast(R.string.str_app_cancel_down_material)
                    }
                }
            }
        })

        adapter.setOnItemChildClickListener { _, view, position ->
            when (view?.id) {
                R.id.makeTv -> {
                    val item = adapter.getItem(position)
                    item?.run {
                        // The click is reported before the permission check, so it is counted even
                        // if the download never starts.
                        reportMakeEffectClick(this)
                        downloadWithPermission(this)
                    }
                }
                R.id.coverIv -> {
                    //识别列表型埋点
                    StatsReporter.getInstance().report("BgTmpVideoCoverClick",
                            "",
                            hashMapOf("bgVideoId" to adapter.getItem(position)?.id()?.toString(),
                                    "bgCategoryId" to category?.type))
                    activity?.run {
                        // Passes the loaded list, the current page and hasMore so the detail
                        // screen gets the same paging state; the clicked id is read from
                        // adapter.data by position.
                        SydeZoCategoryDetailActivity.start(this, category?.type, adapter.data, page, adapter.data[position].id(), hasMore)
                    }
                }
            }
        }

        adapter.setOnItemClickListener { _, _, position ->
            val item = adapter.getItem(position)
        }

        // Raising page first means the observer treats the response as an appended page; on
        // failure it steps page back.
        adapter.setOnLoadMoreListener({
            page += 1
            loadData()
        }, null)
    }

    private var exposureTracker: ExposureTracker? = null
    private fun initExposureTracker() {
        // The tracker reads the visible range straight from the RecyclerView and treats a null or
        // empty adapter list as no data.
        exposureTracker = ExposureTracker(object : VisibleRangeProvider {
            override fun firstVisiblePosition(): Int = contentRecyclerView.firstVisibleItemPosition()
            override fun lastVisiblePosition(): Int = contentRecyclerView.lastVisibleItemPosition()
            override fun isDataEmpty(): Boolean = adapter.data.isNullOrEmpty()
        })
        // The tracker is registered as a scroll listener here and released in onDestroyView.
        contentRecyclerView.addOnScrollListener(exposureTracker!!)
        // Turns newly exposed positions into video ids, skipping positions the adapter has no item
        // for, and reports them with the category type, or "" when there is none.
        exposureTracker?.setOnExposureListener { newPositionSet ->
            val list = arrayListOf<Long>()
            newPositionSet.forEach {
                val item = adapter.getItem(it)
                if (item != null) {
                    list.add(item.id)
                }
            }
            statisticExposure(list, category?.type ?: "")
        }
    }

    /**
     * If the permission is denied, the second Runnable does nothing, so no download starts and no
     * message is shown.
     */
    private fun downloadWithPermission(video: SydeZoVideo) {
        if (isPermissionGranted(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            downloadVideo(video)
        } else {
            requestPermission(arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE), 111, Runnable {
                downloadVideo(video)
            }, Runnable {
            })
        }

    }

    private fun reportMakeEffectClick(video: SydeZoVideo) {
        // The same map is sent both to StatsReporter and to PhpStatisticsService under one event
        // name.
        val map = HashMap<String, String>()
        map["bgId"] = video.id.toString()
        map["categoryId"] = category?.type ?: ""
        map["from"] = "bgVideoCover"
        StatsReporter.getInstance().report("MakeTmpEffectClick", "", map)
        Axis.getService(PhpStatisticsService::class.java)?.onEvent("MakeTmpEffectClick", map)
    }


    override fun initView(savedInstanceState: Bundle?) {
        super.initView(savedInstanceState)

        // The 8 dp spacing is applied to the two-column grid set up below.
        val space = DensityUtil2.dpToPx(8f)
        val spacingDecoration = GridSpacingDecoration(space, 0)
        spacingDecoration.setIncludeEdge(true)
        spacingDecoration.setReverse(true)
        contentRecyclerView.addItemDecoration(spacingDecoration)
        contentRecyclerView.layoutManager = GridLayoutManager(activity, 2)
        adapter = SydeZoCategoryAdapter(activity)
        contentRecyclerView.adapter = adapter
        initStatusView()
    }

    private fun initStatusView() {
        // Inflated without a parent and installed as the adapter's empty view, so its loading,
        // error and empty states show in place of the list. It starts in the loading status (1).
        statusView = LayoutInflater.from(activity).inflate(R.layout.include_multi_status_view, null) as MultiStatusView
        statusView?.run {
            setErrorText(R.string.app_load_material_info_failed)
            setEmptyText(R.string.app_empty_status)
            setStatus(1)
        }

        statusView?.let {
            adapter.setEmptyView(it)
        }
    }

    private fun loadData() {
        viewModel.loadBgVideos(category?.type, page)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, intent: Intent?) {
        super.onActivityResult(requestCode, resultCode, intent)
        // Only a successful 0x294 result is handled. The launch also needs the component pair that
        // the view model holds after a completed download, and an attached activity.
        if (resultCode == Activity.RESULT_OK) {
            when (requestCode) {
                0x294 -> {
                    val resource = Axis.getService(IMediaPicker::class.java)?.parseImageResult(0x294, resultCode, intent)
                    if (resource != null && resource.uri != null && resource.uri.path != null) {
                        val pair = viewModel.getComponentResPair()
                        val firstItemProperty = pair?.first
                        val secondItemProperty = pair?.second
                        val activity = activity
                        if (activity != null && firstItemProperty != null && secondItemProperty != null) {
                            // A picked resource of type 2 keeps input type 2; any other type is
                            // passed as 1.
                            val resType = if (resource.type == 2) {
                                2
                            } else {
                                1
                            }
                            val templateConfigBuilder = TemplateSessionConfig.Builder(firstItemProperty.id, secondItemProperty.path)
                            templateConfigBuilder.addEffectConfig(EffectConfig.Builder()
                                    .setInputPath(resource.uri.path)
                                    .setInputType(resType)
                                    .build()
                            )
                            VelreNixLauncher.launch(activity, templateConfigBuilder.build())
                        }
                    }
                }
            }
        }
    }

    fun showMediaPicker(fragment: Fragment?, requestCode: Int, mediaFormat: Array<String>,
                        multiSelect: Boolean, minDuration: Int, maxDuration: Int, hint: String?) {
        // Opens a picker with media type 3, no cropping and no camera, that only accepts files
        // whose extension is in mediaFormat.
        val builder = ResourcePickerFactory.builderForFragment(fragment)
        builder.setMediaType(3)
        builder.setCropEnabled(false)
        builder.setRequestCode(requestCode)
        builder.setTips(hint)
        builder.setShowCamera(false)
        builder.setDurationRange(minDuration, maxDuration)
        builder.setSelectableFilter(
                FileTypeSelectableFilter(
                        1,
                        *mediaFormat
                )
        )
        builder.start()
    }

    private fun showProgressDialog() {
        activity?.let {
            // The dialog is created once and reused, but its message, progress and cancel listener
            // are reset on every show. Cancelling both closes it and cancels the download in the
            // view model.
            if (progressDialog == null) {
                progressDialog = CommonProgressDialog(it)
                progressDialog?.setCanceledOnTouchOutside(false)
            }
            progressDialog?.setMessage(R.string.str_component_try_loading)
            progressDialog?.setProgress(0)
            progressDialog?.setOnCancelListener {
                dismissProgressDialog()
                viewModel.cancelDownload()
            }
            progressDialog?.show()
        }
    }

    private fun dismissProgressDialog() {
        // The dialog is only dropped while it is showing, so the next showProgressDialog builds a
        // new one. Exceptions from dismiss are ignored.
        progressDialog?.let {
            if (it.isShowing) {
                try {
                    progressDialog?.dismiss()
                } catch (e: Exception) {
                }
                progressDialog = null
            }
        }
    }

    private fun updateProgress(progress: Int) {
        progressDialog?.run {
            // Updates are dropped while the dialog is hidden or the fragment is detached.
            if (!isShowing || activity == null || !isAdded) {
                return
            }

            // Taking the max keeps the bar from moving backwards; for example, 40 after 60 leaves
            // 60.
            setProgress(Math.max(getProgress(), progress))
        }

    }

    private fun downloadVideo(video: SydeZoVideo) {
        // The download root is set before startDownload. If the cache directory cannot be
        // resolved, nothing is downloaded and no message is shown.
        AppCacheFileUtil.getCacheDir(".materialComponent")?.absolutePath?.run {
            Axis.getService(ComponentDownloadService::class.java)?.defaultSaveRootPath = this
            viewModel.startDownload(video)
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()

        exposureTracker?.release()
    }

    private fun reportVisibleExposure() {
        // Picks at most five items from the first visible one for preloading. With first 3, last 8
        // and 20 items, end is 8 and items 3 to 7 are preloaded. With first and last both 0,
        // before layout, end becomes min(count, 5). A first of -1 or an empty range preloads
        // nothing.
        val first = contentRecyclerView.firstVisibleItemPosition()
        val last = contentRecyclerView.lastVisibleItemPosition()
        val data = adapter.data ?: return
        val count = data.size

        var end = Math.min(count, last)
        if (first == 0 && last == 0) {
            end = Math.min(count, 5)
        }
        end = Math.min(end, first + 5)

        if (first != -1 && end != -1 && first < end) {

            val subList = VideoDataMapper.toMediaItems(data.subList(first, end))
            if (subList != null && subList.isNotEmpty()) {
                PreloadManager.getInstance().setPreloadEnabled(true)
                PreloadManager.getInstance().preload(subList)
            }

        }


    }

    /**
     * Joins the ids with commas and no spaces, for example [4, 7, 9] gives "4,7,9"; an empty list
     * gives "".
     */
    private fun joinIds(ids: List<Long>) : String {
        val sb = StringBuffer()
        var first = true
        ids.forEach {
            if (first) {
                first = false
            } else {
                sb.append(",")
            }
            sb.append(it)
        }

        return sb.toString()
    }

    // 曝光统计
    private fun statisticExposure(bgIds: List<Long>?, category: String?) {
        // Null or empty id lists are only logged, so no empty exposure event is sent.
        if (bgIds.isNullOrEmpty()) {
            Logger.info("statisticExposure:return")
            return
        }

        // The category type goes under key v1 and the comma-joined ids under key v2.
        val map = EventParams.build("v1", category, "v2", joinIds(bgIds))
        Logger.info("statisticExposure:$map")
        StatsReporter.getInstance().report("BgVideoListItemExposure", map)
    }

}
