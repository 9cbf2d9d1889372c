/*
 * Shows a bottom panel with a horizontal list of filter items and beauty seek bars, which is
 * added, shown and hidden through fragment transactions with slide animations. onCreateView
 * inflates the binding, and onViewCreated then gets an activity-scoped view model, builds the
 * adapter from a copy of FilterModel's items and binds the view model into the layout. The
 * fragment stays subscribed to Sly messages from onCreate to onDestroy, so filter items added
 * elsewhere are appended to its list. Hiding the panel also posts a
 * RecordDialogsShow_EventArgs(false) message.
 */
package com.bi.minivideo.main.camera.record.beauty

import android.os.Build
import android.os.Bundle
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.SeekBar
import androidx.annotation.IdRes
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.video.main.ui.camera.filter.FilterModel
import app.beauty.adapter.BeautyFilterAdapter
import app.beauty.adapter.BeautyFilterItemDecoration
import app.beauty.bottomfilter.BottomBeautyMainBinding
import com.bi.minivideo.main.R
import com.bi.minivideo.main.camera.filter.event.FilterItemAddEvent
import com.bi.minivideo.main.camera.record.beauty.viewmodel.BottomBeautyMainViewModel
import com.bi.minivideo.main.events.RecordDialogsShow_EventArgs
import app.log.Logger
import tv.athena.annotation.MessageBinding
import tv.athena.core.sly.Sly
import tv.athena.util.RuntimeInfo

class BottomBeautyMainFragment : Fragment() {
    private var binding: BottomBeautyMainBinding? = null
    private var viewModel: BottomBeautyMainViewModel? = null

    private var adapter: BeautyFilterAdapter? = null
    private var layoutManager: LinearLayoutManager? = null

    override fun onCreate(bundle: Bundle?) {
        super.onCreate(bundle)
        Sly.subscribe(this)
    }

    override fun onDestroy() {
        super.onDestroy()
        Sly.unSubscribe(this)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        createBinding(inflater, container, savedInstanceState)
        return binding?.root
    }

    /**
     * Appends the item only while the list is idle, so an event that arrives during a scroll is
     * dropped, not queued. The size is read before addItem so that it equals the new position:
     * with 5 items, the item is inserted at index 5. A failure while notifying is logged rather
     * than rethrown.
     */
    @MessageBinding
    fun onFilterItemAdd(filterItemAddEvent: FilterItemAddEvent) {
        Logger.info(TAG, "onFilterItemAdd")
        // The subscription starts in onCreate, so events can arrive while the fragment is not
        // attached.
        if (!isAdded) return
        val scrollState = binding?.recyclerView?.scrollState
        if (scrollState == RecyclerView.SCROLL_STATE_IDLE) {
            Logger.info(TAG, "onFilterItemAdd success")
            val listSize = adapter?.getListSize()
            adapter?.addItem(filterItemAddEvent.filterItem)
            listSize?.let {
                try {
                    adapter?.notifyItemInserted(it)
                } catch (t: Throwable) {
                    Logger.error(TAG, "cause=" + t.cause + ", message=" + t.message)
                }
            }
        }
    }

    /**
     * The order matters: the view model must exist before initViews hands it to the adapter and
     * before bindViewModel sets it on the binding.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        initViewModel()
        initData()
        initViews()
        bindViewModel()
        initObservers()
        initExtras()
        initListeners()
    }

    fun initListeners() {
    }

    fun initObservers() {
    }

    fun initExtras() {
    }

    /**
     * Returns true when a transaction was committed, either an add when the fragment is not
     * attached or a show when it is hidden, and false if it is already visible.
     * commitAllowingStateLoss lets the commit go ahead after state is saved, but that change may
     * then be lost on restore.
     */
    fun showFragment(fragmentManager: FragmentManager, @IdRes containerId: Int): Boolean {
        if (!isAdded) {
            Logger.info(TAG, "add")
            val ft = fragmentManager.beginTransaction()
            ft.setCustomAnimations(R.anim.record_game_bottom_in, R.anim.record_game_bottom_out)
            ft.add(containerId, this, TAG)
            ft.commitAllowingStateLoss()
            return true
        } else if (isHidden) {
            Logger.info(TAG, "show")
            val ft = fragmentManager.beginTransaction()
            ft.setCustomAnimations(R.anim.record_game_bottom_in, R.anim.record_game_bottom_out)
            ft.show(this).commitAllowingStateLoss()
            return true
        }
        return false
    }

    /**
     * Returns false if the fragment is not attached or is already hidden. This uses plain
     * commit(), which throws if called after the activity's state was saved.
     */
    fun hideFragment(fragmentManager: FragmentManager): Boolean {
        return if (!isAdded || isHidden) {
            false
        } else {
            Logger.info(TAG, "hide")
            val ft = fragmentManager.beginTransaction()
            ft.setCustomAnimations(R.anim.record_game_bottom_in, R.anim.record_game_bottom_out)
            ft.hide(this).commit()
            Sly.postMessage(RecordDialogsShow_EventArgs(false))
            true
        }
    }

    /**
     * If there is no activity, viewModel stays null; bindViewModel then falls back to a new
     * instance that is not shared with the activity.
     */
    fun initViewModel() {
        activity?.let {
            viewModel = ViewModelProviders.of(it).get(BottomBeautyMainViewModel::class.java)
        }
    }

    fun initData() {
    }

    fun createBinding(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?) {
        binding = BottomBeautyMainBinding.inflate(inflater, container, false)

    }

    fun initViews() {
        adapter = BeautyFilterAdapter(viewModel)
        val list = FilterModel.instance().filterItemsCopy
        adapter?.setList(list)
        layoutManager = LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)
        binding?.recyclerView?.adapter = adapter
        binding?.recyclerView?.layoutManager = layoutManager
        binding?.recyclerView?.addItemDecoration(BeautyFilterItemDecoration(
                dpToPx(20f), dpToPx(10f), dpToPx(10f)))
        binding?.recyclerView?.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                super.onScrollStateChanged(recyclerView, newState)
            }
        })
        // Tapping the transparent area above the panel hides the fragment.
        binding?.topTransparentMask?.setOnClickListener {
            if (activity?.supportFragmentManager != null) {
                hideFragment(activity!!.supportFragmentManager)
            }
        }
        adjustSeekBarsForLegacy()
    }

    fun adjustSeekBarsForLegacy() {
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.LOLLIPOP_MR1) {
            // 12dp bottom margin for the slim SeekBar up to Lollipop MR1
            setSeekBarBottomMargin(binding?.slimSeekBar, dpToPx(12f))
            // Passing 0 leaves these bars' existing bottom margins unchanged, so only their height
            // is set to wrap content.
            setSeekBarBottomMargin(binding?.whitenSeekBar, 0)
            setSeekBarBottomMargin(binding?.ruddySeekBar, 0)
            setSeekBarBottomMargin(binding?.smoothSeekBar, 0)
        }
    }

    /**
     * Does nothing if the bar is null or its layout params are not margin params. Reassigning
     * layoutParams makes the view lay itself out again.
     */
    fun setSeekBarBottomMargin(seekBar: SeekBar?, bottomMarginPx: Int) {
        seekBar ?: return
        val layoutParams = seekBar.layoutParams
        val params = layoutParams as? ViewGroup.MarginLayoutParams ?: return
        params.height = ViewGroup.LayoutParams.WRAP_CONTENT
        if (bottomMarginPx > 0) {
            params.bottomMargin = bottomMarginPx
        }
        seekBar.layoutParams = params
    }

    /**
     * Converts with the app context's display metrics and truncates the result: at density 2.75,
     * 10dp gives 27.5, which is returned as 27.
     */
    fun dpToPx(dp: Float): Int {
        val resources = RuntimeInfo.getAppContext().resources
        return TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP, dp, resources.displayMetrics).toInt()
    }

    fun bindViewModel() {
        // Setting the lifecycle owner lets LiveData expressions in the layout update while this
        // fragment is active.
        binding?.lifecycleOwner = this
        binding?.viewModel = viewModel ?: BottomBeautyMainViewModel()
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    companion object {
        private const val TAG = "BottomBeautyMainFragment"
    }
}
