/*
 * Hosts a bottom panel with a horizontal filter list and a seek bar, shown over a recording or
 * editing screen. onViewCreated builds the panel in a fixed order: view model, views and adapter,
 * then data binding. The host shows and hides the panel with addOrShowFragment and hideFragment.
 * The fragment is subscribed to Sly from onCreate to onDestroy, and FilterItemAddEvent messages
 * append items to the adapter. The adapter and the layout receive the activity-scoped
 * BottomBeautyMainViewModel, so filter selection is shared with other users of that activity.
 */
package com.bi.minivideo.main.camera.record.beauty

import android.os.Build
import android.os.Bundle
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.SeekBar
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.video.main.ui.camera.filter.FilterModel
import app.beauty.adapter.BeautyFilterAdapter
import app.beauty.adapter.BeautyFilterItemDecoration
import app.beauty.bottomfilter.FragmentBottomFilterBinding
import com.bi.minivideo.main.R
import com.bi.minivideo.main.camera.edit.EditActivity
import com.bi.minivideo.main.camera.filter.event.FilterItemAddEvent
import com.bi.minivideo.main.camera.record.beauty.viewmodel.BottomBeautyMainViewModel
import androidx.annotation.IdRes
import app.log.Logger
import tv.athena.annotation.MessageBinding
import tv.athena.core.sly.Sly
import tv.athena.util.RuntimeInfo

/**
 * 滤镜模式
 */
class BottomFilterFragment : Fragment() {
    /**
     * Null until createBinding runs in onCreateView.
     */
    var binding: FragmentBottomFilterBinding? = null
    private var viewModel: BottomBeautyMainViewModel? = null
    private var adapter: BeautyFilterAdapter? = null
    private var layoutManager: LinearLayoutManager? = null
    /**
     * Subscribing here and unsubscribing in onDestroy keeps event delivery tied to the fragment's
     * whole lifetime, not only to its view, so handlers must check isAdded and binding themselves.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        Sly.subscribe(this)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        createBinding(inflater, container, savedInstanceState)
        binding?.apply {
            return root
        }
        return null
    }

    override fun onDestroy() {
        super.onDestroy()
        Sly.unSubscribe(this)
    }

    @MessageBinding
    fun onFilterItemAdd(event: FilterItemAddEvent) {
        Logger.info("BottomFilterFragment", "onFilterItemAdd")
        // Items are appended only while the list is idle. The size is read before addItem so it
        // equals the new item's index: with 5 items the new one is at position 5, and
        // notifyItemInserted(5) animates only that row.
        if (isAdded) {
            binding?.apply {
                if (filterRecyclerview.scrollState == RecyclerView.SCROLL_STATE_IDLE) {
                    Logger.info("BottomFilterFragment", "onFilterItemAdd success")
                    var size = adapter?.getListSize()
                    adapter?.addItem(event.filterItem)
                    if (size != null) {
                        try {
                            adapter?.notifyItemInserted(size)
                        } catch (tr: Throwable) {
                            Logger.error(
                                "BottomFilterFragment"
                                , "cause=${tr.cause}, message=${tr.message}"
                            )
                        }
                    }
                }
            }
        }
    }

    /**
     * Returns true only when a hide transaction was committed, that is, when the fragment is
     * attached and visible; callers use this to decide whether to restore their own UI.
     */
    fun hideFragment(fragmentManager: FragmentManager): Boolean {
        if (isAdded && !isHidden) {
            Logger.info("BottomFilterFragment", "hide")
            fragmentManager.beginTransaction()
                .setCustomAnimations(
                    R.anim.record_game_bottom_in, R.anim.record_game_bottom_out
                )
                .hide(this)
                .commitNowAllowingStateLoss()
            return true
        }
        return false
    }

    /**
     * Has three outcomes: a first call adds the fragment under the tag "BottomFilterFragment", a
     * hidden fragment is shown again, and a visible one is left alone with false returned.
     * commitNowAllowingStateLoss applies the change synchronously, even after state was saved.
     */
    fun addOrShowFragment(fragmentManager: FragmentManager, @IdRes containerViewId: Int): Boolean {
        if (!this.isAdded) {
            Logger.info("BottomFilterFragment", "add")
            fragmentManager.beginTransaction()
                .setCustomAnimations(R.anim.record_game_bottom_in, R.anim.record_game_bottom_out)
                .add(containerViewId, this, "BottomFilterFragment")
                .commitNowAllowingStateLoss()
            return true
        } else if (isHidden) {
            Logger.info("BottomFilterFragment", "show")
            fragmentManager.beginTransaction()
                .setCustomAnimations(R.anim.record_game_bottom_in, R.anim.record_game_bottom_out)
                .show(this)
                .commitNowAllowingStateLoss()
            return true
        }
        return false
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // initViewModel must run before initViews, because the adapter is constructed with the
        // view model; bindViewModel then hands the same instance to the layout.
        initViewModel()
        initData()
        initViews()
        bindViewModel()
        onBindingBound()
        onSetupComplete()
        onAllReady()
    }

    open fun onAllReady() {

    }

    open fun onSetupComplete() {

    }


    open fun onBindingBound() {

    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    fun createBinding(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ) {
        binding = FragmentBottomFilterBinding.inflate(inflater, container, false)
    }

    open fun initViewModel() {
        if (activity != null) {
            // Scoped to the activity, so every fragment of that activity gets the same instance
            // and shares the selected filter and intensities.
            viewModel =
                ViewModelProviders.of(requireActivity()).get(BottomBeautyMainViewModel::class.java)
        }
    }

    open fun initData() {

    }

    open fun initViews() {

        adapter = BeautyFilterAdapter(viewModel)
        // Starts from FilterModel's filterItemsCopy; later items arrive one by one through
        // onFilterItemAdd.
        adapter?.setList(FilterModel.instance().filterItemsCopy)
        layoutManager = LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)
        binding?.filterRecyclerview?.adapter = adapter
        binding?.filterRecyclerview?.layoutManager = layoutManager
        binding?.filterRecyclerview?.addItemDecoration(
            BeautyFilterItemDecoration(
                dpToPx(20f),
                dpToPx(10f),
                dpToPx(10f)
            )
        )

        binding?.filterRecyclerview?.addOnScrollListener(ScrollListener())

        // Tapping the transparent area above the panel hides it, and only when that hide actually
        // happened does an EditActivity host restore its bottom panel.
        binding?.topTransparentMask?.setOnClickListener(object : View.OnClickListener {

            override fun onClick(v: View?) {
                activity?.apply {
                    if (supportFragmentManager != null) {
                        if (hideFragment(requireActivity().supportFragmentManager)) {
                            if (activity is EditActivity) {
                                (activity as EditActivity).restoreBottomPanel()
                            }
                        }
                    }
                }
            }
        })
        applyLegacySeekBarMargin()
    }

    fun applyLegacySeekBarMargin() {
        // Runs only on API 22 and below, adding a 12dp bottom margin under the seek bar.
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.LOLLIPOP_MR1) {
            setSeekBarBottomMargin(binding?.seekBar, dpToPx(12f))
        }
    }

    fun setSeekBarBottomMargin(seekBar: SeekBar?, bottomMargin: Int) {
        if (seekBar == null) {
            return
        }
        // Layouts whose params are not margin params are left unchanged. The height is always
        // forced to wrap_content, while a zero or negative margin keeps the existing bottom
        // margin.
        val params = seekBar.layoutParams as? ViewGroup.MarginLayoutParams
        if (params == null) {
            return
        }
        params.height = ViewGroup.LayoutParams.WRAP_CONTENT
        if (bottomMargin > 0) {
            params.bottomMargin = bottomMargin
        }
        seekBar.layoutParams = params
    }

    open fun bindViewModel() {
        binding?.setLifecycleOwner(this@BottomFilterFragment)
        // Without an activity, a standalone view model is bound so the layout still has a target,
        // but it is not shared with anything else.
        binding?.setViewModel(viewModel ?: BottomBeautyMainViewModel())
    }

    fun dpToPx(dp: Float): Int {
        // Uses the application context's metrics, so it works even when the fragment is detached.
        // The result is truncated: at density 2.75, 10dp becomes 27.5 and then 27px.
        return TypedValue.applyDimension(
            TypedValue.COMPLEX_UNIT_DIP,
            dp,
            RuntimeInfo.getAppContext().resources.displayMetrics
        ).toInt()
    }

    companion object

    class ScrollListener : RecyclerView.OnScrollListener() {

        override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
            super.onScrollStateChanged(recyclerView, newState)
        }

        override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
            super.onScrolled(recyclerView, dx, dy)
        }
    }
}
