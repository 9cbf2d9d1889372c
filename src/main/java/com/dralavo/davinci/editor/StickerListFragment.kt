/*
 * Shows one category of stickers in a horizontal list, pages them in through StickerViewModel, and
 * gives the host a sticker's local file once DeBitmapLoader has it. newInstance sets the category
 * and whether a local-entry item comes first. The host, either the parent fragment or the
 * activity, must implement StickerSelectListener. The view model's list LiveData replaces the
 * adapter data, while loadPage drives the status view and the adapter's load-more state. Tapping a
 * sticker reports a cached file at once, or starts a download whose listener reports the file on
 * success.
 */
package com.dralavo.davinci.editor

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.fragment.app.Fragment
import androidx.fragment.app.viewModels
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.dralavo.davinci.R
import com.dralavo.davinci.editor.adapter.StickerListAdapter
import davinci.editor.viewmodel.LoadStatus
import davinci.editor.viewmodel.StickerViewModel
import com.dralavo.davinci.editor.module.bean.StickerItem
import com.dralavo.davinci.util.DeBitmapLoader
import com.dralavo.davinci.widget.StickerLoadMoreView
import com.dralavo.widget.MultiStatusView

import java.io.File

class StickerListFragment : Fragment() {

    /**
     * Callbacks to the host: a tap on the local-entry item, and a sticker whose image file is
     * available.
     */
    interface StickerSelectListener {

        fun onLocalEntryClick()

        fun onStickerDownloaded(item: StickerItem, file: File)

    }

    companion object {

        @JvmStatic
        fun newInstance(categoryType: String, showLocalEntry: Boolean): StickerListFragment {
            val stickerListFragment = StickerListFragment()
            val bundle = Bundle()
            bundle.putString("category_type", categoryType)
            bundle.putBoolean("show_local_entry", showLocalEntry)
            stickerListFragment.arguments = bundle
            return stickerListFragment
        }

    }

    private var listener: StickerSelectListener? = null

    private val viewModel by viewModels<StickerViewModel>()

    private var statusView: MultiStatusView? = null

    private lateinit var categoryType: String

    private val stickerListAdapter = StickerListAdapter(this)

    /**
     * Number of the last page that loaded successfully. Load-more asks for page + 1, so a failed
     * page is requested again on the next trigger.
     */
    private var page = 1

    private var loading = false

    private var showLocalEntry = false

    override fun onCreate(state: Bundle?) {
        super.onCreate(state)
        arguments?.let {
            categoryType = it.getString("category_type") ?: throw Exception("categoryType 不能为空!")
            showLocalEntry = it.getBoolean("show_local_entry")
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // The status view is inflated without being attached to a parent. It is only handed to the
        // adapter as its empty view.
        statusView = inflater.inflate(R.layout.de_status_view, container, false) as MultiStatusView?
        return inflater.inflate(R.layout.de_fragment_sticker_list, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        statusView?.setStatus(0)
        stickerListAdapter.setEmptyView(statusView)
        stickerListAdapter.setLoadMoreView(StickerLoadMoreView())

        val recyclerView = requireView().findViewById<RecyclerView>(R.id.recyclerView)
        recyclerView.layoutManager = LinearLayoutManager(view.context, RecyclerView.HORIZONTAL, false)
        recyclerView.adapter = stickerListAdapter
        initListeners()

        loadPage(page)
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        val parent: Any? = parentFragment
        // The parent fragment is checked before the hosting context. If neither implements the
        // interface, attaching fails with an exception.
        listener = when {
            parent is StickerSelectListener -> {
                parent
            }
            context is StickerSelectListener -> {
                context

            }
            else -> {
                throw RuntimeException("$parent or $context must implementation ${StickerSelectListener::class.java.name}")
            }
        }
    }

    override fun onDetach() {
        super.onDetach()
        listener = null
    }

    override fun onDestroy() {
        super.onDestroy()
        // Uses the same hashCode tag that loadSticker passes to loadImage, which links the
        // downloads to this fragment instance.
        DeBitmapLoader.collectTagUrls(hashCode())
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // The page in flight reports to the destroyed view only, so a new view may load again.
        loading = false
    }

    private fun initListeners() {
        viewModel.getStickerList(categoryType).observe(viewLifecycleOwner, Observer { list: ArrayList<StickerItem>? ->
            list?.let {
                stickerListAdapter.data.clear()
                if (showLocalEntry)
                    // The local entry is a type 1 item placed at index 0, ahead of the fetched
                    // stickers. The click handler routes it to onLocalEntryClick.
                    stickerListAdapter.data.add(StickerItem().apply { this.type = 1 })
                stickerListAdapter.data.addAll(list)
                stickerListAdapter.notifyDataSetChanged()
            }
        })

        stickerListAdapter.setOnItemClickListener { _, _, position ->
            if (position < 0 || position >= stickerListAdapter.data.size) {
                return@setOnItemClickListener
            }
            val item = stickerListAdapter.data[position]
            // Type 0 items are stickers to fetch. Any other type except 1 does nothing.
            when (item.type) {
                0 -> loadSticker(item)
                1 -> listener?.onLocalEntryClick()
            }
        }

        stickerListAdapter.setOnLoadMoreListener({ loadPage(page + 1) }, requireView().findViewById(R.id.recyclerView))
    }

    private fun loadPage(page: Int) {
        // Blocks overlapping requests, so a repeated load-more trigger while a page is in flight
        // is ignored; the flag is cleared on every result the observer receives except in-progress.
        if (loading) return

        loading = true
        statusView?.setStatus(1)
        // Every call observes a new LiveData. The page parameter here shadows the field, and the
        // field is updated only on status 0. For example, with the field at 1, load-more requests
        // page 2. On status 0 the field becomes 2, and if totalPage is 2, loadMoreEnd stops
        // further paging. On status 1 the field stays at 1.
        viewModel.loadStickers(categoryType, page).observe(viewLifecycleOwner, Observer { result: LoadStatus? ->
            if (result?.status != 2) loading = false
            when (result?.status) {
                0 -> {
                    this.page = page
                    // Page 1 reports through the status view. Later pages report through the
                    // adapter's load-more footer.
                    if (page > 1) {
                        stickerListAdapter.loadMoreComplete()
                        if (page >= result.totalPage) {
                            stickerListAdapter.loadMoreEnd()
                        }
                    } else {
                        statusView?.setStatus(0)
                    }
                }
                1 -> {
                    if (page > 1) {
                        stickerListAdapter.loadMoreFail()
                    } else {
                        statusView?.setStatus(2)
                    }
                }
                2 -> {
                    if (page <= 1) {
                        statusView?.setStatus(1)
                    }
                }
            }
        })
    }

    private fun loadSticker(item: StickerItem) {
        // Items without a URL cannot be fetched and are ignored.
        val url = item.url ?: return
        if (DeBitmapLoader.isCached(url)) {
            val file = DeBitmapLoader.getCacheFile(url)
            listener?.onStickerDownloaded(item, file)
        } else if (!DeBitmapLoader.isLoading(url)) {
            DeBitmapLoader.loadImage(hashCode(), url, stickerLoadListener)
            stickerListAdapter.notifyDataSetChanged()
        }
    }

    private val stickerLoadListener = object : DeBitmapLoader.LoadListener {
        override fun onProgress(url: String, progress: Int) {
            // nothing
        }

        override fun onSuccess(url: String, filepath: String) {
            // 刷新界面
            stickerListAdapter.notifyDataSetChanged()
            // Matches the first item with the downloaded URL. If the list was replaced in the
            // meantime, or the host has detached, nothing is reported.
            val item = stickerListAdapter.data.find { it.url == url }
            if (item != null && listener != null) {
                listener!!.onStickerDownloaded(item, File(filepath))
            }
        }

        override fun onFailure(url: String, e: Exception) {
            // A failed download only refreshes the list. The host is not notified, and a later tap
            // can start the download again.
            stickerListAdapter.notifyDataSetChanged()
        }
    }

}
