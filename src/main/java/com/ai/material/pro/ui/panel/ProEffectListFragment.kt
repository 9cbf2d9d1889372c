/*
 * Shows one effect category as a paged grid, downloads a tapped effect's font and package, and
 * then asks the shared edit view model to apply it. Pages come from ProEffectListViewModel through
 * effectListResultRsp, and download progress comes back through effectUpdate, which refreshes the
 * cell and continues the apply step for the last tapped item. Add and remove requests go through
 * proEffectViewModel, whose addEffectResult and removeEffectsResult update the selection and
 * tmpAddEffectItemList, the wrappers this fragment has applied. In categories with actionType 1
 * the earlier effect is removed before the new one is requested, and effectAdding blocks further
 * requests until a result arrives.
 */
package com.ai.material.pro.ui.panel

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.activityViewModels
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.util.DensityUtil2
import tv.athena.util.NetworkUtils
import app.jalvevan.JalveVan
import app.media.util.GridSpacingItemDecoration
import com.ai.material.pro.bean.EffectCategory
import com.ai.material.pro.bean.EffectContext
import com.ai.material.pro.bean.EffectItem
import com.ai.material.pro.bean.EffectWrapper
import com.ai.material.pro.ui.LiveDataResumedObserver
import com.ai.material.pro.ui.ProBaseFragment
import com.ai.material.pro.ui.ProVideoEditViewModel
import com.ai.material.pro.ui.panel.download.EffectDownloadTask
import com.ai.material.pro.ui.panel.download.FontManger
import com.ai.material.pro.ui.panel.download.ProDownloadService
import com.ai.material.pro.ui.panel.repo.FetchResult
import com.ai.material.proeditor.R
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import kotlin.math.max
import app.log.Logger

class ProEffectListFragment : ProBaseFragment() {
    /**
     * Both view models are scoped to the activity, so effectCateViewModel's record of each
     * category type's single-action effect is shared by every fragment of that activity.
     */
    private val proEffectViewModel: ProVideoEditViewModel by activityViewModels()
    private val effectCateViewModel: ProEffectMainViewModel by activityViewModels()

    /**
     * Filled from the arguments in onCreate; if no argument is present it stays null and the list
     * is loaded with a null type.
     */
    private var effectCate: EffectCategory? = null

    companion object {
        private const val TAG = "ProEffectContentFragment"
        //一排的个数
        private const val SPAN_COUNT = 5
        /**
         * The gap between and around cells, in dp, used both by the item decoration and by the
         * cell width formula.
         */
        private const val SPAN_SPACE_DP = 20f
        private const val EXTRA_EFFECT_CATEGORY = "EXTRA_effect_category"

        /**
         * The category is passed as a Serializable argument so the fragment can read it again
         * after it is recreated.
         */
        @JvmStatic
        fun newInstance(effectCate: EffectCategory): ProEffectListFragment {
            val fragment = ProEffectListFragment()
            val bundle = Bundle()
            bundle.putSerializable(EXTRA_EFFECT_CATEGORY, effectCate)
            fragment.arguments = bundle
            return fragment
        }
    }

    /**
     *  用于清除特效
     */
    private var tmpAddEffectItemList: ArrayList<EffectWrapper> = arrayListOf()
    /**
     * A one-shot callback for the next removeEffectsResult; while it is set, that result goes only
     * to it and the default removal handling is skipped.
     */
    private var tmpEffectRemoveObserver: Observer<List<EffectWrapper>?>? = null

    /**
     * Scoped to this fragment, so each category page keeps its own list and pageNum.
     */
    private val effectListViewModel: ProEffectListViewModel by lazy {
        ViewModelProvider(this)[ProEffectListViewModel::class.java]
    }
    private val effectListAdapter: ProEffectListAdapter by lazy {
        // Cell width is the screen width minus SPAN_COUNT + 1 gaps, divided by SPAN_COUNT; for
        // example, a 1080 px screen with 20 dp = 60 px gives (1080 - 60 * 6) / 5 = 144 px.
        val w = (DensityUtil2.getScreenWidth() - DensityUtil2.dp2px(SPAN_SPACE_DP) * (SPAN_COUNT + 1)) / SPAN_COUNT
        ProEffectListAdapter(activity, w)
    }
    /**
     * Set when an add is requested and reset by addEffectResult or the default removal branch;
     * setEffectClickResult ignores taps while it is true.
     */
    private var effectAdding = false
    /**
     * Only a finished download that equals this item is applied automatically, so downloads from
     * earlier taps just refresh their cells.
     */
    private var currClickEffectItem: EffectItem? = null

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return JalveVan.getInstance()
            .createFragmentInflater(this).inflate(
                R.layout.material_pro_fragment_effect_content,
                container,
                false
            )
    }

    /**
     * initView attaches the adapter and hands effectCate to the list view model before
     * initListener registers load-more on the RecyclerView, and before initData requests the first
     * page.
     */
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        initView()
        initListener()
        initData(savedInstanceState)
    }

    private fun initData(savedInstanceState: Bundle?) {
        effectListViewModel.loadEffectList(effectCate?.type, effectListViewModel.pageNum)
    }

    private fun initListener() {
        // Each load-more asks for the page stored in pageNum, which moves forward only after a
        // page arrives with items.
        effectListAdapter.setOnLoadMoreListener(
            object :
                BaseQuickAdapter.RequestLoadMoreListener {
                override fun onLoadMoreRequested() {
                    effectListViewModel.loadEffectList(effectCate?.type, effectListViewModel.pageNum)
                }
            }, requireView().findViewById(R.id.contentRv)
        )
        observeBy(effectListViewModel.effectListResultRsp) {
            // Results that arrive while the fragment is detached are dropped.
            if (!isAdded) {
                return@observeBy
            }
            if (it != null) {
                // On a failed or empty result the spinner stops without marking the end, so
                // scrolling can retry; a toast is shown only for network results, with a no-data
                // text when the network is up and an error text when it is not.
                if (it.data == null || it.code < 0) {
                    effectListAdapter.loadMoreComplete()
                    if (it.isFromNet) {
                        if (NetworkUtils.isNetworkAvailable(activity)) {
                            JalveVan.getInstance().toast.showResId(R.string.video_editor_no_data)
                        } else {
                            JalveVan.getInstance().toast.showResId(R.string.video_editor_network_error)
                        }
                    }
                } else {
                    Logger.debug(
                        TAG,
                        "page:${it.page},data.totalPageCount:${it.totalPageCount}"
                    )
                    it.data?.let {list->
                        if (it.page == 1) {
                            effectListAdapter.setNewData(list)
                        } else {
                            effectListAdapter.addData(list)
                        }
                    }

                    // For example, page 2 of 3 with items sets pageNum to 3, while page 3 of 3 or
                    // an empty page calls loadMoreEnd and stops further requests.
                    if(it.page < it.totalPageCount &&  it.data?.isNotEmpty() == true){
                        effectListAdapter.loadMoreComplete()
                        effectListViewModel.pageNum = it.page+1
                    }else {
                        effectListAdapter.loadMoreEnd()
                    }


                }
            }
        }
        effectListAdapter.setOnItemClickListener { adapter, view, position ->
            val item = effectListAdapter.getItem(position)
            if (item != null) {
                currClickEffectItem = item
                // This entry skips both downloads and removes whatever this category has applied.
                if (item.id == -1) {//不使用特效
                    clearPreviewEffect(item)
                } else if (checkFontLoadStatus(item)) {
                    checkEffectLoadStatus(item)
                }
            }
        }
        // Cells are matched by id and type rather than by identity, and the status payload asks
        // the adapter to redraw only the status part of the cell.
        observeBy(effectListViewModel.effectUpdate) { changeItem ->
            val list = effectListAdapter.data
            var changePositionIndex = -1
            if (!list.isNullOrEmpty()) {
                changePositionIndex = effectListAdapter.data.indexOfFirst { effectItem ->
                    effectItem.id == changeItem.id && effectItem.type == changeItem.type
                }
            }
            if (changePositionIndex != -1) {
                val bundle = hashMapOf("PAYLOAD_EVENT" to "event_status")
                effectListAdapter.notifyItemChanged(changePositionIndex, bundle)
            }
            // A download counts as finished when status is 1 and a package path is present; only
            // then is the tapped item applied.
            if (currClickEffectItem != null
                && currClickEffectItem == changeItem
                && changeItem.status == 1
                && changeItem.effectZipPath != null) {
                setEffectClickResult(changeItem)
            }
        }
        observeBy(proEffectViewModel.addEffectResult, object :
            LiveDataResumedObserver<EffectContext?>(this) {
            // Any result ends the pending add, including null; the selection only moves for items
            // of this category's type or items with id 0.
            override fun onResumeChanged(t: EffectContext?) {
                effectAdding = false
                if (t == null) {
                    return
                }
                val item = t?.config?.item
                if (item != null && (item.effType == effectCate?.type || item.id == 0)) {
                    clearSelectStatus(effectListAdapter.selectEffectItem)
                    setItemSelectStatus(item)
                    // actionType 2 stacks effects in the list; any other value replaces the list
                    // with the new wrapper and records it as the category's single effect.
                    if (item.actionType == 2) {
                        tmpAddEffectItemList.add(t.wrapper)
                    } else {
                        tmpAddEffectItemList.clear()
                        tmpAddEffectItemList.add(t.wrapper)
                        effectCateViewModel.saveSingleActionEffectItem(effectCate!!.type, t.wrapper!!)
                    }
                }
            }
        })
        observeBy(proEffectViewModel.removeEffectsResult, object :
            LiveDataResumedObserver<List<EffectWrapper>?>(this) {
            override fun onResumeChanged(t: List<EffectWrapper>?) {
                // A result meant for a pending one-shot callback is handed to it and then cleared.
                // Other results remove the listed wrappers, forget the single-action effect for
                // actionType 1 and clear the selection.
                if (tmpEffectRemoveObserver != null) {
                    tmpEffectRemoveObserver!!.onChanged(t)
                    tmpEffectRemoveObserver = null
                } else {
                    effectAdding = false
                    t?.forEach {
                        tmpAddEffectItemList.remove(it)
                    }
                    effectCate?.type?.let {
                        if (effectCate?.actionType == 1) {
                            effectCateViewModel.removeSingleActionEffectItem(it)
                        }
                    }
                    clearSelectStatus(effectListAdapter.selectEffectItem)
                    setItemSelectStatus(null)
                }
            }
        })
        // A selection made in the editor moves the highlight to that item.
        proEffectViewModel.editEffectSelectResult.observe(viewLifecycleOwner) {
            clearSelectStatus(effectListAdapter.selectEffectItem)
            setItemSelectStatus(it)
        }
    }

    private fun checkEffectLoadStatus(item: EffectItem) {
        // Statuses -1 and 2 start a download; status 0 is set first, so repeated taps during the
        // download match no branch and do nothing.
        when (item.status) {
            -1, 2 -> {
                item.status = 0
                ProDownloadService.startTask(EffectDownloadTask(item))
            }
            1 -> {
                if (item.effectZipPath != null) {
                    setEffectClickResult(item)
                } else {//本地没有缓存，下次点击重新下载
                    // The package is gone locally, so status 2 makes the next tap download it
                    // again.
                    item.status = 2
                }
            }
        }
    }

    /**
     *  @return false 还在下载字体或其他操作
     */
    private fun checkFontLoadStatus(item:EffectItem): Boolean {
        // Only fontStatus -1 or 2 checks the first input's font; any other value goes on at once.
        // If no font is needed or no download was started, fontStatus becomes 1 and the tap
        // continues.
        when(item.fontStatus){
            -1, 2->{
                val bean = item.inputList?.firstOrNull()
                if(bean!=null && FontManger.needDownloadFont(bean.fontName)){
                    if(effectListViewModel.getFontUrlAndDownload(item)){
                        return false
                    }
                }
            }
            else->{
                return true
            }
        }
        item.fontStatus = 1
        return true
    }

    /**
     * Removes the wrappers this fragment applied or, when there are none, the single-action effect
     * remembered for this category type.
     */
    private fun clearPreviewEffect(item: EffectItem) {
        val removeEffects = arrayListOf<EffectWrapper>()
        removeEffects.addAll(tmpAddEffectItemList)
        if (removeEffects.size == 0) {
            val item =
                effectCate?.type?.let { effectCateViewModel.getSingleActionEffectByType(it) }
            if (item != null) {
                removeEffects.add(item)
            }
        }
        if (removeEffects.size > 0) {
            removeEffectList(removeEffects, object : Observer<List<EffectWrapper>?> {
                override fun onChanged(result: List<EffectWrapper>?) {
                    Logger.info(TAG, "removeEffects callback 2")
                    if (result != null) {
                        // State is reset only when every requested wrapper was removed; a partial
                        // result leaves the list and selection as they are.
                        if (result.size == removeEffects.size) {
                            Logger.info(TAG, "removeEffects success 2")
                            tmpAddEffectItemList.clear()
                            effectCate?.type
                                ?.let { effectCateViewModel.removeSingleActionEffectItem(it) }
                            clearSelectStatus(effectListAdapter.selectEffectItem)
                            setItemSelectStatus(null)
                        }
                    }
                }
            })
        }
    }

    /**
     * The callback is stored before the request so the result is routed to it; a second call
     * before a result replaces the first callback.
     */
    private fun removeEffectList(
        list: List<EffectWrapper>,
        removeEffectsObserver: Observer<List<EffectWrapper>?>
    ) {
        tmpEffectRemoveObserver = removeEffectsObserver
        proEffectViewModel.removeEffects(list)
    }

    private fun setEffectClickResult(effectItem: EffectItem) {
        if (effectAdding) {
            return
        }
        // In single-action categories, tapping the already selected item does nothing; otherwise
        // the previous effect is removed first, and the new one is added only once the full
        // removal succeeds.
        if (effectCate != null && effectCate?.actionType == 1) {
            if (effectListAdapter.selectEffectItem == effectItem) {
                return
            }
            val removeEffects = arrayListOf<EffectWrapper>()
            if (tmpAddEffectItemList.size > 0) {
                removeEffects.addAll(tmpAddEffectItemList)
            }
            if (removeEffects.size == 0) {
                val item = effectCateViewModel.getSingleActionEffectByType(effectItem.effType)
                if (item != null) {
                    removeEffects.add(item)
                }
            }
            if (removeEffects.size > 0) {
                removeEffectList(removeEffects, object : Observer<List<EffectWrapper>?> {
                    override fun onChanged(result: List<EffectWrapper>?) {
                        Logger.info(TAG, "removeEffects callback")
                        if (result != null) {
                            if (result.size == removeEffects.size) {
                                Logger.info(TAG, "removeEffects success")
                                effectAdding = true
                                // Posting to effectItemClickResult is the add request; its outcome
                                // comes back on addEffectResult.
                                proEffectViewModel.effectItemClickResult.value = effectItem
                            }
                        }
                    }
                })
            } else {
                effectAdding = true
                proEffectViewModel.effectItemClickResult.value = effectItem
            }
        } else {
            effectAdding = true
            proEffectViewModel.effectItemClickResult.value = effectItem
        }
    }

    /**
     * If the item is not in the list indexOf gives -1, and max keeps the scroll target at 0;
     * selectEffectItem is updated even when item is null.
     */
    private fun setItemSelectStatus(item: EffectItem?) {
        if (item != null) {
            val bundle = hashMapOf("PAYLOAD_EVENT" to "event_sel", "PAYLOAD_PARAM" to true)
            val itemIndex = effectListAdapter.data.indexOf(item)
            effectListAdapter.notifyItemChanged(itemIndex, bundle)
            requireView().findViewById<RecyclerView>(R.id.contentRv).smoothScrollToPosition(max(0, itemIndex))
        }
        effectListAdapter.selectEffectItem = item
    }

    /**
     * Only the cell is redrawn as unselected; selectEffectItem is reset by the setItemSelectStatus
     * call that follows in each caller.
     */
    private fun clearSelectStatus(clearItemPwData: EffectItem?) {
        clearItemPwData ?: return
        val bundle = hashMapOf("PAYLOAD_EVENT" to "event_sel", "PAYLOAD_PARAM" to false)
        val itemIndex = effectListAdapter.data.indexOf(clearItemPwData)
        effectListAdapter.notifyItemChanged(itemIndex, bundle)
    }

    private fun initView() {
        // The spacing matches SPAN_SPACE_DP, so decorated cells fit the width the adapter was
        // given.
        val spaceVt = GridSpacingItemDecoration(
            DensityUtil2.dp2px(SPAN_SPACE_DP),
            0
        )
        spaceVt.setIncludeEdge(true)
        spaceVt.setReverseOrder(true)
        requireView().findViewById<RecyclerView>(R.id.contentRv).addItemDecoration(spaceVt)
        val staggeredGridLayoutManager = GridLayoutManager(activity, SPAN_COUNT)
        requireView().findViewById<RecyclerView>(R.id.contentRv).layoutManager =
            staggeredGridLayoutManager
        requireView().findViewById<RecyclerView>(R.id.contentRv).adapter = effectListAdapter
        effectListViewModel.effectCate = effectCate
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    /**
     * Reports true at once when nothing was applied; otherwise reports true only when the removal
     * result has as many wrappers as the list. Because the one-shot callback receives the result,
     * the list is not emptied here.
     */
    fun clearEffects(observer: Observer<Boolean>) {
        if (tmpAddEffectItemList.size > 0) {

            removeEffectList(tmpAddEffectItemList, object : Observer<List<EffectWrapper>?> {
                override fun onChanged(result: List<EffectWrapper>?) {
                    Logger.info(TAG, "removeEffects callback 3")
                    if (result != null) {
                        if (result.size == tmpAddEffectItemList.size) {
                            Logger.info(TAG, "removeEffects success 3")
                            observer.onChanged(true)
                            return
                        }
                    }
                    observer.onChanged(false)
                }
            })
        } else {
            observer.onChanged(true)
        }
    }

    /**
     * True while any wrapper applied by this fragment is still tracked.
     */
    fun hasAdded(): Boolean {
        return tmpAddEffectItemList.size > 0
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The category is read here, before onActivityCreated passes it to the view model and uses
        // it for loading.
        arguments?.apply {
            effectCate = getSerializable(EXTRA_EFFECT_CATEGORY) as EffectCategory?
        }
    }
}
