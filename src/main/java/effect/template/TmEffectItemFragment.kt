/*
 * Shows the effect items of one type in a horizontal list. The list is seeded from the
 * activity-scoped VelreNixViewModel config and then filled page by page through
 * EffectItemViewModel. The type comes from the "EXTRA_TYPE" argument and also keys the
 * EffectItemViewModel held by the parent fragment, so each type keeps its own list and page
 * counter while all types share one EffectSelectViewModel. Responses drive the status view and the
 * load-more state. The effectUpdate and selectedItemLiveData observers repaint single rows through
 * payloads, and a click must pass the font check before the download-status handling either starts
 * a download or publishes the item.
 */
package effect.template

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.LinearLayoutManager
import app.base.ui2.BaseLazyFragment
import app.util.permission.ToastUtil
import app.common.util.helper.network.LoginStatus
import app.log.Logger2
import app.template.download.EffectDownloadTask2
import f.r.w.font.FontManager
import app.template.maker.VelreNixViewModel
import app.velrenix.ui.HorizontalLoadMoreView
import com.dralavo.arch.repository.DataFrom
import com.dralavo.velrenix.R
import com.dralavo.velrenix.bean.EffectItem
import com.dralavo.velrenix.download.ComponentDownloadService
import com.dralavo.velrenix.ui.effectpanel.TmEffectItemListAdapter
import com.dralavo.widget.MultiStatusView
import com.yy.bi.videoeditor.pojo.InputBean
import kotlinx.android.synthetic.main.fragment_tm_effect_item.*
import tv.athena.core.axis.Axis

class TmEffectItemFragment : BaseLazyFragment() {
    override fun getRootLayoutId(): Int {
        return R.layout.fragment_tm_effect_item
    }

    /**
     * Set in onCreate; it filters collectEffectItems, forms the view model key and is sent with
     * every page request.
     */
    private var effectType = ""
    private var statusView: MultiStatusView? = null

    companion object {
        @JvmStatic
        fun newInstance(effType: String): TmEffectItemFragment {
            val fragment = TmEffectItemFragment()
            val args = Bundle()
            args.putString("EXTRA_TYPE", effType)
            fragment.arguments = args
            return fragment
        }
    }

    private lateinit var listAdapter: TmEffectItemListAdapter

    private lateinit var effectItemViewModel: EffectItemViewModel
    private lateinit var velreNixViewModel: VelreNixViewModel
    private lateinit var mainViewModel: EffectSelectViewModel

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        arguments?.run {
            effectType = getString("EXTRA_TYPE", "")
        }

        // This needs an attached activity and a parent fragment; if either is absent, these
        // lateinit fields stay unassigned and their first use throws.
        activity?.let {
            velreNixViewModel = ViewModelProviders.of(it).get(VelreNixViewModel::class.java)
        }
        parentFragment?.let {
            // The key includes effectType, so sibling fragments of different types under one
            // parent get separate instances, while two fragments of the same type share one.
            effectItemViewModel = ViewModelProviders.of(it).get("TmEffectItemFragment:$effectType", EffectItemViewModel::class.java)
            mainViewModel = ViewModelProviders.of(it).get(EffectSelectViewModel::class.java)
        }
    }

    /**
     * Uses statusView from initView and requests whatever pageNum the view model currently holds,
     * so a recreated fragment continues from the stored page.
     */
    override fun initData() {
        effectItemViewModel.initFirstList(collectEffectItems())
        statusView?.setStatus(1)
        effectItemViewModel.loadEffectList(effectType, effectItemViewModel.pageNum)
    }

    override fun initListener() {
        // Retry and load-more both request the current pageNum, which only the success branch
        // below advances.
        statusView?.setOnClickListener {
            effectItemViewModel.loadEffectList( effectType, effectItemViewModel.pageNum)
        }
        // 列表
        listAdapter.setOnLoadMoreListener({
            effectItemViewModel.loadEffectList( effectType, effectItemViewModel.pageNum)
        }, effectRecyclerView)

        effectItemViewModel.effectList.observe(this, Observer {
            listAdapter.setNewData(it)
        })
        effectItemViewModel.effectListResultRsp.observe(this, Observer { rsp ->
            rsp?.let {
                val response = rsp.data
                // On failure pageNum is left unchanged, so the next retry asks for the same page.
                // A cached failure sets status 0 with no toast; any other failure sets status 2
                // and picks the toast by login state.
                if (response?.data == null || response.code < 0) {
                    listAdapter.loadMoreComplete()
                    if (rsp.from == DataFrom.Cache) {
                        statusView?.status = 0
                    } else {
                        statusView?.status = 2
                        if(LoginStatus.isLoggedIn(activity)){
                            ToastUtil.showToast(R.string.str_null_data)
                        }else{
                            ToastUtil.showToast(R.string.str_null_network)
                        }
                    }
                    return@Observer
                }

                val data = response.data
                Logger2.log("TmEffectItemFragment", "page:${data?.page},data.totalPageCount:${data?.totalPageCount}")

                if (data != null) {
                    // Example: page 3 of totalPageCount 3, or an empty list, ends loading; page 1
                    // of 3 with items moves pageNum to 2.
                    if (data.page >= data.totalPageCount || data.list == null || data.list.isNullOrEmpty()) {
                        // 没有更多数据
                        listAdapter.loadMoreEnd()
                    } else {
                        listAdapter.loadMoreComplete()
                        effectItemViewModel.pageNum = data.page + 1
                    }
                } else {
                    listAdapter.loadMoreComplete()
                }

                // 成功回调
                statusView?.status = 0
            }
        })
        // observeForever is not bound to a lifecycle, which is why onDestroyView removes this
        // observer.
        effectItemViewModel.effectUpdate.observeForever(effectUpdateObserver)
        velreNixViewModel.selectedItemLiveData.observe(this, selectObserver)

        listAdapter.setOnItemClickListener { adapter, view, position ->
            listAdapter.getItem(position)?.let {
                if (checkFontStatus(it)) {
                    handleEffectStatus(it)
                }
            }
        }
    }

    override fun initView(savedInstanceState: Bundle?) {
        // listAdapter is created only when an activity exists; initStatusView must run after this
        // because it installs the empty view on the adapter.
        activity?.let {
            listAdapter = TmEffectItemListAdapter(it)
        }
        listAdapter.setLoadMoreView(HorizontalLoadMoreView())

        effectItemViewModel.effType = effectType

        // 列表
        effectRecyclerView.layoutManager = LinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL, false)
        effectRecyclerView.adapter = listAdapter

        initStatusView()
    }

    private fun initStatusView() {
        // Inflated without a parent and used as the adapter's empty view; it starts at status 1,
        // the same value initData sets.
        val view = LayoutInflater.from(activity).inflate(R.layout.tmp_effectitem_multi_status_view, null)
        statusView = view as MultiStatusView
        statusView?.run {
            setErrorText(R.string.app_load_material_info_failed)
            setEmptyText(R.string.app_empty_status)
            status = 1
            listAdapter.setEmptyView(this)
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        Logger2.log("TmEffectItemFragment", "onDestroy:$effectType")
    }

    override fun onDestroyView() {
        super.onDestroyView()
        effectItemViewModel.effectUpdate.removeObserver(effectUpdateObserver)
        Logger2.log("TmEffectItemFragment", "onDestroyView:${effectType}")
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        Logger2.log("TmEffectItemFragment", "onViewCreated:$effectType")
    }


    private fun handleEffectStatus(item: EffectItem) {
        // For status -1 or 2, the item is set to 0, selected, and a download task is started if
        // the service is found. For status 1, a zip path publishes the item; without one, status
        // becomes 2 so the next click downloads again. Other statuses do nothing.
        when (item.status) {
            -1, 2 -> {
                item.status = 0
                mainViewModel.selectedEffect = item
                Axis.getService(ComponentDownloadService::class.java)?.startTask(EffectDownloadTask2(item))
            }
            1 -> {
                if (item.effectZipPath != null) {
                    // 选中
                    mainViewModel.selectedEffect = item
                    velreNixViewModel.effectItemLiveData.setValue(item)
                } else {
                    item.status = 2
                }
            }
        }
    }

    private fun checkFontStatus(item: EffectItem): Boolean {
        // fontStatus 1 selects the item and passes; values outside -1, 1 and 2 pass without
        // selecting. For -1 or 2, only the first input's font is checked.
        when (item.fontStatus) {
            -1, 2 -> {
            }
            1 -> {
                mainViewModel.selectedEffect = item
                return true
            }
            else -> {
                return true
            }
        }

        val inputBean: InputBean? = item.inputList?.firstOrNull()
        if (inputBean != null && FontManager.isFontMissing(inputBean.fontName)) {
            val prepareFont = mainViewModel.prepareFont(item)
            // When preparation starts, the click stops here (false); otherwise the font is treated
            // as ready and the click goes on.
            if (prepareFont) {
                mainViewModel.selectedEffect = item
                return false
            }
        }
        item.fontStatus = 1
        mainViewModel.selectedEffect = item
        return true
    }


    // #start 这一块是选中处理

    /**
     * 选中Item
     */
    private val selectObserver = Observer<EffectItem?> {
        // Skips items of another type that have a non-zero id. For example, effType "b" with id 5
        // in an "a" fragment is ignored, while null or id 0 still clears or changes the selection
        // here.
        if(!(it != null && it.effType != effectType && it.id != 0)) {
            val selectedItem = listAdapter.getSelectedItem()
            // Re-selecting the item with the same id and type does nothing.
            if (!(selectedItem?.id == it?.id && selectedItem?.effType == it?.effType)) {
                if (selectedItem != null) {
                    // 取消选中上一项
                    val payload = hashMapOf(Pair("PAYLOAD_EVENT", "event_sel"), Pair("PAYLOAD_PARAM", false))
                    // indexOf can be -1 when the item is not in this list; the scroll below clamps
                    // that to position 0.
                    val indexOf = listAdapter.data.indexOf(selectedItem)
                    listAdapter.notifyItemChanged(indexOf, payload)
                }
                if (it != null) {
                    // 选中新Item
                    val payload = hashMapOf(Pair("PAYLOAD_EVENT", "event_sel"), Pair("PAYLOAD_PARAM", true))
                    val indexOf = listAdapter.data.indexOf(it)
                    listAdapter.notifyItemChanged(indexOf, payload)
                    // 特效id变了
                    effectRecyclerView.scrollToPosition(Math.max(0, indexOf))
                }
                // A null value is stored too, which clears the selection.
                listAdapter.setSelectedItem(it)
            }
        }
    }
    // #end

    private fun collectEffectItems(): MutableList<EffectItem> {
        val array: ArrayList<EffectItem> = arrayListOf()
        val items = velreNixViewModel.effectConfigs
        // Keeps only items with id above 0 and this fragment's type; contains drops equal
        // duplicates, so the first occurrence wins.
        items?.forEach {
            val item = it?.item
            val effectId = item?.id ?: 0
            if (effectId > 0) {
                if (item?.effType == effectType) {
                    if (item != null) {
                        if (!array.contains(item)) {
                            array.add(item)
                        }
                    }
                }
            }
        }
        return array
    }


    private val effectUpdateObserver = Observer<EffectItem?> {
        it?.let { item ->
            val index = listAdapter.data.indexOfFirst { current ->
                current.id == item.id && current.type == item.type
            }

            if (index != -1) {
                // 强制Update
                val payload = hashMapOf(Pair("PAYLOAD_EVENT", "event_status"))
                listAdapter.notifyItemChanged(index, payload)
            }
        }
    }
}
