/*
 * Shows the effect-editing panel: a child category fragment, a child user-input fragment, and a
 * horizontal list of custom effects in which at most one item is highlighted as selected. The
 * lifecycle callbacks do the wiring in order. onAttach takes callbacks from the parent fragment,
 * onCreateView builds the list with its header, and onActivityCreated hooks up the category child,
 * then sets up the user-input child once the fragment is started. Clicks and deletes on list items
 * go up to the parent through OnCustomEffectCallback, and the parent changes the list through the
 * add, remove and select methods. Selection lives in the adapter's currSelectedItem, and on each
 * change only the old and new rows are redrawn.
 */
package com.ai.material.pro.ui.panel

import android.content.Context
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import androidx.fragment.app.activityViewModels
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.ai.material.pro.bean.EffectContext
import com.ai.material.pro.bean.EffectWrapper
import com.ai.material.pro.ui.ProBaseFragment
import com.ai.material.pro.ui.ProVideoEditViewModel
import com.ai.material.proeditor.R
import app.editor.ads.ModificationListener
import com.ai.material.videoeditor3.ui.collector.ModificationCollector
import com.bumptech.glide.Glide
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import app.jalvevan.JalveVan
import com.video.editor.core.widget.ClickZoomTouchListener

/**
 * 效果编辑主面板
 */
class ProMainPanelFragment : ProBaseFragment() {
    /**
     * Assigned in onActivityCreated, so calling onBackPressed before then throws because the
     * lateinit property is still unset.
     */
    private lateinit var effectCateFragment: ProEffectMainFragment
    private var onCustomEffectCallback: OnCustomEffectCallback? = null
    private val proVideoEditViewModel by activityViewModels<ProVideoEditViewModel>()
    private var onUIChangedListener: ModificationListener? = null
    /**
     * The adapter is created with the fragment, not with its view, so it outlives view recreation;
     * onCreateView clears old headers for this reason.
     */
    private val adapter = InputEffectAdapter()
    private lateinit var recyclerView: RecyclerView
    /**
     * Set only by initUserInputFragment after the fragment reaches STARTED, so getUserInputData
     * throws if called earlier.
     */
    private lateinit var userInputFragment: ProUserInputFragment
    private var mProEffectPanelListener: ProEffectPanelListener? = null
    /**
     * The user-input child must already be registered under this tag, or the non-null assertion in
     * initUserInputFragment throws.
     */
    private val proUserInputFragmentTAG = "user_input_fragment"

    interface ProEffectPanelListener {
        fun catePanelDidAppear();
        fun catePanelDidDisAppear();
        fun confirmEdit();
    }

    private fun initRecyclerView() {
        adapter.onItemClickListener =
            object : BaseQuickAdapter.OnItemClickListener {
                override fun onItemClick(
                    adapter: BaseQuickAdapter<Any, BaseViewHolder?>,
                    view: View,
                    position: Int
                ) {
                    // Positions outside the current data list are ignored, so a click that arrives
                    // after the item was removed does nothing.
                    if (position < 0 || position >= this@ProMainPanelFragment.adapter.data.size) return;
                    onCustomEffectCallback?.onCustomEffectClick(this@ProMainPanelFragment.adapter.data[position])
                }
            }
        adapter.onAdapterItemDeleteListener = object :
            OnAdapterItemDeleteListener {
            override fun onDelete(effectContext: EffectContext) {
                onCustomEffectCallback?.onCustomEffectDelete(effectContext)
            }
        }
    }

    fun setConfirmEditListener(l: ProEffectPanelListener) {
        mProEffectPanelListener = l
    }

    fun setPlayButtonState(isPlaying: Boolean) {
        if (isPlaying) {
            view?.findViewById<ImageView>(R.id.playBtn)?.setImageResource(R.drawable.material_pro_ic_stop)
        } else {
            view?.findViewById<ImageView>(R.id.playBtn)?.setImageResource(R.drawable.material_pro_ic_play)
        }
    }

    fun addCustomEffect(effectContext: EffectContext) {
        // The selection is set before addData, so the inserted row is bound already highlighted;
        // only the previously selected row needs an explicit refresh.
        val oldAdapterItem = adapter.currSelectedItem
        adapter.currSelectedItem = effectContext
        adapter.addData(effectContext)
        adapter.notifyItemChanged(oldAdapterItem)
    }

    fun setCurrSelectedCustomEffect(wrapper: EffectWrapper?) {
        val oldAdapterItem = adapter.currSelectedItem
        if (wrapper != null) {
            // The match is by skyEffectTrackId; if no item matches, find returns null and the
            // selection is cleared.
            val target = adapter.data.find { it.wrapper.skyEffectTrackId == wrapper.skyEffectTrackId }
            adapter.currSelectedItem = target
        } else {
            adapter.currSelectedItem = null
        }
        // If the selection did not change, nothing is redrawn; otherwise the old and new rows are
        // refreshed, and the adapter helper skips null.
        if (oldAdapterItem == adapter.currSelectedItem) {
            return
        }
        adapter.notifyItemChanged(oldAdapterItem)
        adapter.notifyItemChanged(adapter.currSelectedItem)
    }

    /**
     * This overload matches by EffectContext equality instead of track id and skips all work when
     * the item is already selected.
     */
    fun setCurrSelectedCustomEffect(
        effectContext: EffectContext?
    ) {
        if (effectContext == adapter.currSelectedItem) {
            return
        }
        val oldAdapterItem = adapter.currSelectedItem
        adapter.currSelectedItem = effectContext

        adapter.notifyItemChanged(oldAdapterItem)
        adapter.notifyItemChanged(adapter.currSelectedItem)
    }

    fun removeCustomEffect(wrapper: EffectWrapper) {
        // The selection is cleared first so no highlight points at a removed item; only the first
        // item with the matching track id is removed.
        if (adapter.currSelectedItem?.wrapper?.skyEffectTrackId == wrapper.skyEffectTrackId) {
            adapter.currSelectedItem = null
        }
        val indexToRemove =
            adapter.data.indexOfFirst { it.wrapper.skyEffectTrackId == wrapper.skyEffectTrackId }
        if (indexToRemove >= 0) {
            adapter.remove(indexToRemove)
        }
    }

    fun removeCustomEffect(effectContext: EffectContext) {
        if (adapter.currSelectedItem == effectContext) {
            adapter.currSelectedItem = null
        }
        val indexToRemove =
            adapter.data.indexOfFirst { it == effectContext }
        if (indexToRemove >= 0) {
            adapter.remove(indexToRemove)
        }
    }

    fun getPlayButton(): View? = view?.findViewById<ImageView>(R.id.playBtn)

    /**
     * Takes a snapshot of the user-input child's state; initUserInputFragment restores such a
     * state from the view model's userInputData.
     */
    fun getUserInputData(): Bundle {
        val bundle = Bundle()
        userInputFragment.saveComponentState(bundle)
        return bundle
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        effectCateFragment =
            childFragmentManager.findFragmentById(R.id.effect_fragment) as ProEffectMainFragment
        effectCateFragment.setListener(object : ProEffectMainFragment.ProEffectCateListener {
            override fun catePanelDidAppear() {
                mProEffectPanelListener?.catePanelDidAppear()
            }

            override fun catePanelDidDisAppear() {
                mProEffectPanelListener?.catePanelDidDisAppear()
            }

            override fun confirmEdit() {
                mProEffectPanelListener?.confirmEdit()
            }
        })
        initRecyclerView()
        // The block waits until the fragment is STARTED; the isInitialized check keeps a second
        // onActivityCreated from setting up the child again.
        lifecycleScope.launchWhenStarted {
            if (!::userInputFragment.isInitialized) {
                initUserInputFragment()
            }
        }
    }

    private fun initUserInputFragment() {
        // Every setter reads from the activity-scoped view model's proVideoOptions, so the child
        // is configured from state shared with the activity.
        val proVideoOptions = proVideoEditViewModel.proVideoOptions
        val childFragment =
            childFragmentManager.findFragmentByTag(proUserInputFragmentTAG)
        val userInputFragment =
            (childFragment as? ProUserInputFragment)!!
        this.userInputFragment = userInputFragment
        userInputFragment.setInputList(proVideoOptions.inputBeanList)
        userInputFragment.setInputResourcePath(proVideoOptions.inputResourcePath)

        userInputFragment.setVideoInputBean(proVideoOptions.videoInputBean)
        userInputFragment.setMaterialInfo(proVideoOptions.materialId, proVideoOptions.materialName)
        // This wrapper reads onUIChangedListener at call time, so events arriving after onDetach
        // are dropped rather than reaching a detached parent.
        userInputFragment.setOnUIChangedListener(object : ModificationListener {
            override fun onChanged(collector: ModificationCollector) {
                onUIChangedListener?.onChanged(collector)
            }

            override fun onCancel() {
                onUIChangedListener?.onCancel()
            }

            override fun preChanged() {
                onUIChangedListener?.preChanged()
            }
        })

        // init() runs after all setters and the listener are in place, and restoreComponentState
        // runs last, after init().
        userInputFragment.init()
        userInputFragment.restoreComponentState(proVideoEditViewModel.userInputData)
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // This fragment must be hosted by a parent fragment that implements both
        // ModificationListener and OnCustomEffectCallback; otherwise these casts throw.
        onUIChangedListener = parentFragment as ModificationListener
        onCustomEffectCallback = parentFragment as OnCustomEffectCallback
    }

    fun onBackPressed() {
        effectCateFragment.onBackPressed()
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val view =
            JalveVan.instance.createFragmentInflater(this)
                .inflate(
                    R.layout.material_pro_main_panel_fragment,
                    container,
                    false
                )
        // The header is inflated with no parent; the adapter's header layout becomes its parent in
        // addHeaderView.
        val header =
            JalveVan.instance.createFragmentInflater(this)
                .inflate(R.layout.material_pro_user_input_header, null)

        // Because the adapter survives view recreation, the old header is removed first so that
        // headers do not pile up.
        adapter.removeAllHeaderView()
        // An index of -1 appends the header, and the header layout is laid out horizontally to
        // match the list.
        adapter.addHeaderView(header, -1, LinearLayout.HORIZONTAL)
        // headerLayout is non-null here because addHeaderView has just created it.
        adapter.headerLayout!!.gravity = Gravity.CENTER_VERTICAL
        recyclerView = view.findViewById(R.id.recycler_view)
        recyclerView.layoutManager = LinearLayoutManager(inflater.context).apply {
            orientation = LinearLayoutManager.HORIZONTAL
        }
        recyclerView.adapter = adapter
        return view
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onDetach() {
        super.onDetach()
        // Clearing both references stops callbacks to the parent after detach; the safe calls
        // elsewhere rely on these being null.
        onUIChangedListener = null
        onCustomEffectCallback = null
    }

    interface OnCustomEffectCallback {
        fun onCustomEffectDelete(context: EffectContext)
        fun onCustomEffectClick(context: EffectContext)
    }

    /**
     * Binds each EffectContext to an image row; the row equal to currSelectedItem shows its stroke
     * and delete button.
     */
    class InputEffectAdapter :
        BaseQuickAdapter<EffectContext, BaseViewHolder?>(R.layout.material_pro_item_custom_effect) {
        var currSelectedItem: EffectContext? = null
        var onAdapterItemDeleteListener: OnAdapterItemDeleteListener? = null
        /**
         * One touch listener instance is shared by every row.
         */
        private val clickZoomTouchListener = ClickZoomTouchListener(0.9f)


        override fun convert(
            helper: BaseViewHolder,
            item: EffectContext
        ) {
            val img = helper.getView<ImageView>(R.id.image_view)
            Glide
                .with(img)
                .load(
                    item.config.item.effImg
                )
                .into(img)

            // Listeners are set again on every bind because view holders are reused for different
            // items.
            helper.itemView.setOnTouchListener(clickZoomTouchListener)
            // The click captures this bind's item, so delete reports the item now shown in the
            // row.
            helper.getView<View>(R.id.deleteIv).setOnClickListener {
                onAdapterItemDeleteListener?.onDelete(item)
            }
            // Only the selected row shows its delete button, so only the selected effect can be
            // deleted from the list.
            if (currSelectedItem == item) {
                helper.setVisible(R.id.strokeView, true)
                helper.setVisible(R.id.deleteIv, true)
            } else {
                helper.setVisible(R.id.strokeView, false)
                helper.setVisible(R.id.deleteIv, false)
            }
        }

        /**
         * Converts an item to its adapter position by adding the header count to its data index;
         * for example, data index 2 with one header refreshes position 3.
         */
        fun notifyItemChanged(effectContext: EffectContext?) {
            if (effectContext != null) {
                val indexToRemove =
                    this@InputEffectAdapter.data.indexOfFirst { it == effectContext }
                notifyItemChanged(indexToRemove + headerLayoutCount)
            }
        }
    }

    /**
     * Declared as a fun interface, so a lambda can be used as the listener.
     */
    fun interface OnAdapterItemDeleteListener {
        fun onDelete(effectContext: EffectContext)
    }

}
