/*
 * Runs an effect-picking panel that switches between a short horizontal strip of effect categories
 * and an expanded bottom sheet showing one category's effects in a child ProEffectListFragment.
 * onActivityCreated sets up views first, then listeners, then starts loading, because the
 * listeners and load callbacks touch views that initView prepares. Category data arrives from the
 * shared activity-scoped ProEffectMainViewModel through onLoadData. Confirm, close and back each
 * call showEffectCate to return to the strip, and ProEffectCateListener is told when the sheet
 * appears or disappears. contentFragment is the shared handle that the show and hide paths replace
 * or remove.
 */
package com.ai.material.pro.ui.panel

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.fragment.app.activityViewModels
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager
import app.log.Logger
import com.ai.material.pro.bean.EffectCategory
import com.ai.material.pro.bean.EffectContext
import com.ai.material.pro.ui.ProBaseFragment
import com.ai.material.pro.ui.ProVideoEditViewModel
import com.ai.material.pro.ui.panel.repo.FetchResult
import com.ai.material.proeditor.R
import com.google.android.material.bottomsheet.BottomSheetBehavior
import app.util.DensityUtil2
import app.jalvevan.JalveVan
import kotlinx.android.synthetic.main.material_pro_fragment_effect_cate.*
import tv.athena.util.RuntimeInfo

/**
 * 编辑主界面，效果选择面板
 */
class ProEffectMainFragment : ProBaseFragment(), View.OnClickListener {

    /**
     * Activity-scoped, so the category list and any saved single-action effect items are shared
     * with other fragments of the same activity.
     */
    private val proEffectCateViewModel: ProEffectMainViewModel by activityViewModels()

    private val proVideoEditViewModel: ProVideoEditViewModel by activityViewModels()

    private val adapter: ProEffectCategoryAdapter by lazy { ProEffectCategoryAdapter() }

    /**
     * Set only by showEffectFragment; the hide paths remove it from childFragmentManager but keep
     * the reference.
     */
    private var contentFragment: ProEffectListFragment? = null

    /**
     * Taken from bottomSheetLl's CoordinatorLayout params in initView, and null if that view has
     * no BottomSheetBehavior.
     */
    private var bottomSheetBehavior: BottomSheetBehavior<LinearLayout>? = null

    private var proEffectCateListener: ProEffectCateListener? = null

    /**
     * Kept so showEffectCate and showEffectFragment can resize the whole panel between 70dp and
     * 210dp.
     */
    private var rooView: View? = null

    /**
     * Back behaves like the confirm button: it applies edits if a list fragment is attached, then
     * returns to the category strip.
     */
    fun onBackPressed() {
        doConfirmAction()
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        initView()
        initListener()
        initData()
    }

    override fun onClick(v: View?) {
        if (v == confirmIv) {
            doConfirmAction()
        } else if (v == emptyView) {
            proEffectCateViewModel.loadEffectCategory()
        } else if (v == closeIv) {
            // Resets the panel only when clearEffects calls back, so the list fragment is still
            // attached while it undoes its effects.
            contentFragment?.clearEffects(Observer<Boolean> {
                showEffectCate()
                proEffectCateListener?.catePanelDidDisAppear()
            })
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflates through JalveVan's fragment inflater instead of the supplied inflater; the root
        // is stored before it is returned.
        val onCreateView = JalveVan.getInstance().createFragmentInflater(this)
            .inflate(R.layout.material_pro_fragment_effect_cate, container, false)
        this.rooView = onCreateView
        return onCreateView
    }

    interface ProEffectCateListener {
        fun confirmEdit()
        fun catePanelDidAppear()
        fun catePanelDidDisAppear()
    }

    fun setListener(proEditEffectCateListener: ProEffectCateListener) {
        this.proEffectCateListener = proEditEffectCateListener
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    /**
     * confirmEdit is sent only when the list fragment reports hasAdded() as true; the panel closes
     * and catePanelDidDisAppear is sent in every case.
     */
    private fun doConfirmAction() {
        if (contentFragment?.hasAdded() == true) {
            proEffectCateListener?.let {
                //应用编辑
                it.confirmEdit()
            }
        }
        //恢复到用户选择的第一界面
        showEffectCate()
        proEffectCateListener?.catePanelDidDisAppear()
    }

    private fun initData() {
        proEffectCateViewModel.loadEffectCategory()
    }

    private fun initListener() {
        // A null item at the tapped position is ignored, so no sheet opens and no appear callback
        // is sent.
        adapter.setOnItemClickListener { _, _, position ->
            val item = adapter.getItem(position)
            if (item != null) {
                //跳转至 EffectFragment
                showEffectFragment(item as EffectCategory)
                proEffectCateListener?.catePanelDidAppear()
            }
        }

        observeBy(
            proEffectCateViewModel.effectCategoryRsp,
            Observer<FetchResult<List<EffectCategory>>> { it -> onLoadData(it) })

        // Each time the edit session reports open, the current single-action effects are saved as
        // a backup.
        observeBy(proVideoEditViewModel.openEditSession(), Observer<Boolean> { open ->
            if (open == true) { //保存一份备份数据
                saveSameTmpCateData()
            }
        })

        closeIv.setOnClickListener(this)
        confirmIv.setOnClickListener(this)
        emptyView.setOnClickListener(this)
    }

    private fun initView() {
        bottomSheetCl.visibility = View.GONE
        bottomBar.visibility = View.GONE
        effectCateRv.visibility = View.VISIBLE
        val layoutParams = bottomSheetLl.layoutParams as CoordinatorLayout.LayoutParams
        val behavior = layoutParams.behavior
        // A safe cast, so a missing or different behavior leaves bottomSheetBehavior null and the
        // later state changes do nothing.
        bottomSheetBehavior = behavior as? BottomSheetBehavior<LinearLayout>
        bottomSheetBehavior?.isHideable = false
        // The sheet cannot be hidden and peeks at 80dp, with the peek height change animated.
        bottomSheetBehavior?.setPeekHeight(DensityUtil2.dp2px(80f),true)
        val linearLayoutManager = LinearLayoutManager(activity)
        linearLayoutManager.orientation = LinearLayoutManager.HORIZONTAL
        effectCateRv.layoutManager = linearLayoutManager
        effectCateRv.adapter = adapter
        showEffectCate()
    }

    /**
     * A null result is treated as a network error; otherwise net results and cached results are
     * handled differently.
     */
    private fun onLoadData(result: FetchResult<List<EffectCategory>>?) {
        if (result == null) {
            showEmptyView(RuntimeInfo.getAppContext().getString(R.string.network_error))
            return
        }

        if (result.isFromNet) {
            // On a net failure, the empty view is shown only if nothing is loaded yet; if earlier
            // data is present it stays on screen and only a toast with the code is shown.
            if (result.code != 0) {
                // load failed
                if (adapter.data.isEmpty()) {
                    showEmptyView(getStringRes(R.string.network_error))
                } else {
                    JalveVan.getInstance().toast.showText(
                        getStringRes(
                            R.string.video_editor_load_failed_with_code,
                            result.code
                        )
                    )
                }
                Logger.error(
                    TAG,
                    "fetchEffectCategory() failed, %s(%d)",
                    result.message,
                    result.code
                )
            } else {
                // load success
                if (result.data.isNullOrEmpty()) {
                    // Success with no categories shows the "failed with code" text, which here
                    // shows code 0.
                    showEmptyView(
                        getStringRes(
                            R.string.video_editor_load_failed_with_code,
                            result.code
                        )
                    )
                } else {
                    adapter.setNewData(result.data)
                    showEffectCate()
                }
            }
        } else {
            // Cached data only fills the adapter quietly; empty cache data is ignored so it cannot
            // hide a list that is already shown.
            if (result.data.isNullOrEmpty()) {
                return
            }
            adapter.setNewData(result.data)
        }
    }

    /**
     * 保存单效果级别效果的临时数据
     */
    private fun saveSameTmpCateData() {
        // Keeps only contexts with a wrapper, a config and an item whose actionType is 1, then
        // saves one wrapper for each effType.
        val contexts = proVideoEditViewModel.allEffectContext
        contexts?.let {
            val applicableContexts = arrayListOf<EffectContext>()
            for (context in contexts) {
                val wrapper = context.wrapper
                val config = context.config
                val item = context.config?.item
                if (wrapper != null && config != null && item != null) {
                    if (item.actionType == 1) { //是单效果级别的
                        applicableContexts.add(context)
                    }
                }
            }
            //合并 相同配置
            val resultMap =
                applicableContexts.map { it.config!!.item!!.effType to it.wrapper!! }.toMap()
            // toMap keeps the last pair for a repeated key, so if two contexts share an effType,
            // the later context's wrapper is the one saved.
            for (saveTmpKeys in resultMap) {
                proEffectCateViewModel.saveSingleActionEffectItem(saveTmpKeys.key, saveTmpKeys.value)
            }
        }
    }

    /**
     * Category mode: the strip is visible, the sheet parts and the empty view are hidden, the root
     * is screen-wide and 70dp tall, and the sheet is collapsed.
     */
    private fun showEffectCate() {
        bottomBgView.visibility = View.GONE
        bottomSheetCl.visibility = View.GONE
        bottomBar.visibility = View.GONE
        effectCateRv.visibility = View.VISIBLE
        emptyView?.visibility = View.GONE
        rooView?.let {
            val lp = it.layoutParams
            lp?.let { params ->
                params.width = DensityUtil2.screenWidth()
                params.height = DensityUtil2.dp2px(70f)
                rooView?.layoutParams = params
            }
        }
        showExpandedState(BottomSheetBehavior.STATE_COLLAPSED)
        contentFragment?.let {
            val beginTransaction = childFragmentManager.beginTransaction()
            // Removes the list fragment; commit is asynchronous, so the fragment stays attached
            // until the transaction runs.
            beginTransaction.remove(it).commit()
        }
    }

    /**
     * Effect mode: hides the strip, shows the sheet with the category name, grows the root to
     * 210dp with a 148dp background, and expands the sheet.
     */
    private fun showEffectFragment(category: EffectCategory) {
        bottomBgView.visibility = View.VISIBLE
        bottomSheetCl.visibility = View.VISIBLE
        bottomBar.visibility = View.VISIBLE
        effectCateRv.visibility = View.GONE
        emptyView?.visibility = View.GONE
        cateNameTv.text = category.name
        rooView?.let {
            val lp = it.layoutParams
            lp?.let { params ->
                params.width = DensityUtil2.screenWidth()
                params.height = DensityUtil2.dp2px(210f)
                rooView?.layoutParams = params
            }
        }
        with(bottomBgView) {
            val layoutParams = this.layoutParams
            layoutParams?.let { params ->
                params.height = DensityUtil2.dp2px(148f)
                bottomBgView?.layoutParams = params
            }
        }
        showExpandedState(BottomSheetBehavior.STATE_EXPANDED)
        // A new list fragment is created for each tap and replaces whatever is in contentFl.
        contentFragment = ProEffectListFragment.newInstance(category)
        val beginTransaction = childFragmentManager.beginTransaction()
        beginTransaction.replace(R.id.contentFl, contentFragment!!)
        beginTransaction.commit()
    }

    /**
     * Hides both the strip and the sheet, so the empty view, which reloads when clicked, is the
     * only thing left to interact with.
     */
    private fun showEmptyView(emptyHint: String) {
        bottomBar.visibility = View.GONE
        bottomBgView.visibility = View.GONE
        bottomSheetCl.visibility = View.GONE
        effectCateRv.visibility = View.GONE
        emptyView.text = emptyHint
        emptyView.visibility = View.VISIBLE
        contentFragment?.let {
            val beginTransaction = childFragmentManager.beginTransaction()
            beginTransaction.remove(it).commit()
        }
    }

    private fun showExpandedState(status: Int) {
        val sheetBehavior = bottomSheetBehavior
        // The state is set only when the behavior exists and differs from the requested state, for
        // example STATE_EXPANDED while it is collapsed.
        if (sheetBehavior == null || sheetBehavior.state != status) {
            bottomSheetBehavior?.state = status
        }
    }

    companion object {
        private const val TAG = "ProEffectCateFragment"
    }
}
