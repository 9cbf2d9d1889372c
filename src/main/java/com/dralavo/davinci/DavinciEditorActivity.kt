/*
 * Hosts an image editor fragment and a segment (cut-out) fragment in one container and switches
 * between them with a four-entry tab strip. Tab 0 shows the segment page, and tabs 1–3 show the
 * editor with its background, sticker or text panel open. Setup runs in a main-thread coroutine:
 * on a fresh launch it first deletes the segment cache on the IO dispatcher, then it builds the
 * layout, fragments and listener and shows the first-run guide. currentTab follows the visible
 * tab, and lastTabIndex remembers the last editor tab so that leaving the segment page returns to
 * it. Fragment callbacks for layer selection, adding a segment, text editing and export drive the
 * same navigation.
 */
package com.dralavo.davinci

import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.os.Build
import android.os.Bundle
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.lifecycleScope
import com.flyco.tablayout.CommonTabLayout
import com.flyco.tablayout.listener.CustomTabEntity
import com.flyco.tablayout.listener.OnTabSelectListener
import com.dralavo.davinci.editor.DavinciEditorFragment
import com.dralavo.davinci.editor.segment.SegmentFragment
import com.dralavo.davinci.util.DeBitmapLoader
import app.editor.util.AnalyticsForwarder
import app.editor.util.CachePaths
import davinci.ui.DavinciProvider
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import java.io.File

class DavinciEditorActivity : AppCompatActivity(), DavinciEditorFragment.EditorCallback {

    companion object {
        @JvmStatic
        fun start(context: Context) {
            context.startActivity(
                Intent(context, DavinciEditorActivity::class.java).apply {
                    // The new-task flag lets start be called with a non-activity context such as
                    // the application context.
                    flags = Intent.FLAG_ACTIVITY_NEW_TASK
                }
            )
        }
    }

    /**
     * A title-only tab entry; both icon getters return 0, so the tab layout gets no icon resource.
     */
    class TabEntity(var title: String) : CustomTabEntity {
        override fun getTabTitle(): String {
            return title
        }

        override fun getTabSelectedIcon(): Int {
            return 0
        }

        override fun getTabUnselectedIcon(): Int {
            return 0
        }
    }

    private lateinit var editFragment: DavinciEditorFragment
    private lateinit var segmentFragment: SegmentFragment
    /**
     * Index of the visible tab: 0 is the segment page and 1–3 are editor panels. It starts at 1 to
     * match the tab layout's initial selection in initView.
     */
    private var currentTab = 1
    /**
     * The last editor tab (1–3). Only switchToTab writes it, and onSegmentClose and
     * showEditorWithResult read it to return from the segment page.
     */
    private var lastTabIndex = 1
    private lateinit var tabStrArray: Array<String>
    /**
     * Tag of the layer the editor reports as selected, handed to the segment fragment whenever it
     * is shown; it stays null until the editor reports one.
     */
    private var segmentTag: String? = null

    // Cached value of isFirstUseSegment, read from preferences on first access
    private var firstUseSegmentCache: Boolean? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Use Theme 
        val davinciOption = DavinciProvider.option
        // When there is no option or it has no theme style, the full-screen app theme is used.
        setTheme(davinciOption?.activityThemeStyle ?: R.style.DeAppTheme_FullScreen)

        //make initEditor  use coroutines
        lifecycleScope.launch(Dispatchers.Main.immediate) {
            //If recreated, don't clear cache
            if (savedInstanceState == null) {
                // clearCache suspends until the IO deletion has finished, so initEditor never runs
                // while the directory is still being removed.
                clearCache()
            }
            initEditor(savedInstanceState)
        }
    }

    /**
     * Runs the recursive delete on the IO dispatcher. The result is false if some entry could not
     * be removed, but onCreate ignores it.
     */
    suspend fun clearCache(): Boolean {
        return withContext(Dispatchers.IO) {
            val segmentCachePath = CachePaths.createSegmentCachePath(this@DavinciEditorActivity)
            File(segmentCachePath).deleteRecursively()
        }
    }

    /**
     * The order matters. setContentView must come before any findViewById, and initView assigns
     * the lateinit fragments that initFragments then commits. Because this runs inside a
     * coroutine, it can happen after onCreate has returned.
     */
    private fun initEditor(savedInstanceState: Bundle?) {
        //Initialize Bitmap Loader
        DeBitmapLoader.init(application, File(CachePaths.resolveCacheDir(this)))
        setContentView(R.layout.de_activity_davinci_editor)
        initWindowFeature()
        initView(savedInstanceState)
        initFragments(savedInstanceState)
        initListener()
        showGuideIfFirstRun()
    }

    /**
     * Mode 0 is private mode. The guide starts at most once, because the flag is written as false
     * right after launch; apply saves it asynchronously.
     */
    private fun showGuideIfFirstRun() {
        val prefs = getSharedPreferences("davinci", 0)
        val isFirstRun = prefs.getBoolean("is_davinci_first_run", true)
        if (isFirstRun) {
            DavinciGuideActivity.start(this)
            prefs.edit()
                .putBoolean("is_davinci_first_run", false)
                .apply()
        }
    }

    override fun onLayerSelectionChanged(tag: String?) {
        segmentTag = tag
    }

    /**
     * Shows the segment page and opens the picker directly. This skips onTabChanged's checks for
     * existing items and the first-use guide; showSegmentFragment also sets currentTab to 0.
     */
    override fun onAddSegmentClicked() {
        findViewById<CommonTabLayout>(R.id.segmentTabLayout).setCurrentTab(0)
        showSegmentFragment()
        segmentFragment.startPickFromSource("1")
    }

    /**
     * Goes straight to the text panel through switchToTab. Unlike a tab tap, this does not consult
     * canLeaveThisPage and sends no analytics event.
     */
    override fun onTextEditRequested() {
        findViewById<CommonTabLayout>(R.id.segmentTabLayout).setCurrentTab(3)
        switchToTab(3)
    }

    private fun initWindowFeature() {
        supportActionBar?.hide()

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            window.statusBarColor = Color.WHITE
        }
        // On M and later, the light-status-bar flag gives dark icons on the white bar; OR-ing
        // keeps any flags already set.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            window.decorView.systemUiVisibility =
                window.decorView.systemUiVisibility or View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
        }
    }

    private fun initView(savedInstanceState: Bundle?) {
        val fm = supportFragmentManager
        if (null == savedInstanceState) {
            segmentFragment = SegmentFragment.newInstance()
            editFragment = DavinciEditorFragment.newInstance()
        } else {
            // After recreation the fragment manager restores fragments under their tags. A new
            // instance is created only when a tag lookup finds nothing of the expected type.
            editFragment = fm.findFragmentByTag("editor_fragment_tag") as? DavinciEditorFragment
                ?: DavinciEditorFragment.newInstance()
            segmentFragment = fm.findFragmentByTag("segment_fragment_tag") as? SegmentFragment
                ?: SegmentFragment.newInstance()
        }

        // init tab layout
        tabStrArray = arrayOf(
            getString(R.string.de_manual_segment),
            getString(R.string.de_change_bg),
            getString(R.string.de_sticker),
            getString(R.string.de_text)
        )

        findViewById<CommonTabLayout>(R.id.segmentTabLayout).apply tabLayout@{
            val arraylist: ArrayList<CustomTabEntity> = ArrayList()
            for (item in tabStrArray) {
                arraylist.add(TabEntity(item))
            }
            this@tabLayout.setTabData(arraylist)

            // The strip starts on the background tab and stays hidden until showEditorWithResult
            // makes it visible.
            this@tabLayout.currentTab = 1
            this@tabLayout.visibility = View.INVISIBLE
        }
    }

    private fun initListener() {
        val tabLayout = findViewById<CommonTabLayout>(R.id.segmentTabLayout)
        tabLayout.setOnTabSelectListener(object : OnTabSelectListener {
            override fun onTabSelect(position: Int) {
                onTabChanged(position)
            }

            override fun onTabReselect(position: Int) {
                // do nothing
            }
        })
    }

    private fun initFragments(savedInstanceState: Bundle?) {
        val fm = supportFragmentManager

        // On a fresh start both fragments are added to the same container in one transaction, with
        // only the editor visible. On recreation they already exist, so only their visibility is
        // reset.
        if (null == savedInstanceState) {
            val ft = fm.beginTransaction()
            ft.add(R.id.content_layout, editFragment, "editor_fragment_tag")
            ft.add(R.id.content_layout, segmentFragment, "segment_fragment_tag")
            ft.show(editFragment)
            ft.hide(segmentFragment)
            ft.commit()
        } else {
            val ft = fm.beginTransaction()
            ft.hide(segmentFragment)
            ft.show(editFragment)
            ft.commit()
        }
    }

    /**
     * On the segment page, back returns to the last editor tab; on an editor tab it asks before
     * leaving.
     */
    override fun onBackPressed() {
        if (currentTab == 0) {
            onSegmentClose()
        } else {
            showExitDialog()
        }
    }

    /** Leaves the segment page for the editor tab it came from. */
    fun showEditFragment() = onSegmentClose()

    private fun onSegmentClose() {
        // Back can be pressed before the coroutine in onCreate has run initView, so this returns
        // while the fragment is still unassigned.
        if (!::editFragment.isInitialized) return

        val fm = supportFragmentManager
        val fragments = fm.fragments

        if (!fragments.contains(editFragment)) {
            // Editor fragment not added yet, add it
            fm.beginTransaction().apply {
                add(R.id.content_layout, editFragment, "editor_fragment_tag")
                commit()
            }
        }

        // Always go back to last edit tab when showing editor
        runOnUiThread {
            // Both the tab indicator and the fragments are moved to lastTabIndex, so the strip and
            // the visible page stay in step.
            findViewById<CommonTabLayout>(R.id.segmentTabLayout).setCurrentTab(lastTabIndex)
            switchToTab(lastTabIndex)
        }
    }

    /**
     * 显示编辑器并添加/替换图层
     * @param resultPath 图片路径
     * @param tag 图层标识
     */
    fun showEditorWithResult(resultPath: String, tag: String) {
        // Unlike onSegmentClose, this does not check that editFragment is initialized. It returns
        // to the last editor tab, adds or replaces the layer with the given tag, and makes the tab
        // strip visible.
        val fm = supportFragmentManager
        val fragments = fm.fragments

        if (!fragments.contains(editFragment)) {
            // Editor fragment not added yet, add it
            fm.beginTransaction().apply {
                add(R.id.content_layout, editFragment, "editor_fragment_tag")
                commit()
            }
        }

        // Switch to edit tab and show result
        runOnUiThread {
            findViewById<CommonTabLayout>(R.id.segmentTabLayout).setCurrentTab(lastTabIndex)
            switchToTab(lastTabIndex)
            editFragment.addOrReplaceSegment(resultPath, tag)
            findViewById<CommonTabLayout>(R.id.segmentTabLayout).visibility = View.VISIBLE
        }
    }

    private fun showExitDialog() {
        // When no dialog factory is set, nothing is shown and back on an editor tab has no effect.
        // The positive button runs the default back handling.
        DavinciProvider.dialogFactory?.showDialog(
            this,
            msg = getString(R.string.de_are_you_sure_to_exit),
            positiveText = getString(R.string.de_yes),
            positiveListener = { _, _ -> super.onBackPressed() },
            negativeText = getString(R.string.de_no)
        )
    }

    /**
     * Analytics uses the tab's title when the position is within tabStrArray. Example: on the
     * segment page, tapping tab 2 while canLeaveThisPage is false moves the indicator back to 0
     * and returns, so currentTab stays 0 and no switch happens.
     */
    private fun onTabChanged(position: Int) {
        if (tabStrArray.size > position) {
            val tabName = tabStrArray[position]
            AnalyticsForwarder.trackEvent("DavinciMainTabClick", tabName)
        }

        when (position) {
            0 -> {
                showSegmentFragment()
                // With no segment items yet, the picker opens at once. Otherwise the guide is
                // shown once, on the first visit with items.
                if (!segmentFragment.getHasSegmentItems()) {
                    segmentFragment.startPickFromSource("1")
                } else if (isFirstUseSegment) {
                    markFirstUseDone()
                    segmentFragment.showGuideView()
                }
            }

            1, 2, 3 -> {
                if (currentTab == 0) {
                    if (segmentFragment.canLeaveThisPage()) {
                        switchToTab(position)
                    } else {
                        findViewById<CommonTabLayout>(R.id.segmentTabLayout).setCurrentTab(0)
                        return
                    }
                } else {
                    switchToTab(position)
                }
            }
        }
        // Set after the branches; a switch refused by canLeaveThisPage returns early and keeps
        // the segment tab.
        currentTab = position
    }

    /**
     * Hides the segment fragment and shows the editor in a single transaction, adding the editor
     * if it is not attached. For positions 1–3 it then opens the panel and records the tab. Any
     * other position only swaps the fragments.
     */
    private fun switchToTab(position: Int) {
        val fm = supportFragmentManager
        val ft = fm.beginTransaction()

        // Hide segment fragment
        if (segmentFragment.isAdded) {
            ft.hide(segmentFragment)
        }

        // Show edit fragment if added or add it
        if (editFragment.isAdded) {
            ft.show(editFragment)
        } else {
            ft.add(R.id.content_layout, editFragment, "editor_fragment_tag")
            ft.show(editFragment)
        }
        ft.commit()

        // Trigger appropriate panel in the editor fragment
        when (position) {
            1 -> {
                editFragment.showBgPanel()
                lastTabIndex = 1
                currentTab = 1
            }

            2 -> {
                editFragment.showStickerPanel()
                lastTabIndex = 2
                currentTab = 2
            }

            3 -> {
                editFragment.showTextPanel()
                lastTabIndex = 3
                currentTab = 3
            }
        }
    }

    /**
     * This sets currentTab but leaves lastTabIndex alone, so closing the segment page returns to
     * the editor tab that was last used. The segmentTag passed on may be null.
     */
    private fun showSegmentFragment() {
        val fm = supportFragmentManager
        val ft = fm.beginTransaction()

        // Hide editor fragment
        if (editFragment.isAdded) {
            ft.hide(editFragment)
        }

        // Show segment fragment if added or add it
        if (segmentFragment.isAdded) {
            ft.show(segmentFragment)
        } else {
            ft.add(R.id.content_layout, segmentFragment, "segment_fragment_tag")
            ft.show(segmentFragment)
        }
        ft.commit()

        segmentFragment.selectItemByTag(segmentTag)
        currentTab = 0
    }

    private fun markFirstUseDone() {
        // The cache is updated first so that isFirstUseSegment returns false without reading
        // preferences again.
        firstUseSegmentCache = false
        val prefs = getSharedPreferences("davinci", Context.MODE_PRIVATE)
        prefs.edit().putBoolean("is_first_use_segment_fragment", false).apply()
    }

    override fun onSegmentLayerRemoved(tag: String) {
        segmentFragment.selectTag(tag)
    }

    /**
     * When the option supplies an intent, a DavinciResult holding the export path and the segment
     * fragment's currentPath is put on it under "extra_output_result". The activity finishes only
     * when finishActivityWhenCompleted is true. Without an intent, a dialog shows the path, and
     * confirming it runs the default back handling.
     */
    override fun onExportSuccess(resultPath: String) {
        val davinciOption = DavinciProvider.option
        val intentAfterExport = davinciOption?.intent

        if (intentAfterExport != null) {
            // The same intent object from the option gets this extra on every export, so a later
            // export overwrites the earlier value.
            intentAfterExport.putExtra(
                "extra_output_result",
                DavinciResult(resultPath, segmentFragment.currentPath)
            )
            startActivity(intentAfterExport)
            if (DavinciProvider.option?.finishActivityWhenCompleted == true) {
                finish()
            }
        } else {
            DavinciProvider.dialogFactory?.showDialog(
                this,
                msg = getString(R.string.de_image_has_been_exported_please_check, resultPath),
                positiveText = getString(R.string.de_confirm),
                positiveListener = { _, _ -> super.onBackPressed() }
            )
        }
    }


    /**
     * 是否初次使用切图界面
     */
    private val isFirstUseSegment: Boolean
        get() {
            // Preferences are read at most once per activity instance; after that the cached
            // value, or false once marked done, is returned.
            firstUseSegmentCache?.let { return it }
            val prefs = getSharedPreferences("davinci", Context.MODE_PRIVATE)
            val isFirstUse = prefs.getBoolean("is_first_use_segment_fragment", true)
            firstUseSegmentCache = isFirstUse
            return isFirstUse
        }
}
