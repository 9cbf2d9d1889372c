/*
 * Shows one type of notification as a paged list and opens the related video or user page when a
 * row is tapped. initView creates the status view and the view model, and initData relies on both
 * already being set. initData then builds the adapter, observes the view model's page LiveData and
 * requests the first page. Each page carries the cursor for the next request, which the load-more
 * listener sends back through the same call, so one observer both fills the first page and appends
 * later ones.
 */
package app.user.message

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.widget.Toast
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.LinearLayoutManager
import app.base.ui2.BaseFragment2
import com.ai.fly.user.R
import com.ai.fly.user.homepage.UserHomepageActivity
import com.ai.fly.user.message.adapter.MessageAdapter
import com.ai.fly.video.VideoService
import com.chad.library.adapter.base.BaseQuickAdapter
import com.dralavo.arch.repository.DataFrom
import com.dralavo.widget.MultiStatusView
import kotlinx.android.synthetic.main.message_fragment.*
import tv.athena.core.axis.Axis

class MessageFragment : BaseFragment2(), BaseQuickAdapter.OnItemClickListener, BaseQuickAdapter.OnItemChildClickListener {

    companion object {

        /**
         * Stores the type under ext_type, the key initData reads back.
         */
        fun newInstance(type: Int): MessageFragment {
            val fragment = MessageFragment()
            val args = Bundle()
            args.putInt("ext_type", type)
            fragment.arguments = args
            return fragment
        }
    }

    private lateinit var viewModel: MessageViewModel
    private lateinit var adapter: MessageAdapter
    /**
     * Cursor for the next request: zero asks for the first page, then it holds each page's
     * endTime, which is -1 after the last page.
     */
    private var nextId: Long = 0
    private var type = 2
    private lateinit var statusView: MultiStatusView

    override fun getRootLayoutId(): Int {
        return R.layout.message_fragment
    }

    override fun initData() {
        // Without arguments the type stays 2.
        arguments?.let {
            this.type = it.getInt("ext_type")
        }

        adapter = MessageAdapter(type)
        adapter.emptyView = statusView

        mRv.layoutManager = LinearLayoutManager(activity)
        mRv.adapter = adapter
        adapter.setOnItemClickListener(this)
        viewModel.notifications.observe(this, Observer { page->
            if(page.notifications == null) {
                if(page.startTime == 0L) {
                    if(page.dataFrom == DataFrom.NET){
                        statusView.visibility = View.VISIBLE
                        statusView.status = 2
                        return@Observer
                    }
                }else {
                    statusView.visibility = View.GONE
                    adapter.loadMoreFail()
                }
            }else {
                val netNotifications = page.notifications
                if(!netNotifications.isNullOrEmpty()){
                    // A zero start time marks the first page, which replaces the rows; later pages
                    // are appended.
                    if(page.startTime == 0L) {
                        adapter.setNewData(page.notifications)
                    }else {
                        adapter.addData(page.notifications!!)
                    }
                }

                if(page.endTime == -1L) {
                    adapter.loadMoreEnd()
                }else {
                    adapter.loadMoreComplete()
                }
                nextId = page.endTime
            }
            updateEmptyView()
        })
        adapter.setOnItemChildClickListener(this)
        // Load more reuses loadFirstPage, which pages by nextId rather than by page number.
        adapter.setOnLoadMoreListener(BaseQuickAdapter.RequestLoadMoreListener {
            viewModel.loadFirstPage(type, nextId)
        }, mRv)
        viewModel.loadFirstPage(type, nextId)
    }

    private fun updateEmptyView() {
        // With no data rows the adapter counts only its empty view, so a result of zero shows
        // status 0 on the status view, which is also the adapter's empty view.
        if(adapter.itemCount - adapter.emptyViewCount == 0) {
            statusView.visibility = View.VISIBLE
            statusView.status = 0
        }else {
            statusView.visibility = View.GONE
        }
    }

    override fun initView(saveInstanceState: Bundle?) {
        statusView = LayoutInflater.from(activity).inflate(R.layout.include_multi_status_view, null) as MultiStatusView
        statusView.visibility = View.VISIBLE
        viewModel = ViewModelProviders.of(this).get(MessageViewModel::class.java)
    }

    override fun onItemChildClick(adapter: BaseQuickAdapter<*, *>?, view: View?, position: Int) {
        when (view?.id) {
            R.id.user_icon_iv -> {
                activity?.let {
                    val item =  this@MessageFragment.adapter.getItem(position)
                    // getItem may return null, and the uid is then passed on as null.
                    UserHomepageActivity.start(it, item?.lUid)
                }
            }
        }
    }

    override fun onItemClick(adapter: BaseQuickAdapter<*, *>?, view: View?, pos: Int) {
        val item = this.adapter.getItem(pos)
        // iTag 0 opens the video preview with the row's cover view, -1 shows a deleted-video tip,
        // and other tags do nothing.
        if(item != null && item.iTag == 0) {
            val coverView = view?.findViewById<View>(R.id.moment_cover_iv)
            Axis.getService(VideoService::class.java)?.startVideoPreviewActivity(
                requireActivity(),
                coverView,
                item.lMomId,
                viewModel.uid,
                "source_from_single",
                "enter_from_message",
                -1L
            )
        }else if(item != null && item.iTag == -1) {
            Toast.makeText(activity, R.string.message_video_deleted_tips, Toast.LENGTH_LONG).show()
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
