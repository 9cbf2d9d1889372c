/*
 * Shows one video collection, passed in the launching intent, as a two-column grid of moments. It
 * pages the grid through SydeZoViewModel2, using nextId as the cursor, with pull-to-refresh and
 * load-more. The make button asks for storage permission and then starts a resource download in
 * the view model. The view model's load-status LiveData drives a progress dialog and stats events,
 * and on success opens a video picker. The picked file and the view model's current task pair then
 * launch VelreNixLauncher. A list returned under REQUEST_CODE_MOMENT_LIST can replace the grid's
 * contents and cursor.
 */
package com.dralavo.velrenix.collection

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.SystemClock
import android.view.View
import android.view.ViewStub
import android.widget.ImageView
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.ai.fly.base.service.CommonService
import com.ai.fly.base.widget.CommonProgressDialog
import com.ai.fly.base.wup.VF.MomentWrap
import com.ai.fly.biz.base.BizBaseActivity
import com.ai.fly.ixrino.PhpStatisticsService
import com.ai.fly.video.VideoService
import com.ai.fly.view.AppToolbar
import com.ai.fly.view.BaseRecyclerView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.dralavo.commonutil.util.AppCacheFileUtil
import com.dralavo.storage.downloader.RequestException
import com.dralavo.velrenix.R
import com.dralavo.velrenix.bean.ComponentResLoadStatus
import com.dralavo.velrenix.bean.EffectConfig
import com.dralavo.velrenix.bean.IVideoData
import com.dralavo.velrenix.bean.TemplateSessionConfig
import com.dralavo.velrenix.bean.SydeZoVideo
import com.dralavo.velrenix.download.ComponentDownloadService
import com.dralavo.widget.MultiStatusView
import com.yy.bi.videoeditor.mediapicker.IMediaPicker
import com.yy.bimodule.resourceselector.resource.filter.DurationSelectableFilter
import com.yy.bimodule.resourceselector.resource.filter.FileTypeSelectableFilter
import app.dialog.GridSpacingDecoration
import app.filecache.GlobalDataStore
import app.util.DensityUtil2
import app.util.permission.ToastUtil
import app.stats.StatsReporter
import app.velrenix.VelreNixLauncher
import app.sydezo.SydeZoViewModel2
import app.picker.ui.ResourcePickerFactory
import tv.athena.core.axis.Axis

class SydeZoCollectionActivity : BizBaseActivity() {
    private var statusView: MultiStatusView? = null
    private var adapter: SydeZoCollectionAdapter? = null
    /**
     * Paging cursor shared by requests, the observer and results: 0 asks for the first page and
     * makes the observer replace data rather than append; a negative value from the server ends
     * load-more.
     */
    private var nextId = 0L
    /**
     * Read from the intent in initData; its id keys every page request and is matched against
     * returned list results.
     */
    private var collection: IVideoData? = null
    private var categoryId: String? = null
    /**
     * Created lazily by showDownloadProgress and set back to null once dismissed, so the next
     * download builds a fresh dialog.
     */
    private var progressDialog: CommonProgressDialog? = null

    /**
     * Scoped to this activity and created on first use, so the moment list and the download state
     * survive while the activity lives.
     */
    private val viewModel by lazy {
        ViewModelProviders.of(this).get(SydeZoViewModel2::class.java)
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_sydezo_collection
    }

    override fun initData(savedInstanceState: Bundle?) {
        super.initData(savedInstanceState)

        categoryId = intent.getStringExtra(INTENT_CATEGORY_ID)
        // A missing extra yields null here, which the id check below turns into -1 and an early
        // finish.
        collection = intent.getSerializableExtra(INTENT_COLLECTION) as IVideoData?

        val id = collection?.id() ?: -1
        // A null collection or a non-positive id ends the activity before any request; the return
        // keeps the loading view and request from running.
        if (id <= 0) {
            ToastUtil.showText("collection Id error")
            finish()
            return
        }

        findViewById<AppToolbar>(R.id.toolbarView).setTitle(collection?.title())

        showLoadingView()
        // nextId is still 0 here, so this fetches the first page.
        requestCollectionMoments()
    }

    override fun initListener() {
        // Listeners attach through adapter?., so they are registered only if initView has already
        // created the adapter.
        adapter?.setOnItemClickListener { _, _, position ->
            adapter?.let {
                if (it.getItem(position) == null) {
                    return@setOnItemClickListener
                }
                // Hands the preview the whole loaded list, the clicked moment's id (0 if absent),
                // the collection id and the current cursor, so the preview can keep paging from
                // the same point.
                Axis.getService(VideoService::class.java)?.apply {
                    startVideoPreviewActivity(
                        this@SydeZoCollectionActivity,
                        adapter?.data,
                        adapter?.getItem(position)?.lMomId ?: 0L,
                        collection?.id() ?: 0L,
                        "source_from_custom_tmp",
                        "enter_from_tmp_collection_List",
                        nextId
                    )
                }
            }
        }

        findViewById<ImageView>(R.id.makeBgIv).setOnClickListener {
            // The make button acts only when the collection is a SydeZoVideo. Any other IVideoData
            // does nothing and is not reported.
            val sydeZoVideo = collection as? SydeZoVideo
            if (sydeZoVideo != null) {
                downloadWithPermission(sydeZoVideo)

                reportMakeEffectClick()
            }
        }

        findViewById<SwipeRefreshLayout>(R.id.refreshLayout).apply {
            setOnRefreshListener {
                // Resetting the cursor makes the observer treat the reply as a first page and
                // replace the grid instead of appending to it.
                nextId = 0L
                showLoadingView()
                requestCollectionMoments()
            }
        }

        adapter?.setOnLoadMoreListener(BaseQuickAdapter.RequestLoadMoreListener {
            // Uses whatever nextId the last reply left, so each load-more fetches the page after
            // the ones already shown.
            requestCollectionMoments()
        }, findViewById<BaseRecyclerView>(R.id.contentRecyclerView))

        observeMomentList()

        // An object observer rather than a lambda so startTime persists between emissions. It is
        // set when a download starts and read when it ends.
        viewModel.getLoadStatus().observe(this, object : Observer<ComponentResLoadStatus> {

            // Elapsed-realtime milliseconds at the start status; durations below are whole
            // seconds, e.g. start 10000 and end 13500 give (13500 - 10000) / 1000 = 3.
            private var startTime: Long = 0

            override fun onChanged(resLoadStatus: ComponentResLoadStatus) {
                when (resLoadStatus.status) {
                    // resources downloaded, continue with picking the media
                    0 -> {
                        dismissProgressDialog()
                        // The first element of the current task pair; when null no stats are sent,
                        // but the picker still opens with the default maximum duration.
                        val bg = viewModel.getCurrentTaskPair()?.first
                        if (bg != null) {
                            val endTime = SystemClock.elapsedRealtime()
                            val consumeTime = (endTime - startTime) / 1000
                            // Only the success event is skipped for downloads under one second,
                            // since integer division gives 0; the fail and cancel events below are
                            // always sent.
                            if (consumeTime > 0) {
                                val params = HashMap<String, String>()
                                params["bgId"] = bg.id.toString()
                                // If CommonService is absent, the null result's toString() stores
                                // the text "null" rather than skipping the key.
                                params["country"] = Axis.getService(
                                    CommonService::class.java
                                )?.getCountry().toString()
                                params["sourceFrom"] = TMP_BG_COLLECTION_FROM
                                params["consumeTime"] = "$consumeTime"

                                StatsReporter.getInstance().reportEvent(
                                    "BgDownloadSuccess",
                                    "content",
                                    params
                                )
                            }
                        }

                        pickMedia(
                            activity = this@SydeZoCollectionActivity,
                            requestCode = REQUEST_CODE_PICK_IMAGE_2,
                            mediaFormat = arrayOf("jpg", "jpeg", "png", "mp4"),
                            isVideoOnly = true,
                            minDuration = 1000,
                            maxDuration = bg?.duration ?: (5 * 60 + 1) * 1000,
                            tipsText = getString(R.string.tmp_add_one_photo_tips)
                        )
                    }

                    // download progress
                    1 -> {
                        // The progress fraction is scaled to a percent, e.g. 0.42 becomes 42;
                        // updateProgress never lets the bar go backwards.
                        updateProgress((100 * resLoadStatus.progress).toInt())
                    }

                    // download failed
                    2 -> {
                        dismissProgressDialog()
                        val bg = viewModel.getCurrentTaskPair()?.first
                        if (bg != null) {
                            val endTime = SystemClock.elapsedRealtime()
                            val consumeTime = (endTime - startTime) / 1000

                            val params = HashMap<String, String>()
                            params["bgId"] = bg.id.toString()
                            params["country"] = Axis.getService(
                                CommonService::class.java
                            )?.getCountry().toString()
                            params["sourceFrom"] = TMP_BG_COLLECTION_FROM
                            params["consumeTime"] = "$consumeTime"

                            StatsReporter.getInstance().reportEvent(
                                "BgDownloadFail",
                                "content",
                                params
                            )
                        }

                        // Only a RequestException shows a toast: one specific code gets its own
                        // message and every other code a general download-failure one. Errors of
                        // other types fail silently.
                        resLoadStatus.error?.let {
                            if (it is RequestException) {
                                if (it.code == -10005) {
                                    ToastUtil.showError(R.string.str_null_network)
                                } else {
                                    ToastUtil.showError(R.string.str_app_download_fail)
                                }
                            }
                        }
                    }

                    // download started
                    3 -> {
                        // The dialog must be shown first because updateProgress ignores a hidden
                        // dialog; the bar starts at 5 so the dialog does not sit at zero.
                        showDownloadProgress()
                        updateProgress(5)
                        startTime = SystemClock.elapsedRealtime()

                    }

                    // download cancelled
                    4 -> {
                        dismissProgressDialog()
                        val bg = viewModel.getCurrentTaskPair()?.first
                        if (bg != null) {
                            val endTime = SystemClock.elapsedRealtime()
                            val consumeTime = (endTime - startTime) / 1000

                            val params = HashMap<String, String>()
                            params["bgId"] = bg.id.toString()
                            params["country"] = Axis.getService(
                                CommonService::class.java
                            )?.getCountry().toString()
                            params["sourceFrom"] = TMP_BG_COLLECTION_FROM
                            params["consumeTime"] = "$consumeTime"

                            StatsReporter.getInstance().reportEvent(
                                "BgDownloadCancel",
                                "content",
                                params
                            )
                        }

                        ToastUtil.showNotice(R.string.str_app_cancel_down_material)
                    }
                }
            }
        })
    }

    /**
     * Sends the same parameter map to both stats services. A null collection turns bgId into the
     * text "null", and a missing categoryId is sent as an empty string.
     */
    private fun reportMakeEffectClick() {
        val params = HashMap<String, String>()
        params["bgId"] = collection?.id().toString()
        params["categoryId"] = categoryId ?: ""
        params["from"] = TMP_BG_COLLECTION_FROM

        StatsReporter.getInstance().reportEvent("MakeTmpEffectClick", "", params)
        Axis.getService(PhpStatisticsService::class.java)?.onEvent(
            "MakeTmpEffectClick",
            params
        )
    }

    override fun initView(savedInstanceState: Bundle?) {
        super.initView(savedInstanceState)

        // 2 dp spacing, with the edges included, so the outer columns get the same gap as the
        // inner ones.
        GridSpacingDecoration(DensityUtil2.dpToPx(2f), 0).also {
            it.setIncludeEdge(true)
            findViewById<BaseRecyclerView>(R.id.contentRecyclerView).addItemDecoration(it)
        }

        findViewById<RecyclerView>(R.id.contentRecyclerView).apply {
            layoutManager = GridLayoutManager(this@SydeZoCollectionActivity, 2)
            // The same adapter instance is set on the RecyclerView and kept in the field that all
            // paging and click code goes through.
            adapter = SydeZoCollectionAdapter(this@SydeZoCollectionActivity).also {
                this@SydeZoCollectionActivity.adapter = it
            }
        }

        findViewById<AppToolbar>(R.id.toolbarView).apply {
            initToolbar(this)
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Runs for every result before the picker branch; it filters on its own request code.
        handleActivityResultList(requestCode, resultCode, data)

        if (resultCode == Activity.RESULT_OK) {
            when (requestCode) {
                REQUEST_CODE_PICK_IMAGE_2 -> {
                    (Axis.getService(IMediaPicker::class.java)?.parseImageResult(
                        REQUEST_CODE_PICK_IMAGE_2,
                        resultCode,
                        data
                    ))?.takeIf { it.getUri()?.path != null }?.apply resource@{
                        val bg = viewModel.getCurrentTaskPair()?.first
                        val task = viewModel.getCurrentTaskPair()?.second

                        // Both halves of the task pair must still be held by the view model; if
                        // either is null, the picked file is dropped without notice.
                        if (bg != null && task != null) {
                            VelreNixLauncher.launch(
                                context = this@SydeZoCollectionActivity,
                                templateConfig = TemplateSessionConfig.Builder(
                                    collectionId = bg.id,
                                    templatePath = task.path
                                ).apply {
                                    addEffectConfig(
                                        EffectConfig.Builder().apply {
                                            setInputPath(getUri()?.path)
                                            // A picker type of 2 is passed on as 2; any other type
                                            // is sent as 1.
                                            setInputType(if (this@resource.type == 2) 2 else 1)
                                        }.build()
                                    )
                                }.build()
                            )
                        }
                    }
                }
            }
        }
    }

    private fun dismissProgressDialog() {
        // Dismissal errors are swallowed. The field is cleared only when the dialog was showing,
        // so a hidden dialog is kept and reused by showDownloadProgress.
        if (progressDialog?.isShowing == true) {
            try {
                progressDialog?.dismiss()
            } catch (e: Exception) {
            }
            progressDialog = null
        }
    }

    private fun showDownloadProgress() {
        // Reuses an existing dialog and resets its message and progress, so a second download
        // starts again from 0.
        if (progressDialog == null) {
            progressDialog = CommonProgressDialog(this).apply {
                setCanceledOnTouchOutside(false)
            }
        }

        progressDialog?.setMessage(R.string.str_component_try_loading)
        progressDialog?.setProgress(0)
        // Cancelling the dialog dismisses it and tells the view model to cancel the download.
        progressDialog?.setOnCancelListener {
            dismissProgressDialog()
            viewModel.cancelDownload()
        }
        progressDialog?.show()
    }

    private fun updateProgress(progress: Int) {
        // Skips updates while the dialog is hidden or the activity is finishing; coerceAtLeast
        // keeps progress monotonic, e.g. current 40 and new 30 stays at 40.
        if (progressDialog?.isShowing == true && !this.isFinishing) {
            progressDialog?.setProgress(progress.coerceAtLeast(progressDialog?.getProgress() ?: 0))
        }
    }

    fun pickMedia(activity: Activity?, requestCode: Int,
                  mediaFormat: Array<String>, isVideoOnly: Boolean, minDuration: Int, maxDuration: Int,
                  tipsText: String?) {
        // Opens a single-select picker without a camera. The duration range uses both bounds,
        // while the selectable filters get the formats and only the minimum duration.
        ResourcePickerFactory.builderForActivity(activity).apply {
            setType(3)
            setMultiSelect(false)
            setRequestCode(requestCode)
            setTips(tipsText)
            setShowCamera(false)
            setDurationRange(minDuration, maxDuration)
            setSelectableFilter(
                FileTypeSelectableFilter(1, *mediaFormat),
                DurationSelectableFilter(2, minDuration.toLong())
            )
        }.start()
    }

    /**
     * A false status only hides an existing view. A true status inflates the stub on first use and
     * shows the empty state when show is true, or the error state otherwise.
     */
    private fun toggleStatusView(status: Boolean, show: Boolean = false) {
        if (!status) {
            statusView?.visibility = View.GONE
            return
        }

        if (statusView == null) {
            // A ViewStub can be inflated only once, so the inflated view is cached in statusView
            // and reused on later calls.
            statusView = (findViewById<ViewStub>(R.id.multiStatusViewStub).inflate() as MultiStatusView?)
                ?.apply {
                    setOnClickListener {
                        // 1 shows the loading state while retrying
                        statusView?.setStatus(1)
                        // A retry reuses the current nextId, so a failed later page is requested
                        // again rather than the first page.
                        requestCollectionMoments()
                    }
                }
        }
        statusView?.apply {
            setErrorText(R.string.app_load_failed)
            setEmptyText(R.string.app_empty_status)
            // 0 shows the empty state, 2 the error state
            setStatus(if (show) 0 else 2)
            visibility = View.VISIBLE
        }
    }

    private fun handleActivityResultList(requestCode: Int, resultCode: Int, data: Intent?) {
        // Every listed extra must be present along with an OK result; otherwise the result is
        // ignored.
        if (requestCode == REQUEST_CODE_MOMENT_LIST
            && resultCode == Activity.RESULT_OK
            && data != null
            && data.hasExtra("result_moment_list_share_id")
            && data.hasExtra("result_source")
            && data.hasExtra("result_ext_next_id")
            && data.hasExtra("result_ext_id")
        ) {
            val sourceFrom = data.getStringExtra("result_source")
            val promotionId = data.getLongExtra("result_ext_id", -1L)
            // Applies only when the list came from the category source and its ext id equals this
            // collection's id.
            if (sourceFrom == "source_from_category"
                && collection?.id() == promotionId) {
                val shareId = data.getStringExtra("result_moment_list_share_id")
                val curPlayId = data.getLongExtra("result_cur_sel_id", -1L)
                // Only exactly -1 ends load-more here, while the observer treats any negative
                // cursor as the end.
                val nextId = data.getLongExtra("result_ext_next_id", -100L)

                // The shared list is fetched by its key and then removed from the store; a missing
                // entry leaves the grid empty.
                val dataArray: ArrayList<MomentWrap> =
                    GlobalDataStore.get(shareId) as ArrayList<MomentWrap>? ?: ArrayList()
                GlobalDataStore.remove(shareId)
                adapter?.setNewData(dataArray)
                this.nextId = nextId
                if (nextId == -1L) {
                    adapter?.loadMoreEnd()
                } else {
                    adapter?.loadMoreComplete()
                }
                findViewById<SwipeRefreshLayout>(R.id.refreshLayout).isRefreshing = false

                // Scrolls to the moment that was playing; when it is not found, -1 is coerced to 0
                // and the grid shows the top.
                findViewById<BaseRecyclerView>(R.id.contentRecyclerView)
                    .scrollToPosition(indexOfMoment(dataArray, curPlayId).coerceAtLeast(0))
            }
        }
    }

    /**
     * Linear search that returns the first match's position, or -1 for a null or empty list or no
     * match.
     */
    private fun indexOfMoment(momentList: List<MomentWrap>?, momentId: Long): Int {
        if (momentList.isNullOrEmpty()) return -1
        var index = 0
        for (i in momentList) {
            if (momentId == i.lMomId) {
                return index
            }
            index++
        }
        return -1
    }

    private fun observeMomentList() {
        // A null reply and a negative code are handled alike. On a first page, existing rows are
        // kept, or an empty grid shows the error state; on a later page, load-more is marked
        // failed so scrolling can retry.
        viewModel.getCompositeMom().observe(this, Observer {
            hideLoadingView()
            val refreshLayout = findViewById<SwipeRefreshLayout>(R.id.refreshLayout)
            refreshLayout.isRefreshing = false
            if (it == null) {
                if (nextId == 0L) {
                    if (adapter?.data?.isNullOrEmpty() == false) {
                        adapter?.loadMoreComplete()
                    } else {
                        adapter?.loadMoreEnd(true)
                        toggleStatusView(true, false)
                    }
                } else {
                    toggleStatusView(false)
                    adapter?.loadMoreFail()
                }
            } else if (it.code >= 0) {
                val imageList: ArrayList<MomentWrap>? = it.data?.vMomWrap
                if (nextId == 0L) {
                    // An empty first page shows the empty state (show = true) only when nothing is
                    // already displayed.
                    if (imageList.isNullOrEmpty()) {
                        if (adapter?.data?.isNullOrEmpty() == false) {
                            adapter?.loadMoreComplete()
                        } else {
                            adapter?.loadMoreEnd(true)
                            toggleStatusView(true, true)
                        }
                    } else {
                        toggleStatusView(false)
                        adapter?.setNewData(imageList)
                        adapter?.loadMoreComplete()

                        // A missing lNextId keeps the old cursor; a negative one stops further
                        // load-more calls after this page.
                        nextId = it.data?.lNextId ?: nextId
                        if (nextId < 0) {
                            adapter?.loadMoreEnd()
                        }
                    }
                } else {
                    // An empty later page still advances the cursor, so a non-negative lNextId
                    // lets the next scroll request the page after it.
                    if (imageList.isNullOrEmpty()) {
                        nextId = it.data?.lNextId ?: nextId
                        if (nextId < 0) {
                            adapter?.loadMoreEnd()
                        } else {
                            adapter?.loadMoreComplete()
                        }
                    } else {
                        adapter?.addData(imageList)
                        adapter?.loadMoreComplete()

                        nextId = it.data?.lNextId ?: nextId
                        if (nextId < 0) {
                            adapter?.loadMoreEnd()
                        }
                    }
                }
            } else {
                if (nextId == 0L) {
                    if (adapter?.data?.isNullOrEmpty() == false) {
                        adapter?.loadMoreComplete()
                    } else {
                        adapter?.loadMoreEnd(true)
                        toggleStatusView(true, false)
                    }
                } else {
                    toggleStatusView(false)
                    adapter?.loadMoreFail()
                }
            }
        })
    }

    /**
     * Does nothing when collection is null; the reply arrives through the getCompositeMom
     * observer, not as a return value.
     */
    private fun requestCollectionMoments() {
        collection?.id()?.let {
            viewModel.loadCompositeMom(it, nextId)
        }
    }

    /**
     * The Runnable starts the download once permission is granted; the empty lambda means a denial
     * does nothing.
     */
    private fun downloadWithPermission(collection: SydeZoVideo) {
        if (isPermissionGranted(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            startDownload(collection)
        } else {
            requestPermission(arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE),
                REQUEST_CODE_PERMISSION_DOWNLOAD, Runnable {
                    startDownload(collection)
                }, {})
        }
    }

    private fun startDownload(collection: SydeZoVideo) {
        // When no cache directory is available, the download is not started and no message is
        // shown. Otherwise the service's default save root is set before the view model starts the
        // download.
        val root = AppCacheFileUtil.getCacheDir(".materialComponent")?.absolutePath
        if (root != null) {
            Axis.getService(ComponentDownloadService::class.java)
                ?.defaultSaveRootPath = root
            viewModel.startDownload(collection)
        }
    }

    companion object {
        /**
         * Despite its value, this key carries the serialized IVideoData that initData reads with
         * getSerializableExtra.
         */
        private const val INTENT_COLLECTION= "collection_title"
        internal const val INTENT_CATEGORY_ID = "category_id"
        internal const val TMP_BG_COLLECTION_FROM = "SydeZoCollection"
        private const val REQUEST_CODE_PERMISSION_DOWNLOAD = 111
        private const val REQUEST_CODE_MOMENT_LIST = 66
        private const val REQUEST_CODE_PICK_IMAGE_1 = 660
        private const val REQUEST_CODE_PICK_IMAGE_2 = 662

        @JvmStatic
        fun start(context: Context, categoryId: String?, videoData: IVideoData) {
            context.startActivity(
                Intent(context, SydeZoCollectionActivity::class.java)
                    .putExtra(INTENT_COLLECTION, videoData)
                    .putExtra(INTENT_CATEGORY_ID, categoryId)
            )
        }
    }
}
