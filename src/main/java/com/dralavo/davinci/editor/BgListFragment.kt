/*
 * A fragment that shows a horizontal, paged list of background items for one category and turns a
 * tapped item into local files handed to a listener. The items come from a view-model LiveData
 * keyed by category, while loadPage and loadLocalBackgrounds only start fetches and drive the
 * status view and load-more footer. The loading flag keeps one fetch running at a time. In local
 * mode an album entry and a clear entry are put at the front, and the list is filled from local
 * images. Tapping a normal item calls applyBackground, which reports the background and mask files
 * once both are cached, or starts downloads whose callback repeats the same check.
 */
package com.dralavo.davinci.editor

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.URLUtil
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.activityViewModels
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.dralavo.davinci.R
import app.editor.util.AnalyticsForwarder
import com.dralavo.davinci.editor.adapter.BgListAdapter
import davinci.editor.viewmodel.BackgroundViewModel
import com.dralavo.davinci.editor.module.bean.BgItem
import com.dralavo.davinci.util.DeBitmapLoader
import com.dralavo.davinci.widget.DeLoadMoreView
import com.dralavo.widget.MultiStatusView
import kotlinx.android.synthetic.main.de_fragment_background_list.*
import java.io.File

/**
 * 背景列表  界面
 */

class BgListFragment : Fragment() {

    companion object {
        @JvmStatic
        fun newInstance(type: String, showLocalEntry: Boolean, loadFirstBg: Boolean): BgListFragment {
            // The argument keys must match those read in onCreate, where a missing category type
            // throws.
            val fragment = BgListFragment()
            val args = Bundle()
            args.putString("category_type", type)
            args.putBoolean("show_local_entry", showLocalEntry)
            args.putBoolean("load_first_bg", loadFirstBg)
            fragment.arguments = args
            return fragment
        }
    }

    /**
     * Implemented by the parent fragment or the host context, as checked in onAttach;
     * onBackgroundReady gets a null mask file when the item has no network mask URL.
     */
    interface BgListFragmentListener {
        fun onClearBackground()
        fun onLocalItemClick(item: BgItem)
        fun onAlbumClick()
        fun onBackgroundReady(item: BgItem, bgFile: File, maskFile: File?)
    }

    /**
     * Scoped to the host activity, so fragments of that activity share its lists, loading state
     * and selected item.
     */
    private val viewModel: BackgroundViewModel by activityViewModels()
    private var categoryType: String? = null
    private var listener: BgListFragmentListener? = null
    private var statusView: MultiStatusView? = null
    private val listAdapter = BgListAdapter(this)
    /**
     * Last page that loaded successfully; load-more asks for page + 1.
     */
    private var page = 1
    /**
     * Guards loadPage and loadLocalBackgrounds so only one fetch runs; cleared on any non-loading
     * status and in onDestroyView.
     */
    private var loading: Boolean = false
    // 是否显示 本地导入模板
    private var showLocalEntry: Boolean = false
    // 是否加载第一个模板
    private var loadFirstBg: Boolean = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        arguments?.let {
            // With no arguments bundle at all, categoryType stays null and the later !! calls
            // throw instead of this line.
            categoryType = it.getString("category_type") ?: throw Exception("categoryType 不能为空!")
            showLocalEntry = it.getBoolean("show_local_entry")
            loadFirstBg = it.getBoolean("load_first_bg")
        }
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // The parent fragment is checked first, so a nesting fragment gets the callbacks even if
        // the activity also implements the interface.
        val parent = parentFragment
        if (parent is BgListFragmentListener) {
            listener = parent
        } else if (context is BgListFragmentListener) {
            listener = context
        } else {
            throw RuntimeException("$parent or $context must implementation ${BgListFragmentListener::class.java.name}")
        }
    }

    override fun onDetach() {
        super.onDetach()
        listener = null
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflated apart from the list and set as the adapter's empty view; as used here, status 1
        // shows a first load running, 2 a failed one and 0 a finished one.
        statusView = inflater.inflate(R.layout.de_status_view, container, false) as MultiStatusView
        return inflater.inflate(R.layout.de_fragment_background_list, container, false)
    }

    override fun onDestroy() {
        super.onDestroy()
        // Passes this fragment's hashCode, the same tag that applyBackground gives to
        // DeBitmapLoader.loadImage.
        DeBitmapLoader.collectTagUrls(hashCode())
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // A load in flight reports to the destroyed view only, so a new view may load again.
        loading = false
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        statusView?.setStatus(0)
        listAdapter.emptyView = statusView
        listAdapter.setLoadMoreView(DeLoadMoreView())
        recyclerView.layoutManager = LinearLayoutManager(view.context, RecyclerView.HORIZONTAL, false)
        recyclerView.adapter = listAdapter
        initListeners()
        // Local mode never pages: it loads local images here, and again whenever the view-model
        // loading value changes while the list is empty.
        if (showLocalEntry) {
            loadLocalBackgrounds()
        } else {
            loadPage(page)
        }
    }

    private fun initListeners() {
        // Each emission replaces the whole list; in local mode the album (type 2) and clear (type
        // 1) entries are put back first, so they always sit at positions 0 and 1.
        viewModel.getBgListByType(categoryType!!).observe(viewLifecycleOwner, Observer {
            it?.let {
                listAdapter.data.clear()
                if (showLocalEntry) {
                    // album entry
                    listAdapter.data.add(BgItem().apply {
                        type = 2
                    })
                    // clear background entry
                    listAdapter.data.add(BgItem().apply {
                        type = 1
                    })
                }
                if (loadFirstBg) {
                    // Reset before applying, so only the first non-null emission auto-applies its
                    // first fetched item, never one of the added entries.
                    loadFirstBg = false
                    it.firstOrNull()?.let {
                        applyBackground(it)
                    }
                }
                listAdapter.data.addAll(it)
                listAdapter.notifyDataSetChanged()
            }
        })

        listAdapter.setOnItemClickListener { adapter, view, position ->
            if (position in 0 until listAdapter.data.size) {
                val item = listAdapter.data[position]
                // Type 0 goes through applyBackground, 3 is a local item, 2 the album entry, 1 the
                // clear entry; any other type or a null item does nothing.
                when (item?.type) {
                    0 -> {
                        applyBackground(item)
                    }
                    3 -> {
                        listener?.onLocalItemClick(item)
                        AnalyticsForwarder.onEvent("DavinciLocalClick")
                    }
                    2 -> {
                        listener?.onAlbumClick()
                        AnalyticsForwarder.onEvent("DavinciAlbumClick")
                    }
                    1 -> {
                        listener?.onClearBackground()
                        AnalyticsForwarder.onEvent("DavinciClearBg")
                    }
                }
            }
        }

        listAdapter.setOnLoadMoreListener(BaseQuickAdapter.RequestLoadMoreListener {
            // Paging is off in local mode; loadPage itself drops the request while a load is still
            // running.
            if (!showLocalEntry) {
                loadPage(page + 1)
            }
        }, recyclerView)

        viewModel.loading.observe(viewLifecycleOwner, Observer {
            // The emitted value is ignored; it only serves as a trigger to retry local loading
            // when nothing is listed yet.
            if (showLocalEntry && listAdapter.data.isEmpty()) {
                loadLocalBackgrounds()
            }
        })

        viewModel.selectedItem.observe(viewLifecycleOwner, Observer {
            listAdapter.setSelectedItem(it)
        })
    }

    private fun loadPage(page: Int) {
        if (loading) return
        loading = true
        statusView?.setStatus(1)
        // A new LiveData is observed on each call; this observer never touches the adapter's data,
        // which only the getBgListByType observer fills.
        viewModel.loadBackgrounds(categoryType!!, page).observe(viewLifecycleOwner, Observer {
            // Status 2 keeps the guard set; any other status, including a null value, releases it.
            if (it?.status != 2) loading = false
            // status: 0 succeeded, 1 failed, 2 loading
            when (it?.status) {
                0 -> {
                    // Stored only on success, so a failed load-more retries the same number: with
                    // page 3, a failed load of 4 leaves the next load-more asking for 4 again.
                    this.page = page
                    if (page > 1) {
                        listAdapter.loadMoreComplete()
                        // With totalPage 5, loading page 5 ends paging; page 1 never calls
                        // loadMoreEnd, even when totalPage is 1.
                        if (page >= it.totalPage) {
                            listAdapter.loadMoreEnd()
                        }
                    } else {
                        statusView?.setStatus(0)
                    }
                }

                2 -> {
                    // Later pages show progress in the load-more footer, not in the status view.
                    if (page <= 1) {
                        statusView?.setStatus(1)
                    }
                }

                1 -> {
                    if (page > 1) {
                        listAdapter.loadMoreFail()
                    } else {
                        statusView?.setStatus(2)
                    }
                }
            }
        })
    }

    private fun loadLocalBackgrounds() {
        // Does nothing if the fragment is detached or read-storage permission is not granted, and
        // the status view is then left as it was.
        context?.let { context ->
            if (ContextCompat.checkSelfPermission(context, Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                if (loading) return
                loading = true
                statusView?.setStatus(1)
                viewModel.loadLocalImages(categoryType!!).observe(viewLifecycleOwner, Observer {
                    if (it?.status != 2) loading = false
                    when (it?.status) {
                        0 -> {
                            // Local images arrive in one batch, so success ends load-more at once.
                            listAdapter.loadMoreComplete()
                            listAdapter.loadMoreEnd()
                        }

                        2 -> {
                            statusView?.setStatus(1)
                        }

                        1 -> {
                            statusView?.setStatus(2)
                        }
                    }
                })
            }
        }
    }

    private fun applyBackground(item: BgItem) {
        // Only network URLs count; anything else, null included, is treated as absent, so an item
        // without a network bgUrl does nothing.
        val checkImgUrl = {url: String? ->
            when {
                url == null -> null
                URLUtil.isNetworkUrl(url) -> url
                else -> null
            }
        }
        checkImgUrl(item.bgUrl)?.let {bgUrl ->
            val maskUrl = checkImgUrl(item.maskUrl)
            val hasBgFile = DeBitmapLoader.isCached(bgUrl)
            // A missing mask counts as cached, so an item without a mask needs only its background
            // file.
            val hasMaskFile = maskUrl?.let {
                DeBitmapLoader.isCached(it)
            } ?: true

            if (hasBgFile && hasMaskFile) {

                val bgFile = DeBitmapLoader.getCacheFile(bgUrl)
                val mkFile = maskUrl?.let {
                    DeBitmapLoader.getCacheFile(it)
                }
                listener?.onBackgroundReady(item, bgFile, mkFile)
            } else {
                // Each file is requested only when it is neither cached nor already loading, so
                // repeated taps don't start a second download; the refresh redraws the rows.
                if (!hasBgFile && !DeBitmapLoader.isLoading(bgUrl)) {
                    DeBitmapLoader.loadImage(hashCode(), bgUrl, bitmapCallback)
                    listAdapter.notifyDataSetChanged()
                }
                maskUrl?.let {
                    if (!hasMaskFile && !DeBitmapLoader.isLoading(it)) {
                        DeBitmapLoader.loadImage(hashCode(), it, bitmapCallback)
                        listAdapter.notifyDataSetChanged()
                    }
                }
            }
        }
    }

    /**
     * Shared by every download this fragment starts; a failure only refreshes the list and starts
     * no retry.
     */
    private val bitmapCallback = object : DeBitmapLoader.LoadListener {
        override fun onProgress(url: String, progress: Int) {

        }

        override fun onFailure(url: String, e: Exception) {
            listAdapter.notifyDataSetChanged()
        }

        override fun onSuccess(url: String, filepath: String) {

            listAdapter.notifyDataSetChanged()

            // Finds the first item that uses the finished URL as background or mask and repeats
            // applyBackground's cache check; if the other file is still downloading, its own
            // success call completes the item.
            val item = listAdapter.data.firstOrNull {
                url == it.bgUrl || url == it.maskUrl
            }

            item?.let {
                if (URLUtil.isNetworkUrl(it.bgUrl)) {
                    val bgUrl = it.bgUrl
                    val maskUrl = if (URLUtil.isNetworkUrl(it.maskUrl)) {
                        it.maskUrl
                    } else null
                    bgUrl ?: return

                    val hasBgFile = DeBitmapLoader.isCached(bgUrl)
                    val hasMaskFile = maskUrl?.let {
                        DeBitmapLoader.isCached(it)
                    } ?: true

                    if (hasBgFile && hasMaskFile) {

                        val bgFile = DeBitmapLoader.getCacheFile(bgUrl)
                        val mkFile = maskUrl?.let {
                            DeBitmapLoader.getCacheFile(it)
                        }
                        // Reached only when both files are cached, which mirrors the first branch
                        // of applyBackground.
                        listener?.onBackgroundReady(it, bgFile, mkFile)
                    }
                }
            }
        }
    }

}
