/*
 * Keeps a horizontal strip of the current selection in step with
 * MultiClipViewModel.previewLiveData. When the selection becomes non-empty, the panel's height
 * animates from 60dp to 150dp, and it shrinks back when the selection empties. The confirm tap is
 * passed on to VideoLocalActivity. onCreateView must run first because it stores rootView, which
 * expand and collapse resize. onViewCreated then builds the adapter and seeds it in initData
 * before initListener observes. The observer compares the list size with the adapter count and
 * removes or appends single items rather than rebuilding. Delete taps only post an
 * IVideoItemRemoveEvent through Sly; the strip itself changes only when previewLiveData emits.
 */
package com.bi.minivideo.main.camera.localvideo

import android.animation.Animator
import android.animation.ValueAnimator
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.LinearInterpolator
import android.widget.TextView
import androidx.appcompat.view.ContextThemeWrapper
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.RecyclerView
import app.util.DensityUtil2
import app.media.ffmpeg.MultiClipViewModel
import app.ui.dialog.AppBaseFragment
import app.ui.util.TimeThrottle
import app.media.util.FileUtils
import app.util.permission.ToastUtil
import com.bi.minivideo.main.R
import com.bi.minivideo.main.camera.localvideo.event.IVideoItemRemoveEvent
import com.bi.minivideo.main.camera.localvideo.multiclip.LocalInfo
import com.yy.mobile.util.taskexecutor.YYTaskExecutor
import tv.athena.core.sly.Sly

class VideoSelectFragment : AppBaseFragment(), Animator.AnimatorListener {
    private var viewModel: MultiClipViewModel? = null

    private var adapter: VideoSelectAdapter? = null

    /**
     * Holds the panel state last requested, so repeated emissions with the same emptiness don't
     * restart the animation.
     */
    private var expanded: Boolean = false

    /**
     * The height animator that is currently running or was last started; it is cancelled before a
     * new one starts and in onDestroy.
     */
    private var animator: Animator? = null

    private lateinit var rootView: View

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initData()
        initListener()
    }

    private fun initData() {
        // Scoped to the activity, so this fragment reads the same selection that the activity's
        // other users of MultiClipViewModel write.
        viewModel = ViewModelProviders.of(getActivity()!!).get(MultiClipViewModel::class.java)
        view?.findViewById<TextView>(R.id.choose_tips)?.apply {
            text = getString(R.string.local_video_tab_tips)
        }
        view?.findViewById<RecyclerView>(R.id.local_selected_recyclerview)?.apply {
            setHasFixedSize(true)
            layoutManager = CenterLayoutManager(context, RecyclerView.HORIZONTAL, false)
            // The new adapter is attached to the RecyclerView and also kept in the fragment's
            // field, which the observer and the animation callbacks use.
            adapter = VideoSelectAdapter(mutableListOf()).also { this@VideoSelectFragment.adapter = it }.apply {
                listener = object : VideoSelectAdapter.OnItemActionListener {
                    override fun onItemDelete(position: Int, localInfo: LocalInfo) {
                        // Sends the item together with the adapter's live data list; nothing is
                        // removed here.
                        Sly.postMessage(IVideoItemRemoveEvent(localInfo, this@VideoSelectFragment.adapter?.data))
                    }

                    // Videos and images both open ImagePreviewActivity, and only when the file
                    // still exists on disk.
                    override fun onVideoClick(position: Int, localInfo: LocalInfo) {
                        if (FileUtils.fileExists(localInfo.path)) {
                            ImagePreviewActivity.start(context, localInfo.path!!)
                        } else {
                            ToastUtil.show(R.string.str_error_for_file_no_exist)
                        }
                    }

                    override fun onImageClick(position: Int, localInfo: LocalInfo) {
                        if (FileUtils.fileExists(localInfo.path)) {
                            ImagePreviewActivity.start(context, localInfo.path!!)
                        } else {
                            ToastUtil.show(R.string.str_error_for_file_no_exist)
                        }
                    }

                }
            }
            itemAnimator = DefaultItemAnimator()
            // Seeds the strip with the current selection; when observe later delivers that same
            // value, the counts match and the observer returns early.
            viewModel?.apply {
                previewLiveData?.value?.apply {
                    this@VideoSelectFragment.adapter?.addData(this)
                }
            }
        }
    }

    private fun initListener() {
        viewModel?.apply {
            previewLiveData?.observe(viewLifecycleOwner, Observer {
                if (it == null) {
                    return@Observer
                }
                // The confirm button is marked selected and drawn in the opaque colour when at
                // least one item is chosen, and in the translucent variant otherwise.
                val activityEnable = it.size >= 1
                view?.findViewById<TextView>(R.id.local_confirm_text)?.isSelected = activityEnable
                if (activityEnable) {
                    view?.findViewById<TextView>(R.id.local_confirm_text)?.setTextColor(0xFF1C1C1C.toInt())
                } else {
                    view?.findViewById<TextView>(R.id.local_confirm_text)?.setTextColor(0x801C1C1C.toInt())
                }

                val selectCount = it.size
                val adapterCount = adapter?.itemCount ?: 0
                val subView = selectCount < adapterCount
                val addView = selectCount > adapterCount
                val same = selectCount == adapterCount

                // The panel resize runs before the list diff, so it still happens in the `same`
                // case that returns early.
                if (it.isEmpty()) {
                    collapse()
                } else {
                    expand()
                }
                when {
                    it.size == 0 -> {
                        adapter?.data?.clear()
                        adapter?.notifyItemRangeRemoved(0, adapterCount)
                    }
                    same -> {
                        return@Observer
                    }
                    // Removes at most one item per emission, e.g. adapter [A,B,C] and selection
                    // [A,C] mismatch at index 1, so B goes; selection [A,B] has no mismatch, so C
                    // goes.
                    subView -> {
                        // Remove the first entry whose path no longer matches the selection,
                        // otherwise the last one
                        it.forEach { clipInfo ->
                            val index = it.indexOf(clipInfo)
                            if (clipInfo.path != adapter?.data?.get(index)?.path) {
                                adapter?.remove(index)
                                return@Observer
                            }
                        }
                        adapter?.remove(adapter!!.itemCount - 1)
                    }
                    // Assumes the existing items are an unchanged prefix, e.g. adapter count 2 and
                    // selection size 4 append only items 3 and 4.
                    addView -> {
                        val temp = it.drop(adapterCount)
                        adapter?.addData(temp)
                    }
                }
                // Keeps the newest selected item in view after each change.
                if (it.size > 0) {
                    view?.findViewById<RecyclerView>(R.id.local_selected_recyclerview)?.smoothScrollToPosition(it.size - 1)
                }
            })
        }
        view?.findViewById<TextView>(R.id.local_confirm_text)?.setOnClickListener {
            // Drops taps that come too soon after the previous one.
            if (TimeThrottle.isTickThrottled()) {
                return@setOnClickListener
            }
            // Checks the adapter's count, not the LiveData list, so the toast follows what the
            // strip shows.
            if ((adapter?.itemCount ?: 0) == 0) {
                ToastUtil.show(R.string.select_local_video_min_msg)
                return@setOnClickListener
            }
            (getActivity() as? VideoLocalActivity)?.onNextClick()
        }
    }

    /**
     * Grows rootView linearly from 60dp to 150dp over 150 ms, starting from 60dp whatever its
     * current height.
     */
    private fun expand() {
        if (expanded) {
            return
        }
        expanded = true
        val view = rootView
        val endHeight = DensityUtil2.dp2px(150f)
        val startHeight = DensityUtil2.dp2px(60f)

        val params = view.layoutParams
        // cancel runs while listeners are still attached, so a running animator still reports
        // cancel and end here; removing listeners afterwards stops any later callbacks from it.
        animator?.apply {
            cancel()
            removeListener(this@VideoSelectFragment)
            removeAllListeners()
        }
        ValueAnimator.ofInt(startHeight, endHeight).apply {
            duration = 150L
            interpolator = LinearInterpolator()
            addUpdateListener {
                params.height = it.animatedValue as Int
                view.layoutParams = params
            }
            // Only the expanding animation registers this fragment, so only expanding triggers the
            // adapter refreshes below.
            addListener(this@VideoSelectFragment)
            start()
            animator = this
        }
    }

    /**
     * The reverse of expand, from 150dp to 60dp, with no listener and therefore no adapter
     * refresh.
     */
    private fun collapse() {
        if (!expanded) {
            return
        }
        expanded = false

        val view = rootView
        val endHeight = DensityUtil2.dp2px(60f)
        val startHeight = DensityUtil2.dp2px(150f)

        val params = view.layoutParams
        animator?.apply {
            cancel()
            removeListener(this@VideoSelectFragment)
            removeAllListeners()
        }
        ValueAnimator.ofInt(startHeight, endHeight).apply {
            duration = 150L
            interpolator = LinearInterpolator()
            addUpdateListener {
                params.height = it.animatedValue as Int
                view.layoutParams = params
            }
            start()
            animator = this
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Inflates with the translucent dialog theme and no parent, then stores the view as
        // rootView for the height animations.
        return inflater.cloneInContext(ContextThemeWrapper(getActivity(), R.style.full_screen_translucent_fragment_dialog))
                .inflate(R.layout.fragment_video_local_choose, null).also { rootView = it }
    }

    override fun onAnimationRepeat(animation: Animator?) {
    }

    override fun onAnimationEnd(animation: Animator?) {
        // Rebinds all cells 200 ms after the panel finishes growing.
        YYTaskExecutor.postToMainThread({ adapter?.notifyDataSetChanged() }, 200L)
    }

    override fun onAnimationCancel(animation: Animator?) {
        adapter?.notifyDataSetChanged()
    }

    override fun onAnimationStart(animation: Animator?) {
        adapter?.notifyDataSetChanged()
    }

    override fun onDestroy() {
        // Stops the animator so its update listener no longer writes rootView's layoutParams after
        // destruction.
        super.onDestroy()
        animator?.apply {
            cancel()
            removeListener(this@VideoSelectFragment)
            removeAllListeners()
        }
    }

}
