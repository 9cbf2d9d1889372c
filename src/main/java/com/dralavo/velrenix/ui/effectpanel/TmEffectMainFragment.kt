/*
 * Shows the bottom effect panel of the template editor: effect categories as tabs over a pager,
 * plus play, auto-cut, background-music and add-media buttons. onCreate must run first, because it
 * takes the activity-scoped VelreNixViewModel and hands its effectItemLiveData to the
 * fragment-scoped EffectSelectViewModel. initView then builds the pager adapter, initData starts
 * the category load, and initListener wires the clicks and LiveData observers that redraw tabs,
 * icons and colors. The music and media pickers return through onActivityResult under request
 * codes 770 and 771, and their results are written into the shared view model's LiveData.
 */
package com.dralavo.velrenix.ui.effectpanel

import android.app.Activity
import android.content.Intent
import android.graphics.Color
import android.graphics.Typeface
import android.os.Bundle
import android.text.TextUtils
import android.util.Pair
import android.view.Gravity
import android.view.View
import android.view.ViewStub
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import android.support.design.widget.TabLayoutEx
import com.dralavo.velrenix.R
import com.dralavo.velrenix.bean.EffectItem
import com.dralavo.velrenix.bean.GetEffectCateRsp
import com.dralavo.widget.MultiStatusView
import com.yy.bi.videoeditor.mediapicker.IMediaPicker
import com.yy.bi.videoeditor.mediapicker.MusicBean
import com.yy.bimodule.resourceselector.resource.filter.FileTypeSelectableFilter
import app.base.ui2.BaseFragment2
import app.dialog.ItemRadioDialog
import app.dialog.ListItem
import app.picker.ui.ResourcePickerFactory
import app.stats.StatsReporter
import app.template.maker.VelreNixViewModel
import app.util.permission.ToastUtil
import effect.template.EffectCatePagerAdapter
import effect.template.EffectSelectViewModel
import kotlinx.android.synthetic.main.fragment_tm_effect_main.*
import tv.athena.core.axis.Axis
import java.io.File

/**
 * 模板编辑底部ui-效果选择
 */
class TmEffectMainFragment : BaseFragment2(), View.OnClickListener {
    /**
     * Looked up in initView and inflated by the first show* call that needs the status view.
     */
    private var statusViewStub: ViewStub? = null

    /**
     * Null until a show* method inflates statusViewStub. Each of them checks this field first, so
     * the stub is inflated only once, which matters because a ViewStub cannot be inflated twice.
     */
    private var statusView: MultiStatusView? = null

    /**
     * Created in initView. The category observer reads its effectCateList to decide whether an
     * error or empty response may replace tabs that are already shown.
     */
    private lateinit var tmEffectMainPagerAdapter: EffectCatePagerAdapter

    // 特效viewModel
    private val tmEffectMainViewModel: EffectSelectViewModel by lazy {
        // Scoped to this fragment, while velreNixViewModel is taken from the activity and
        // shared.
        ViewModelProviders.of(this)
            .get(EffectSelectViewModel::class.java)
    }

    /**
     * Assigned in onCreate only when an activity is attached. initListener, onClick and pickMusic
     * all read it, so they depend on that assignment having happened.
     */
    private lateinit var velreNixViewModel: VelreNixViewModel

    override fun getRootLayoutId(): Int {
        return R.layout.fragment_tm_effect_main
    }

    /**
     * Only starts the request; the response arrives through the effectCateResult observer
     * registered in initListener.
     */
    override fun initData() {
        loadEffectCategories()
    }

    override fun initListener() {
        effectPlayBtn.setOnClickListener(this)
        autoCutBtn.setOnClickListener(this)
        bgMusicBtn.setOnClickListener(this)
        addPhotoBtn.setOnClickListener(this)

        // The selected tab's text turns bold and the tab being left returns to normal; reselecting
        // a tab changes nothing.
        tabLayout.addOnTabSelectedListener(object : TabLayoutEx.OnTabSelectedListener {
            override fun onTabReselected(tab: TabLayoutEx.Tab?) {}

            override fun onTabUnselected(tab: TabLayoutEx.Tab?) {
                tab?.let {
                    updateTabTypeface(it, false)
                }
            }

            override fun onTabSelected(it: TabLayoutEx.Tab?) {
                it?.let {
                    updateTabTypeface(it, true)
                }
            }
        })

        // 特效分类结果通知
        tmEffectMainViewModel.effectCateResult.observe(this, Observer(fun(it: GetEffectCateRsp?) {
            // A null response is ignored entirely and leaves the current status view as it is.
            if (it == null) {
                return
            }

            // Null data is treated as a failure, but the error view appears only while no
            // categories are loaded. For example, if the first load gave 3 tabs and a retry
            // returns null data, the 3 tabs stay.
            if (it.data == null) {
                if (tmEffectMainPagerAdapter.effectCateList.size == 0) {
                    showError()
                }
                return
            }

            // A non-empty list replaces the adapter's list and binds the tabs to the pager, so the
            // tab titles follow the new categories.
            if (it.data?.size ?: 0 > 0) {
                showContent()

                tmEffectMainPagerAdapter.effectCateList = it.data ?: arrayListOf()

                tabLayout.setupWithViewPager(contentViewPager, false)
                return
            }

            // A non-null but empty list shows the empty state, again only when nothing was loaded
            // before.
            if (tmEffectMainPagerAdapter.effectCateList.size == 0) {
                showEmpty()
            }
        }))

        // 设置选中通知
        velreNixViewModel.selectedItemLiveData.observe(this, Observer(fun(it: EffectItem?) {
            if (it == null) {
                return
            }

            // Items without an effType cannot be matched to a category and are skipped.
            val type = it.effType ?: return

            val cates = tmEffectMainPagerAdapter.effectCateList
            // Picks the first category whose type equals the item's effType. With category types
            // [a, b, c] and effType b the pager moves to page 1; with no match the page stays
            // where it is.
            val position = cates.indexOfFirst { type == it.type }
            if (position != -1) {
                contentViewPager.currentItem = position
            }
        }))

        // 设置播放状态
        velreNixViewModel.flagLiveData.observe(this, Observer(fun(it: Boolean?) {
            if (it == null) {
                return
            }

            // true shows the pause icon and false shows the play icon.
            if (it) {
                effectPlayBtn.setImageResource(R.drawable.tmp_ic_effect_pause)
            } else {
                effectPlayBtn.setImageResource(R.drawable.tmp_ic_effect_play)
            }
        }))

        velreNixViewModel.musicLiveData.observe(this, Observer(fun(it: MusicBean?) {

            // Skipped while the fragment has no activity. setCompoundDrawables draws a drawable at
            // its own bounds, so each icon is first given bounds equal to its intrinsic size.
            activity?.let { activity ->
                if (it == null) {
                    val drawable =
                        ContextCompat.getDrawable(activity, R.drawable.tmp_ic_effect_add_music)
                    drawable?.apply {
                        setBounds(
                            0, 0, intrinsicWidth,
                            intrinsicHeight
                        )
                    }
                    bgMusicBtn.setCompoundDrawables(drawable, null, null, null)

                    // 设置文字颜色
                    bgMusicBtn.setTextColor(Color.parseColor("#1C1C1C"))
                } else {
                    val drawable =
                        ContextCompat.getDrawable(activity, R.drawable.tmp_ic_effect_had_music)
                    drawable?.apply {
                        setBounds(
                            0, 0, intrinsicWidth,
                            intrinsicHeight
                        )
                    }
                    bgMusicBtn.setCompoundDrawables(drawable, null, null, null)
                    bgMusicBtn.setTextColor(Color.parseColor("#FF6C1D"))
                }
            }
        }))

        // 设置自动剪辑开关状态
        velreNixViewModel.toggleLiveData.observe(this, Observer(fun(it: Boolean?) {
            if (it == null) {
                return
            }

            // Uses the lazily bounded drawables declared below, with the same two text colors as
            // the music button.
            if (it) {
                autoCutBtn.setCompoundDrawables(autoCutOnDrawable, null, null, null)
                autoCutBtn.setTextColor(Color.parseColor("#FF6C1D"))
            } else {
                autoCutBtn.setCompoundDrawables(autoCutOffDrawable, null, null, null)
                autoCutBtn.setTextColor(Color.parseColor("#1C1C1C"))
            }
        }))
    }

    override fun initView(savedInstanceState: Bundle?) {
        super.initView(savedInstanceState)

        statusViewStub = findViewById(R.id.contentStatusViewStub) as ViewStub?

        tmEffectMainPagerAdapter = EffectCatePagerAdapter(childFragmentManager)
        contentViewPager.adapter = tmEffectMainPagerAdapter
    }



    /**
     * The loading state does not change tabLayout, so tabs hidden by an earlier error or empty
     * state stay hidden until content arrives.
     */
    private fun loadEffectCategories() {
        showLoading()

        tmEffectMainViewModel.loadEffectCates()
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.effectPlayBtn -> {
                // Calls hideLoading when isFlagSet() is true and showLoading otherwise.
                if (velreNixViewModel.isFlagSet()) {
                    velreNixViewModel.hideLoading()
                } else {
                    velreNixViewModel.showLoading()
                }

                StatsReporter.getInstance().onEvent("TemplateEditVideoPlayClick")
            }
            R.id.bgMusicBtn -> {
                // With music already set, the change/delete dialog opens; with none, the music
                // picker opens directly.
                val music = velreNixViewModel.musicLiveData.value

                if (music != null) {
                    showMusicOptionsDialog()
                } else {
                    pickMusic()
                }

                StatsReporter.getInstance().onEvent("TemplateEditAddMusicClick")
            }
            R.id.autoCutBtn -> {
                // Only posts true to eventLiveData; the button's on/off look is driven separately
                // by toggleLiveData.
                velreNixViewModel.eventLiveData.value = true
            }
            R.id.addPhotoBtn -> {
                // Seconds taken from getVideoInfo()?.rotation, or 30 when getVideoInfo() is null.
                // For example, 15 gives a picker range of 1000 to 15000 ms. The result comes back
                // under request code 771.
                val duration = velreNixViewModel.getVideoInfo()?.rotation ?: 30

                startResourcePicker(
                    this,
                    771,
                    arrayOf("jpg", "jpeg", "png", "mp4"),
                    true,
                    1000,
                    duration * 1000,
                    getString(R.string.tmp_add_one_photo_tips)
                )

                StatsReporter.getInstance().onEvent("TemplateEditAddMediaClick")
            }
        }
    }


    /**
     * 显示音乐选择操作对话框
     */
    private fun showMusicOptionsDialog() {
        // Each item's code equals its index: 0 changes the music, 1 deletes it, and 2 (cancel)
        // only dismisses the dialog.
        val options: MutableList<ListItem> = mutableListOf<ListItem>()

        val values = arrayOf<String>(
            getString(R.string.tmp_change_music),
            getString(R.string.tmp_delete_music),
            getString(R.string.cancel)
        )
        for (i in values.indices) {
            options.add(
                ListItem(
                    i,
                    0,
                    values[i]
                )
            )
        }
        val dlg = ItemRadioDialog(activity)
        dlg.setOnItemSelectedListener(object : ItemRadioDialog.OnItemSelectedListener {

            override fun onItemSelected(dialog: ItemRadioDialog, item: ListItem, state: Any?) {
                when (item.code) {
                    0 -> {
                        StatsReporter.getInstance().onEvent("TemplateEditChangeMusicClick")

                        pickMusic()
                    }
                    1 -> {
                        StatsReporter.getInstance().onEvent("TemplateEditDeleteMusicClick")

                        // Setting null makes the music observer restore the add-music icon and its
                        // dark text color.
                        velreNixViewModel.musicLiveData.value = null
                    }
                }
                dialog.dismissDialog()
            }
        })

        // An exception while showing the dialog is only printed, so the click then has no visible
        // effect.
        try {
            dlg.setItems(options)
            dlg.setGravity(Gravity.CENTER_VERTICAL)
            dlg.show()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // 770 is the request code that pickMusic passes to the music picker.
        if (resultCode == Activity.RESULT_OK && requestCode == 770) {
            if (data == null) {
                return
            }

            var music = Axis.getService(IMediaPicker::class.java)?.parseMusicResult(
                requestCode, resultCode, data
            )

            val musicPath = music?.path

            // A missing result or an empty path returns silently, while a path that is not an
            // existing regular file shows a toast.
            if (music == null || musicPath.isNullOrEmpty()) {
                return
            }

            val file = File(musicPath)
            if (!file.exists() || !file.isFile) {
                ToastUtil.show(R.string.tmp_music_path_error)
                return
            }

            // A result is published only if it also has a non-empty clipPath; otherwise the same
            // error toast appears.
            if (!TextUtils.isEmpty(music.clipPath)) {
                velreNixViewModel.musicLiveData.value = music
            } else {
                ToastUtil.show(R.string.tmp_music_path_error)
            }
        }else if (resultCode == Activity.RESULT_OK && requestCode == 771) {
            var uriResource = Axis.getService(IMediaPicker::class.java)?.parseImageResult(
                660, resultCode, data
            )

            if (uriResource?.uri == null || uriResource.uri.path == null) return

            // A type of 2 is kept and any other value becomes 1; the file and this type are posted
            // together to fileLiveData.
            val type = if (uriResource.type == 2) {
                2
            } else {
                1
            }

            val keepFile = File(uriResource.uri.path.toString())
            velreNixViewModel.fileLiveData.value = Pair(keepFile, type)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        activity?.let {
            velreNixViewModel =
                ViewModelProviders.of(it).get(VelreNixViewModel::class.java)

            // Both view models now refer to the same LiveData instance for the selected effect
            // item.
            tmEffectMainViewModel.selectEffectResult = velreNixViewModel.effectItemLiveData
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }


    /**
     * Hides the status view and shows the tabs; this is the only path that makes tabLayout visible
     * again.
     */
    private fun showContent() {
        if (statusView == null) {
            statusView = statusViewStub?.inflate() as MultiStatusView?
        }

        statusView?.visibility = View.GONE
        tabLayout.visibility = View.VISIBLE
    }

    /**
     * The empty and error states differ only in the status code passed to setStatus. Both hide the
     * tabs and make the whole status view a tap target that reloads the categories.
     */
    private fun showEmpty() {
        if (statusView == null) {
            statusView = statusViewStub?.inflate() as MultiStatusView?
        }

        statusView?.apply {
            setStatus(0)
            visibility = View.VISIBLE
        }

        tabLayout.visibility = View.GONE
        statusView?.setOnClickListener {
            loadEffectCategories()
        }
    }

    private fun showError() {
        if (statusView == null) {
            statusView = statusViewStub?.inflate() as MultiStatusView?
        }

        statusView?.apply {
            setStatus(2)
            visibility = View.VISIBLE
        }

        tabLayout.visibility = View.GONE
        statusView?.setOnClickListener {
            loadEffectCategories()
        }
    }

    /**
     * Unlike the empty and error states, this sets no click listener and leaves the tab visibility
     * unchanged.
     */
    private fun showLoading() {
        if (statusView == null) {
            statusView = statusViewStub?.inflate() as MultiStatusView?
        }

        statusView?.apply {
            setStatus(1)
            visibility = View.VISIBLE
        }
    }

    /**
     * 选择音乐
     */
    private fun pickMusic() {
        // The maximum duration is getVideoInfo().rotation times 1000 ms and only mp3 and aac files
        // are offered. If no IMediaPicker service is registered, nothing opens.
        val mediaPicker = Axis.getService(IMediaPicker::class.java)
        mediaPicker?.startMusicPickerForResult(
            this,
            velreNixViewModel.getVideoInfo().rotation * 1000,
            arrayOf("mp3", "aac"),
            770
        )
    }

    companion object {
        @JvmStatic
        fun newInstance(): TmEffectMainFragment = TmEffectMainFragment()
    }

    /**
     * Built on the first toggleLiveData emission, with bounds set once. The lazy value is cached,
     * including null when no activity was attached at that moment.
     */
    private val autoCutOnDrawable by lazy {
        activity?.resources?.getDrawable(R.drawable.tm_ic_autocut_on)?.apply {
            setBounds(
                0, 0, intrinsicWidth,
                intrinsicHeight
            )
        }
    }

    private val autoCutOffDrawable by lazy {
        activity?.resources?.getDrawable(R.drawable.tm_ic_autocut_off)?.apply {
            setBounds(
                0, 0, intrinsicWidth,
                intrinsicHeight
            )
        }
    }

    /**
     * minDuration and maxDuration are in milliseconds. The extensions in mediaFormat are spread
     * into the file-type filter, and the result returns to fragment under requestCode.
     */
    private fun startResourcePicker(
        fragment: Fragment?,
        requestCode: Int,
        mediaFormat: Array<String>,
        showSelectedTimeCount: Boolean,
        minDuration: Int,
        maxDuration: Int,
        tips: String?
    ) {
        val builder = ResourcePickerFactory.builderForFragment(fragment)


        builder.setMediaType(3)
        builder.setRequestCode(requestCode)
        builder.setTips(tips)

        // 视频时长范围, 单位 ms 毫秒
        builder.setDurationRange(minDuration, maxDuration)
        builder.setSelectableFilter(FileTypeSelectableFilter(1, *mediaFormat))
        builder.start()
    }

    /**
     * 重置、更新Tab状态
     */
    private fun updateTabTypeface(it: TabLayoutEx.Tab, isSelected: Boolean) {
        // If the tab's view is not a TabLayoutEx.TabView, the cast yields null and the typeface
        // stays as it is.
        val tabView = it.view as? TabLayoutEx.TabView

        tabView?.textView?.typeface = Typeface.defaultFromStyle(
            if (isSelected)
                Typeface.BOLD
            else
                Typeface.NORMAL
        )
    }
}
