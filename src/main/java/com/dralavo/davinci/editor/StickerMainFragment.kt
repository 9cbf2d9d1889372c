/*
 * Shows a sticker picker: a pager of sticker categories with tabs, backed by a StickerViewModel,
 * plus an entry that opens the external image picker. Once the view is created, the adapter and
 * tabs are wired, the categories observer is registered, and loading starts. The load status then
 * shows or hides the progress bar, retry button and pager. Stickers downloaded by a child list and
 * images returned from the picker are both handed up to an OnStickerSelectionListener, taken on
 * attach from the parent fragment or the host.
 */
package com.dralavo.davinci.editor

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.viewModels
import androidx.lifecycle.Observer
import davinci.editor.viewmodel.StickerViewModel
import com.dralavo.davinci.editor.module.bean.CategoryItem
import com.dralavo.davinci.editor.module.bean.StickerItem
import davinci.ui.tab.StickerCategoryPagerAdapter
import davinci.ui.BaseDavinciFragment
import davinci.ui.DavinciProvider
import kotlinx.android.synthetic.main.de_fragment_sticker_main.*
import java.io.File

class StickerMainFragment : BaseDavinciFragment(), StickerListFragment.StickerSelectListener {

    /**
     * Set in onAttach and cleared in onDetach. Every callback goes through a safe call, so results
     * that arrive while detached are dropped.
     */
    var listener: OnStickerSelectionListener? = null
    /**
     * Null until onViewCreated creates it; the categories observer uses a safe call, so it does
     * nothing before then.
     */
    var adapter: StickerCategoryPagerAdapter? = null

    /**
     * Scoped to this fragment by viewModels(), so it survives configuration changes together with
     * the fragment.
     */
    private val viewModel by viewModels<StickerViewModel>()

    override fun onLocalEntryClick() {
        openImagePicker()
    }

    /**
     * 初始化监听器
     */
    fun initListeners() {
        // Bound to viewLifecycleOwner, so the observer is removed when the view is destroyed. A
        // null list is ignored, and tabLayout is refreshed after the adapter so the tabs match the
        // new categories.
        viewModel.observeCategories().observe(viewLifecycleOwner, Observer<ArrayList<CategoryItem>> {
            it?.let {
                adapter?.setCategories(it)
                tabLayout.notifyDataSetChanged()
            }
        })
        retryBtn.setOnClickListener {
            // 重新加载数据
            loadData()
        }
    }

    /**
     * Forwards the sticker and its file unchanged to the attached listener.
     */
    override fun onStickerDownloaded(item: StickerItem, imageFile: File) {
        listener?.onStickerImageChosen(item, imageFile)
    }

    private fun loadData() {
        // A null status, or any value other than 0, 1 or 2, leaves the views as they are. Each
        // call observes a fresh result from loadStickerCategories.
        viewModel.loadStickerCategories().observe(viewLifecycleOwner, Observer { loadStatus ->
            @Suppress("MoveVariableDeclarationIntoWhen")
            val status = loadStatus?.status
            when (status) {
                // 加载中
                2 -> {
                    progressBar.visibility = View.VISIBLE
                    retryBtn.visibility = View.GONE
                }
                // 加载失败
                1 -> {
                    progressBar.visibility = View.GONE
                    retryBtn.visibility = View.VISIBLE
                    viewPager.visibility = View.VISIBLE
                }
                // 加载成功
                0 -> {
                    progressBar.visibility = View.GONE
                    retryBtn.visibility = View.GONE
                    viewPager.visibility = View.VISIBLE
                }
            }
        })
    }

    /**
     * The last argument must match the request code checked in onActivityResult, or picked images
     * are never delivered. The other arguments are passed to the picker as given.
     */
    private fun openImagePicker() {
        // 387 为选择图片的请求码
        DavinciProvider.imagePicker?.onEditorReady(this, 3, false, 0, true, 0f, 387)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only request code 387 is handled. Whatever resolveResultPath returns, if not null, goes
        // to onTextChosen.
        if (requestCode == 387) {
            DavinciProvider.imagePicker?.resolveResultPath(requestCode, resultCode, data)?.let {
                listener?.onTextChosen(it)
            }
        }
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // 获取回调接口
        val imagePickerListener: OnStickerSelectionListener? = when {
            // The parent fragment is checked first, so a nested host wins over the activity when
            // both implement the interface.
            parentFragment is OnStickerSelectionListener -> parentFragment as OnStickerSelectionListener?
            context is OnStickerSelectionListener -> context
            else -> null
        }
        // Attaching where neither implements the interface throws here, instead of silently
        // dropping every selection later.
        listener = imagePickerListener ?: throw RuntimeException(
            parentFragment.toString() + " or " + context.toString()
                    + " must implementation " + OnStickerSelectionListener::class.java.name
        )
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(com.dralavo.davinci.R.layout.de_fragment_sticker_main, container, false)
    }

    override fun onDetach() {
        super.onDetach()
        listener = null
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The adapter must exist before initListeners, since the categories observer writes into
        // it. The pager also needs its adapter before tabLayout is bound to it.
        adapter = StickerCategoryPagerAdapter(childFragmentManager, 1)
        viewPager.adapter = adapter
        tabLayout.setViewPager(viewPager)

        // The pager stays hidden, with the progress bar shown, until the first load status
        // arrives.
        viewPager.visibility = View.GONE
        progressBar.visibility = View.VISIBLE

        // Observers are registered before loading starts.
        initListeners()
        loadData()
    }

    companion object {
        @JvmStatic
        fun newInstance(): StickerMainFragment {
            return StickerMainFragment()
        }
    }

    /**
     * Implemented by the parent fragment or the host activity. onTextChosen receives the picker's
     * resolved result, and onStickerImageChosen receives a downloaded sticker with its file.
     */
    interface OnStickerSelectionListener {
        fun onTextChosen(text: String?)
        fun onStickerImageChosen(item: StickerItem, imageFile: File)
    }
}
