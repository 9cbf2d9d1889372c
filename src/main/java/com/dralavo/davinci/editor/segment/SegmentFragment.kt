/*
 * Lets the user cut pictures out: they pick up to ten images into a horizontal strip, select one,
 * get a mask loaded or generated for it, refine the mask with the tool panel, and export a cropped
 * PNG that is handed to the editor activity. The activity-scoped view model holds the shared
 * state: the item list, the selected segment, and the item waiting to be replaced while the picker
 * is open. Picker results return through onActivityResult. Mask generation and export report back
 * through LiveData observers or a coroutine that returns to the main thread. appContext is set in
 * onAttach, and the lazy adapter reads it, so the adapter must not be touched before attach.
 */
package com.dralavo.davinci.editor.segment

import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.os.Bundle
import android.os.SystemClock
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewStub
import android.widget.Toast

import androidx.fragment.app.activityViewModels
import androidx.lifecycle.Observer
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.dralavo.davinci.DavinciEditorActivity
import com.dralavo.davinci.R
import davinci.ui.BaseDavinciFragment
import davinci.ui.DavinciProvider
import com.dralavo.davinci.model.SegmentItem
import segment.ui.SegmentAdapter
import segment.ui.SegmentToolFragment
import app.editor.util.AnalyticsForwarder
import app.editor.util.BitmapUtils
import app.editor.util.CachePaths
import app.editor.util.DavinciLog

import androidx.core.view.isVisible

import kotlinx.android.synthetic.main.de_fragment_segment.*

import java.io.File

import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

import kotlinx.coroutines.Dispatchers

class SegmentFragment : BaseDavinciFragment(), SegmentToolFragment.SegmentOperateListener {

    /**
     * Scoped to the activity, so the activity and this fragment see the same item list and
     * selection.
     */
    private val viewModel by activityViewModels<SegmentViewModel>()

    private val adapter by lazy { SegmentAdapter(appContext) }

    /**
     * One instance for the fragment's life. It is both the listener for paint and undo actions and
     * the callback target of gestureImageView.
     */
    private val segmentToolFragment by lazy { SegmentToolFragment() }

    /**
     * Set only once showGuideView has inflated the stub. Hidden when the confirm button is
     * pressed.
     */
    private var guideView: View? = null

    private lateinit var appContext: Context

    override fun onAttach(context: Context) {
        super.onAttach(context)
        appContext = context.applicationContext
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View? {
        return inflater.inflate(R.layout.de_fragment_segment, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initView()
        initListener()
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    /**
     * commitAllowingStateLoss keeps the tool panel transaction from throwing if the state has
     * already been saved.
     */
    fun initView() {
        val transaction = childFragmentManager.beginTransaction()
        transaction.replace(R.id.editToolLayout, segmentToolFragment, "segment_tool_frag_tag")
        transaction.commitAllowingStateLoss()
        gestureImageView.setZoomViewShape(0)
        recyclerView.layoutManager = LinearLayoutManager(appContext, RecyclerView.HORIZONTAL, false)
        recyclerView.adapter = adapter
    }

    fun initListener() {
        closeSegmentIv.setOnClickListener {
            closePage()
        }
        confirmSegmentIv.setOnClickListener {
            guideView?.let { it.isVisible = false }
            viewModel.selectedSegment?.let {
                exportResult(it, 1)
                AnalyticsForwarder.onEvent("DavinciSegmentExportClick")
            }
        }
        replaceSegmentBtn.setOnClickListener {
            viewModel.selectedItem = viewModel.selectedSegment
            pickSegmentImage(1003)
            AnalyticsForwarder.onEvent("DavinciSegmentReplaceBtnClick")
        }
        // The EMPTY placeholder tile opens the picker with request 1001, and tapping the tile that
        // is already selected opens it with 1002. Any other tile only changes the selection.
        adapter.listener = object : SegmentAdapter.OnItemClickListener {
            override fun onItemClick(item: SegmentItem, position: Int) {
                if (item === SegmentItem.EMPTY) {
                    startPickFromSource("1")
                } else if (item === viewModel.selectedSegment) {
                    startPickFromSource("2")
                } else {
                    viewModel.setSelectedSegment(item)
                }
            }
        }
        // A placeholder tile is appended while there are fewer than ten items, so three items show
        // four tiles and ten items show none. The placeholder lives only in the adapter's list,
        // never in the LiveData value.
        viewModel.segmentItemsLiveData.observe(viewLifecycleOwner, Observer { itemList ->
            val segmentList = mutableListOf<SegmentItem>()
            itemList?.let { segmentList.addAll(it) }
            if (segmentList.size < 10) {
                segmentList.add(SegmentItem.EMPTY)
            }
            adapter.submitList(segmentList)
            if (segmentList.isEmpty()) {
                closePage()
            }
        })
        // For a selected item whose image file exists, this loads the picture. It then uses the
        // saved mask file, or starts mask generation when there is none. Next it restores the view
        // state that saveMask stored in the item, and it applies eraser mode when the tool state
        // is 1. In every other case the view is cleared.
        viewModel.selectedSegmentLiveData.observe(viewLifecycleOwner, Observer { item ->
            adapter.selectedItem = item
            item?.let { segmentItem ->
                val path = segmentItem.path
                if (path != null && File(path).exists()) {
                    gestureImageView.clearMaskBitmap()
                    gestureImageView.setImageURI(Uri.fromFile(File(path)))
                    gestureImageView.reset()

                    val maskPath = segmentItem.maskPath
                    if (maskPath != null && File(maskPath).exists()) {
                        val bitmap: Bitmap? =
                            BitmapUtils.decodeFile(appContext, maskPath)
                        gestureImageView.initMask(bitmap)
                    } else {
                        identifySegmentItem(segmentItem)
                    }
                    restoreMask(segmentItem)
                    gestureImageView.setMaskMode(segmentToolFragment.getEraserState() == 1)
                    return@Observer
                }
            }
            gestureImageView.clearMaskBitmap()
            gestureImageView.setImageBitmap(null)
        })
        segmentToolFragment.setListener(this)
        gestureImageView.setICallback(segmentToolFragment)
    }

    /**
     * Generation reports 0 on success. The mask is applied only if the item is still selected,
     * since the user may have switched tiles while it ran. On success it exports at once as type
     * 1.
     */
    private fun identifySegmentItem(item: SegmentItem) {
        val progress: String = getString(R.string.de_pic_identifying)
        showProgressWithIcon(progress, R.drawable.davinci_make_segment_progress)
        viewModel.generateMask(item).observe(viewLifecycleOwner, Observer { result ->
            hideProgressDialog()
            if (result == null || result != 0) {
                showToast(R.string.de_failed_to_generate_mask)
            } else if (viewModel.selectedSegment == item) {
                gestureImageView.clearMaskBitmap()
                loadMaskAndExport(item, 1)
            }
        })
    }

    /**
     * Returns false and asks first when the mask view has unsaved changes. "Yes" exports the
     * selection, while "No" closes without exporting.
     */
    fun canLeaveThisPage(): Boolean {
        return if (gestureImageView.hasChanged()) {
            showApplyDialog { _: DialogInterface, _: Int -> closePage() }
            false
        } else {
            true
        }
    }

    /**
     * Clears the change flag and stores the mask view state into the selected item, so returning
     * to it later can restore the strokes.
     */
    fun closePage() {
        if (activity is DavinciEditorActivity) {
            (activity as DavinciEditorActivity).showEditFragment()
        }
        gestureImageView.setHasChanged(false)
        saveMask()
    }

    /**
     * The chosen image comes back through onActivityResult under the given request code. Nothing
     * happens when no picker is registered.
     */
    private fun pickSegmentImage(requestCode: Int) {
        DavinciProvider.imagePicker?.let{
            it.onEditorAction(this,  3, false, 0, true, 0.0f, getString(
                R.string.de_pick_segment_image_tip
            ),requestCode);

        }
    }

    /**
     * @param debug 1 普通抠图 2 抠人头
     */
    fun loadMaskAndExport(item: SegmentItem, debug: Int) {
        // Generation may finish after the fragment has been detached, so the result is dropped in
        // that case.
        if (isDetached) {
            return
        }
        val path = item.maskPath
        if (path == null || !File(path).exists()) {
            showToast(R.string.de_choose_portrait_pic)
            return
        }
        val maskBitmap: Bitmap?
        try {
            maskBitmap = BitmapUtils.decodeFile(appContext, path)
        } catch (e: Exception) {
            e.printStackTrace()
            showToast(R.string.de_choose_portrait_pic)
            return
        }
        gestureImageView?.run {
            initMask(maskBitmap)
            exportResult(item, debug)
        }
    }

    /**
     * An item without an image path or a mask path just closes the page. Otherwise the export runs
     * on the IO dispatcher inside lifecycleScope, so it stops with the fragment's lifecycle.
     */
    fun exportResult(item: SegmentItem?, typeSeg: Int) {
        // save
        DavinciLog.logDebug("SegmentFragment", "exportResult() called with: item = $item, typeSeg = $typeSeg")
        if (item == null || item.path == null || item.maskPath == null) {
            closePage()
            return
        }
        val segmentImage = File(item.path)
        if (!segmentImage.exists()) {
            showToast(R.string.de_image_is_not_exist, segmentImage.name)
            DavinciLog.logError("SegmentFragment", segmentImage.absolutePath + " is not exist")
            return
        }
        val progress: String = getString(R.string.de_pic_editing)
        showProgressWithIcon(progress, R.drawable.davinci_make_segment_progress)
        lifecycleScope.launch(Dispatchers.IO) {
            exportSegmentFile(item, segmentImage, typeSeg)
        }
    }

    /**
     * A result of 0 hands segmentPath and tag to the activity. If either one is null, the `?:
     * return` leaves the method before the change flag is reset and the mask is saved. Codes 1 to
     * 3 only show a toast.
     */
    fun onExportResult(item: SegmentItem, resultCode: Int, typeSeg: Int) {
        if (isDetached) {
            return
        }
        when (resultCode) {
            0 -> {
                getActivity()?.let {
                    if (it is DavinciEditorActivity) {
                        if (typeSeg == 2) {
                            AnalyticsForwarder.onEvent("DavinciHeadSegmentSuccess")
                        }
                        AnalyticsForwarder.onEvent("DavinciSegmentAddedEvent")
                        it.showEditorWithResult(item.segmentPath ?: return, item.tag ?: return)
                    }
                }
            }
            1 -> showToast(R.string.de_failed_to_cache_segment_image)
            2 -> showToast(R.string.de_no_free_space)
            3 -> showToast(R.string.de_failed_to_cache_image)
            else -> {}
        }
        gestureImageView?.setHasChanged(false)
        saveMask()
    }

    /**
     * Counts only real items. The placeholder tile is never part of the LiveData value.
     */
    fun getHasSegmentItems(): Boolean {
        val segmentList = viewModel.segmentItemsLiveData.value
        return if (segmentList != null && segmentList.size > 0) {
            true
        } else false
    }

    /**
     * The pick is copied into the segment cache under a name prefixed with elapsedRealtime, so
     * picking the same file twice gives two files. If the copy fails, the original path is used.
     * Mask and segment paths are cleared so that a fresh mask is produced. A new item is added to
     * the list, while a replaced item keeps its place.
     */
    fun onAddOrReplaceSegmentItem(imagePath: String, segmentItem: SegmentItem?) = lifecycleScope.launch {
        val imageFile = File(imagePath)
        val segmentDir = CachePaths.createSegmentCachePath(appContext)
        val cacheFile = File(segmentDir, "${SystemClock.elapsedRealtime()}-${imageFile.name}")
        withContext(Dispatchers.IO) {
            copyImageFile(imageFile, cacheFile)
        }
        val item = segmentItem ?: SegmentItem()
        // Selecting the item already selected does not reach the selection observer.
        val reselected = item == viewModel.selectedSegment
        item.path = if (cacheFile.exists()) cacheFile.absolutePath else imagePath
        item.segmentPath = null
        item.maskPath = null
        viewModel.setSelectedSegment(item)
        if (segmentItem == null) {
            viewModel.addSegment(item)
        }
        // The picture is loaded here directly. For an item that was already selected, mask
        // generation is also started here. For a newly selected item, the selection observer sees
        // the null maskPath and generates the mask.
        gestureImageView.clearMaskBitmap()
        gestureImageView.setImageURI(Uri.fromFile(File(item.path)))
        gestureImageView.reset()
        if (reselected) {
            identifySegmentItem(item)
        }
    }

    override fun onSizeChanged(size: Int) {
        gestureImageView.setMaskPaintWidth(size)
    }

    /**
     * Paint turns mask mode off and eraser turns it on, which matches the check against eraser
     * state 1 in the selection observer.
     */
    override fun onPaintSelected() {
        gestureImageView.setMaskMode(false)
    }

    override fun onEraserSelected() {
        gestureImageView.setMaskMode(true)
    }

    override fun onUndo() {
        gestureImageView.undo()
    }

    override fun onRedo() {
        gestureImageView.redo()
    }

    /**
     * Same flow as identifySegmentItem, but it uses the head mask and exports as type 2, which
     * adds the head success event.
     */
    override fun onHeaderClick() {
        val segmentItem = viewModel.selectedSegment
        if (segmentItem != null) {
            val progress: String = getString(R.string.de_pic_identifying)
            showProgressWithIcon(progress, R.drawable.davinci_make_segment_progress)
            AnalyticsForwarder.onEvent("DavinciHeadSegmentClick")
            viewModel.generateHeadMask(segmentItem).observe(viewLifecycleOwner, Observer { result ->
                hideProgressDialog()
                if (result == null || result != 0) {
                    showToast(R.string.de_failed_to_generate_mask)
                } else {
                    if (viewModel.selectedSegment == segmentItem) {
                        gestureImageView.clearMaskBitmap()
                        loadMaskAndExport(segmentItem, 2)
                    }
                }
            })
        }
    }

    /**
     * Removes the item with this tag from the view model's list.
     */
    fun selectTag(tag: String) {
        viewModel.removeSegment(tag)
    }

    val currentPath: String?
        get() = viewModel.selectedSegment?.path

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Request 1001 comes from the placeholder tile and 1002 from the already-selected tile.
        // The event records the source in key1, and in key2 whether a path came back ("1" or "0").
        // An empty result closes the page.
        when (requestCode) {
            1001, 1002 -> {
                DavinciProvider.imagePicker?.let {
                    val imagePath = it.resolveResultPath(requestCode, resultCode, data)
                    //匹配类型
                    val from = if (requestCode == 1001) "1" else "2"
                    val success: String
                    if (imagePath != null) {
                        onAddOrReplaceSegmentItem(imagePath, null)
                        success = "1"
                    } else {
                        closePage()
                        success = "0"
                    }
                    val map = HashMap<String, String>()
                    map["key1"] = from
                    map["key2"] = success
                    AnalyticsForwarder.onEvent("DavinciLocalCutClick",
                        map
                    )
                }
            }
            // The item to replace was stored in selectedItem before the picker opened. It is
            // cleared only when an image actually came back.
            1003 -> {
                DavinciProvider.imagePicker?.let {
                    val imagePath = it.resolveResultPath(requestCode, resultCode, data)
                    if (imagePath != null) {
                        onAddOrReplaceSegmentItem(imagePath, viewModel.selectedItem)
                        viewModel.selectedItem = null
                    }
                }
            }
            else -> {}
        }
    }

    /**
     * Applies the same ten-item limit as the placeholder rule in the list observer.
     */
    fun startPickFromSource(from: String) {
        val segmentList = viewModel.segmentItemsLiveData.value
        if (segmentList != null && segmentList.size >= 10) {
            Toast.makeText(appContext, "Support up to 10 pictures", Toast.LENGTH_LONG).show()
        } else {
            if ("1" == from) {
                pickSegmentImage(1001)
            } else {
                pickSegmentImage(1002);
            }
        }
    }

    /**
     * Cuts the picture out with the edited mask (mask alpha above 0 keeps a pixel; the tint alpha is
     * 30% of the kept strength), crops to what is kept and writes a PNG into the segment cache.
     * Result codes as onExportResult reads them: 0 done, 1 the cut-out could not be written (or
     * nothing is kept), 2 no free space, 3 the picture could not be read.
     */
    private suspend fun exportSegmentFile(item: SegmentItem, segmentImage: File, typeSeg: Int) {
        // The mask is read on the main thread, where the view lives. It is copied into an
        // immutable ARGB_8888 bitmap so the background loop works on a snapshot. When the view has
        // no mask, the saved mask file is used instead.
        val viewMask = withContext(Dispatchers.Main) {
            gestureImageView?.getMaskBitmap()?.let { it.copy(Bitmap.Config.ARGB_8888, false) }
        }
        val code = try {
            val source = BitmapUtils.decodeToScreen(appContext, Uri.fromFile(segmentImage))
            val mask = viewMask ?: item.maskPath?.let { BitmapUtils.decodeFile(appContext, it) }
            if (source == null || mask == null) 3 else cutOut(item, source, mask)
        } catch (e: OutOfMemoryError) {
            3
        }
        // The progress dialog and the result handling touch views, so they switch back to the main
        // thread.
        withContext(Dispatchers.Main) {
            hideProgressDialog()
            onExportResult(item, code, typeSeg)
        }
    }

    private fun cutOut(item: SegmentItem, source: Bitmap, mask: Bitmap): Int {
        val w = source.width
        val h = source.height
        // The mask is stretched to the picture's size, so every pixel index refers to the same
        // point in both arrays.
        val scaled = if (mask.width != w || mask.height != h) Bitmap.createScaledBitmap(mask, w, h, true) else mask
        val src = IntArray(w * h)
        val m = IntArray(w * h)
        source.getPixels(src, 0, w, 0, 0, w, h)
        scaled.getPixels(m, 0, w, 0, 0, w, h)
        var left = w; var top = h; var right = -1; var bottom = -1
        for (y in 0 until h) for (x in 0 until w) {
            val i = y * w + x
            // The mask alpha is scaled by 100/30 and capped at 255. Mask alpha 30 gives keep 100,
            // and alpha 77 or more gives 255. A source pixel with alpha 200 and keep 100 ends up
            // with alpha 200*100/255 = 78. The colour channels are left as they were.
            val keep = minOf(255, android.graphics.Color.alpha(m[i]) * 100 / 30)
            val a = android.graphics.Color.alpha(src[i]) * keep / 255
            src[i] = (src[i] and 0x00FFFFFF) or (a shl 24)
            // The bounds grow to cover every pixel with nonzero alpha. They start inverted, so
            // right stays -1 when nothing is kept.
            if (a > 0) {
                if (x < left) left = x
                if (x > right) right = x
                if (y < top) top = y
                if (y > bottom) bottom = y
            }
        }
        if (right < 0) return 1
        val cw = right - left + 1
        val ch = bottom - top + 1
        val out = Bitmap.createBitmap(cw, ch, Bitmap.Config.ARGB_8888)
        // The offset top*w+left with stride w copies just the bounding box out of the full-width
        // array. For w=400, left=10 and top=5, copying starts at index 2010.
        out.setPixels(src, top * w + left, w, 0, 0, cw, ch)
        val dir = File(CachePaths.createSegmentCachePath(appContext))
        // Checks for room for the raw ARGB size of four bytes per pixel, for example 100x50 needs
        // 20000 bytes. The PNG is usually smaller.
        if (dir.usableSpace < cw.toLong() * ch * 4) return 2
        val file = File(dir, "${item.id}_segment_${SystemClock.elapsedRealtime()}.png")
        return try {
            file.outputStream().use { out.compress(Bitmap.CompressFormat.PNG, 100, it) }
            item.segmentPath = file.absolutePath
            // The layer placed in the editor carries this tag, so selecting it finds the item again.
            if (item.tag == null) item.tag = item.id
            0
        } catch (e: Exception) {
            DavinciLog.logError("SegmentFragment", "write cut-out failed: $e")
            1
        }
    }

    /**
     * A failed copy deletes the partial target, so the caller's exists() check falls back to the
     * original path.
     */
    private fun copyImageFile(from: File, to: File) {
        try {
            from.inputStream().use { input -> to.outputStream().use { input.copyTo(it) } }
        } catch (e: Exception) {
            to.delete()
        }
    }

    /**
     * The positive button always exports the current selection as type 1. The caller's listener
     * runs only on "No".
     */
    private fun showApplyDialog(listener: (DialogInterface, Int) -> Unit) {
        val message: String = getString(R.string.de_do_you_want_do_apply_this_change)
        val positiveText: String = getString(R.string.de_yes)
        showDialog(
            message = message,
            positiveText = positiveText,
            positiveListener = { _: DialogInterface, _: Int ->
                exportResult(viewModel.selectedSegment, 1)
            },
            negativeText = getString(R.string.de_no),
            negativeListener = listener
        )
    }

    /**
     * Inflating removes the stub from the hierarchy, so later calls find no stub and do nothing.
     * The empty click listener consumes taps so they do not reach the views underneath.
     */
    fun showGuideView() {
        view?.run {
            val viewStub = findViewById<ViewStub>(R.id.guideViewStub)
            viewStub?.let {
                (it.inflate()).apply {
                    // 拦截引导层的点击
                    setOnClickListener { }
                }.also {
                    guideView = it
                }
            }
        }
    }

    /**
     * Does nothing when there is no selection. The state is kept in the item's maskSerializable.
     */
    private fun saveMask() {
        val item = viewModel.selectedSegment
        if (item != null) {
            gestureImageView?.onSaveInstanceStateSerializable(item.maskSerializable)
        }
    }

    private fun restoreMask(item: SegmentItem?) {
        if (item != null) {
            gestureImageView?.onRestoreInstanceStateSerializable(item.maskSerializable)
        }
    }

    companion object {
        @JvmStatic
        fun newInstance(): SegmentFragment = SegmentFragment()
    }

    /**
     * The matching item goes through the same click handler as a tap, so a tag that is already
     * selected opens the picker with request 1002 rather than reselecting. The handler shown
     * ignores the position argument.
     */
    fun selectItemByTag(tag: String?) {
        if (tag == null) {
            return
        }
        val index = adapter.currentList.indexOfFirst { it.tag == tag }
        if (index >= 0) {
            val item = adapter.currentList.first { it.tag == tag }
            adapter.listener?.onItemClick(item, 0);
        }
    }
}
