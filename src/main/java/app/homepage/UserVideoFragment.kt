/*
 * Shows one user's video moments in a three-column paged grid, choosing the list (own posts,
 * customized effect videos, or favorites) from the fragment arguments. Pages come from
 * HomepageViewModel's momentList LiveData, whose startTime and endTime act as cursors: the
 * observer replaces or appends rows and stores endTime in nextCursor for the next load-more
 * request. EventBus events for login, logout, posting, deletion and favoriting reset the cursor or
 * edit the adapter directly, but only on the signed-in user's own page. Once scrolling stops, up
 * to five visible items are handed to PreloadManager, and long-pressing one of the user's own
 * videos can delete it.
 */
package app.homepage

import analytics.MomentReportHelper
import analytics.StatisticsReporter
import android.content.DialogInterface
import android.os.Bundle
import android.util.Log
import android.view.View
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.base.ui2.BaseFragment2
import app.core.data.MomentHolder
import app.dialog.AlertDialogHolder
import app.livedata.Result
import app.event.LoginEvent
import app.event.LogoutEvent
import app.moment.holder.FlaggedMoment
import app.moment.holder.ToggledMoment
import app.share.manager.PreloadManager
import app.share.moment.MomentBundle
import app.ui.decoration.GridSpanItemDecoration
import app.user.loadmore.UserLoadMoreView
import app.user.moment.VideoItemConverter
import app.util.DensityUtil2
import app.util.permission.ToastUtil
import com.ai.fly.base.bean.ABTestData
import com.ai.fly.base.service.ABTestService
import com.ai.fly.base.wup.VF.MomentWrap
import com.ai.fly.login.LoginService
import com.ai.fly.material.home.MaterialHomeService
import com.ai.fly.user.R
import com.ai.fly.user.homepage.adapter.UserVideoAdapter
import com.ai.fly.user.homepage.widget.UserHomepageEmptyLayout
import com.ai.fly.video.VideoService
import com.ai.fly.view.BaseRecyclerView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.dralavo.arch.repository.DataFrom
import com.dralavo.velrenix.MaterialComponentService
import kotlinx.android.synthetic.main.user_video_list_fragment.*
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import tv.athena.core.axis.Axis
import kotlin.math.min

class UserVideoFragment : BaseFragment2() {
    /**
     * Zero means no uid was passed in; initView then treats the page as the signed-in user's own.
     */
    private var uid: Long = 0
    private var isSelf = false
    private var tab // 0: user's videos  1: customized effect videos  2: favorites
            = 0
    /**
     * Paging cursor sent with each request: 0 asks for the first page, and -1, copied from a
     * bundle's endTime, means the server has no more pages.
     */
    private var nextCursor: Long = 0
    private lateinit var adapter: UserVideoAdapter
    private lateinit var viewModel: HomepageViewModel
    private lateinit var emptyView: UserHomepageEmptyLayout

    /**
     * adapter.itemCount still counts the slot used for the empty view, so subtracting
     * emptyViewCount leaves only real video rows; zero rows shows the empty layout.
     */
    fun updateEmptyState() {
        if (adapter.itemCount - adapter.emptyViewCount == 0) {
            emptyView.setVisibility(View.VISIBLE)
        } else {
            emptyView.setVisibility(View.GONE)
        }
    }

    /**
     * Removes only the first row whose lMomId matches. The removedMoment observer and the
     * ToggledMoment handler can both report the same deletion, so the second call finds nothing
     * and just logs find=false.
     */
    private fun removeMomentFromList(moment: MomentWrap) {
        var find = false
        for ((i, data) in adapter.data.withIndex()) {
            if (data.lMomId == moment.lMomId) {
                adapter.remove(i)
                find = true
                Log.d("UserVideo", "remove video index=$i")
                break
            }
        }
        updateEmptyState()
        Log.d("UserVideo", "remove video find=$find")
    }

    /**
     * Negative uids are ignored, but uid 0 is still passed to the view model, as happens when
     * logged out. For tabs 0 and 1 a cursor of -1 ends paging locally without a network call:
     * loadMoreComplete clears the spinner, then loadMoreEnd shows the end-of-list footer.
     */
    private fun requestData(uid: Long, tab: Int, cursor: Long) {
        if (uid < 0) {
            return
        }
        when (tab) {
            0 -> {
                if (cursor == -1L) { // success, cursor without data
                    adapter.loadMoreComplete()
                    adapter.loadMoreEnd()
                } else {
                    viewModel.refreshMoments(uid, cursor)
                }
            }
            1 -> {
                if (cursor == -1L) { // success, cursor without data
                    adapter.loadMoreComplete()
                    adapter.loadMoreEnd()
                } else {
                    viewModel.loadMoments(uid, cursor)
                }
            }
            2 -> {
                viewModel.loadFavorMoments(uid, cursor)
            }
        }
    }

    /**
     * True only when the A/B flag postMoment equals 1 and nobody is logged in. Callers use it to
     * load data even when uid is 0.
     */
    private val isPostMomentEnabled: Boolean
        private get() {
            val ABTestService = Axis.getService(ABTestService::class.java)
            if (ABTestService != null) {
                val ABTestInfo: ABTestData? = ABTestService.curAbInfo
                if (ABTestInfo != null && ABTestInfo.postMoment == 1) {
                    val service = Axis.getService(LoginService::class.java)
                    if (service == null || !service.isLogin) {
                        return true
                    }
                }
            }
            return false
        }

    override fun getRootLayoutId(): Int {
        return R.layout.user_video_list_fragment
    }

    override fun initData() {

        // A bundle with startTime 0 is a first page or refresh; any other value is a load-more
        // page. Null moments means the request failed, and the empty layout is shown only when a
        // failed first page came from the network. On success nextCursor takes endTime, so an
        // endTime of -1 makes later requests end paging at once.
        viewModel.momentList.observe(this, object : Observer<MomentBundle> {
            override fun onChanged(momentBundle: MomentBundle) {
                val momentWraps = momentBundle.moments
                if (momentWraps == null) {
                    if (momentBundle.startTime == 0L) { // first fetch failed
                        if (momentBundle.source == DataFrom.NET) {
                            emptyView.setVisibility(View.VISIBLE)
                        }
                    } else { // load more failed
                        emptyView.setVisibility(View.GONE)
                        adapter.loadMoreFail()
                    }
                } else {
                    // An empty page leaves the rows alone but still updates the cursor and
                    // load-more state.
                    if (!momentWraps.isEmpty()) {
                        if (momentBundle.startTime == 0L) { // refresh success
                            adapter.setNewData(momentWraps)
                            // data came from the network
                            if (momentBundle.source == DataFrom.NET) {
                                // Preloading runs only for fresh network pages, not for results
                                // served from another DataFrom source.
                                preloadVisibleItems()
                            }
                        } else { // loadmore
                            adapter.addData(momentWraps)
                        }
                    }

                    if (momentBundle.endTime == -1L) { // no more data
                        adapter.loadMoreEnd()
                    } else { // has more data
                        adapter.loadMoreComplete()
                    }
                    this@UserVideoFragment.nextCursor = momentBundle.endTime
                }
                updateEmptyState()
            }
        })
        // DeleteResultObserver only shows toasts; the row itself is removed by the removedMoment
        // observer below.
        viewModel.removeState.observe(this, DeleteResultObserver)
        viewModel.removedMoment.observe(this, object : Observer<MomentWrap?> {
            override fun onChanged(momentWrap: MomentWrap?) {
                if (momentWrap == null) return

                // Deletion applies only to lists the user owns, so the favorites tab and other
                // users' pages keep the row.
                if (tab != 2 && isSelf) { // post moments and remove success
                    removeMomentFromList(momentWrap)
                }
            }
        })

        adapter.setOnLoadMoreListener(object : BaseQuickAdapter.RequestLoadMoreListener {
            override fun onLoadMoreRequested() {
                requestData(uid, tab, nextCursor)
            }
        }, mRv)
        adapter.setOnItemClickListener(object : BaseQuickAdapter.OnItemClickListener {
            override fun onItemClick(
                adapter: BaseQuickAdapter<*, *>,
                view: View,
                position: Int
            ) {
                // The adapter parameter is the generic BaseQuickAdapter, so the fragment's typed
                // adapter is used to get the MomentWrap.
                val wrap = this@UserVideoFragment.adapter.getItem(position) as MomentWrap
                if (activity != null) {
                    val service = Axis.getService(VideoService::class.java)
                    if (service != null) {
                        // The preview gets a copy of the loaded list plus nextCursor, so it can
                        // page on from where this grid stopped. The source and enter labels are
                        // picked from the tab in the same order as the tab field's values.
                        service.startVideoPreviewActivity(
                            requireActivity(), view, ArrayList(this@UserVideoFragment.adapter.data),
                            wrap.lMomId, uid
                            , if (tab == 0) "source_from_me" else if (tab == 1) "source_from_customized_effect" else "source_from_favor"
                            , if (tab == 0) "enter_from_me" else if (tab == 1) "enter_from_customized_effect" else "enter_from_favor"
                            , nextCursor
                        )
                    }

                    val event = HashMap<String, String>()
                    event["v1"] = wrap.lMomId.toString()
                    event["v2"] = MomentReportHelper.typeName(4)
                    event["v3"] = MomentReportHelper.tagOf(wrap)
                    StatisticsReporter.getInstance().report("VideoStatusItemVideoClick", "", event)
                }
            }
        })

        // The first page is requested only for a known uid or when logged-out posting is enabled.
        // Otherwise the list stays empty until a LoginEvent supplies a uid.
        if (isPostMomentEnabled || uid > 0) {
            requestData(uid, tab, nextCursor)
        }
    }

    override fun initListener() {
        super.initListener()
        mRv.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                super.onScrollStateChanged(recyclerView, newState)
                // Preloading waits until scrolling stops instead of running on every scroll frame.
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    preloadVisibleItems()
                }
            }
        })
    }

    override fun initView(bundle: Bundle?) {
        viewModel = ViewModelProviders.of(this).get(HomepageViewModel::class.java)
        // Keys must match those written by Factory.newInstance; a missing argument falls back to
        // tab 0 and uid 0.
        tab = arguments?.getInt("key_tab", 0) ?: 0
        uid = arguments?.getLong("key_uid", 0) ?: 0
        // The view model must exist before this line because its uid is compared here. uid 0
        // counts as the user's own page.
        isSelf = uid == 0L || uid == viewModel.uid
        emptyView = UserHomepageEmptyLayout(activity)
        emptyView.setVisibility(View.GONE)
        emptyView.setTab(tab, isSelf)
        emptyView.setOnBtnGoClickListener(object :
            UserHomepageEmptyLayout.OnBtnGoClickListener {
            override fun onBtnGoClick(tab: Int) {
                // Only tabs 0 and 1 have a button action. Tab 0 opens the VIDEO category browser
                // and tab 1 opens the creation category screen.
                when (tab) {
                    0 -> {
                        val categoryService = Axis.getService(MaterialHomeService::class.java)
                        if (categoryService != null) {
                            categoryService.startCategoryActivity(
                                activity,
                                "VIDEO",
                                "VIDEO"
                            )
                        }
                    }
                    1 -> { // create
                        val service = Axis.getService(MaterialComponentService::class.java)
                        if (service != null) {
                            service.launchSydeZoCategoryActivity(requireActivity())
                        }
                    }
                }
            }
        })

        adapter = UserVideoAdapter("ME")
        adapter.setEmptyView(emptyView)
        val loadMoreView = UserLoadMoreView()
        adapter.setLoadMoreView(loadMoreView)
        adapter.setOnItemLongClickListener(object : BaseQuickAdapter.OnItemLongClickListener {
            override fun onItemLongClick(
                adapter: BaseQuickAdapter<*, *>?,
                view: View?,
                i: Int
            ): Boolean {
                // Returning true consumes the long press only on the user's own tab 0 or 1, even
                // when no item exists at that position; otherwise false lets normal click handling
                // continue.
                if (tab == 0 || tab == 1) {
                    if (isSelf) {
                        val moment = this@UserVideoFragment.adapter.getItem(i)
                        if (moment != null) {
                            showDeleteDialog(moment)
                        }
                        return true
                    }
                }
                return false
            }
        })

        // Three columns with a 1 dp gap decoration; the preload window of five below is counted in
        // items, not rows.
        mRv.layoutManager = GridLayoutManager(activity, 3)
        mRv.setAdapter(adapter)
        mRv.addItemDecoration(GridSpanItemDecoration(DensityUtil2.dp2px(1f)))
    }

    override fun onCreate(bundle: Bundle?) {
        super.onCreate(bundle)
        // Registered in onCreate and unregistered in onDestroy, so the event handlers keep running
        // after onDestroyView, while the view is gone.
        EventBus.getDefault().register(this)
    }

    override fun onDestroy() {
        super.onDestroy()
        EventBus.getDefault().unregister(this)
        // Releases the shared PreloadManager singleton, which preloadVisibleItems turns back on
        // through enabled on its next call.
        PreloadManager.getInstance().release()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEventMainThread(event: LoginEvent) {
        Log.d("UserVideo", "login success curr uid=$uid, isSelf=$isSelf")
        // Login changes only the signed-in user's own page. The uid comes from the profile's
        // tBase, or 0 when it is missing, and paging restarts from cursor 0.
        if (!isSelf) return
        nextCursor = 0
        uid = if (event.userProfile?.tBase != null) event.userProfile.tBase.lUid else 0
        requestData(uid, tab, nextCursor)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEventMainThread(event: LogoutEvent) {
        Log.d("UserVideo", "logout curr uid=$uid, isSelf=$isSelf")
        // Clears the rows right away; they are reloaded with uid 0 only when the logged-out
        // posting experiment is on.
        if (!isSelf) return
        nextCursor = 0
        uid = 0;
        adapter.setNewData(ArrayList())
        if (isPostMomentEnabled) {
            requestData(uid, tab, nextCursor)
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEventMainThread(event: MomentHolder) { // video posted
        // A newly posted video reloads from the first page, except on favorites or another user's
        // page.
        if (tab == 2 || !isSelf) return
        Log.d("UserVideo", "PostVideoSuccess event")
        nextCursor = 0
        requestData(uid, tab, nextCursor)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEventMainThread(event: ToggledMoment) { // delete remove success
        if (tab == 2 || !isSelf) return
        // Only a false flag is handled here, as a removal; a true flag is ignored.
        if (!event.flag) {
            val moment: MomentWrap? = event.moment
            if (moment != null) {
                removeMomentFromList(moment)
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEventMainThread(event: FlaggedMoment) {
        // Favoriting inserts the moment at the top of the user's own favorites list, and
        // unfavoriting removes the first row with the same lMomId.
        if (tab == 2 && isSelf) {
            if (event.flag) {
                Log.d("UserVideo", "FavorMomentStatusSuccess favor")
                adapter.addData(0, event.moment)
            } else {
                for ((i, data) in adapter.data.withIndex()) {
                    if (data?.lMomId == event.moment?.lMomId) {
                        Log.d("UserVideo", "FavorMomentStatusSuccess index=$i")
                        adapter.remove(i)
                        break
                    }
                }
            }
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    /**
     * Example: first 6, last 14, size 30 gives min(14, 11) = 11, so items 6 to 10 are preloaded.
     * At the top with first 0 and last 0, size 12 gives min(12, 5) = 5, so items 0 to 4 are
     * preloaded. With size 0 both ends are 0, and the firstPos < normalLastPos check skips the
     * call.
     */
    private fun preloadVisibleItems() {
        var firstPos = mRv.firstVisibleItemPosition()
        var lastPos = mRv.lastVisibleItemPosition()
        val size = adapter.data.size
        // size<5 or scroll to top
        lastPos = if (firstPos == 0 && lastPos == 0) {
            min(size, 5)
        } else {
            lastPos
        }
        // preload 5 items
        val normalLastPos = min(lastPos, firstPos + 5).let { min(size, it) }
        if (firstPos != -1 && normalLastPos != -1 && firstPos < normalLastPos) {
            val preloadList = adapter.data
            if (preloadList != null) {
                VideoItemConverter.toVideoItems(preloadList.subList(firstPos, normalLastPos))
                    ?.let {
                        PreloadManager.getInstance().enabled = true
                        PreloadManager.getInstance().preload(it.toList())
                    }
            }
        }
    }

    private fun showDeleteDialog(moment: MomentWrap) {
        // A null activity makes both comparisons true, so the dialog is skipped when detached as
        // well as when destroyed or finishing.
        if (getActivity()?.isDestroyed != false || getActivity()?.isFinishing != false) {
            return
        }
        val dialog = AlertDialogHolder(activity)
        dialog.setCancelTextRes(R.string.btn_cancel)
        dialog.setOkTextRes(R.string.btn_ok)
        dialog.setMessageRes(R.string.delete_video_dialog_msg)
        dialog.setOnButtonClickListener(DialogInterface.OnClickListener { dialog, which ->
            when (which) {
                0 -> {
                    dialog.dismiss()
                }
                1 -> {
                    dialog.dismiss()
                    viewModel.deleteMoment(moment)
                }
            }
        })
        dialog.show()
    }

    /**
     * Status 0 shows the success toast and status 2 the failure toast; other statuses and null
     * results show nothing.
     */
    object DeleteResultObserver : Observer<Result> {
        override fun onChanged(result: Result?) {
            if (result == null) return
            when (result.status) {
                0 -> {
                    ToastUtil.show(R.string.delete_success)
                }
                2 -> {
                    ToastUtil.show(R.string.delete_failure)
                }
            }
        }
    }

    companion object Factory {
        /**
         * Writes the same key_tab and key_uid keys that initView reads back.
         */
        fun newInstance(uid: Long, tab: Int): UserVideoFragment {
            val fragment = UserVideoFragment()
            val bundle = Bundle()
            bundle.putInt("key_tab", tab)
            bundle.putLong("key_uid", uid)
            fragment.arguments = bundle
            return fragment
        }
    }


}
