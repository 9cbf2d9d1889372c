/*
 * Lets the user edit a list of lyric lines and returns the edited list to the caller.
 * startLyricEditor packs the INPUT_BEAN, CONTENT and RESOURCE_PATH extras; initData checks them
 * and finishes if any is missing. Each line is an EditText row in a RecyclerView. Only one row is
 * active at a time: touching a row binds the shared editText, lengthTextView and clearView fields
 * and attaches textWatcher, which writes edits back into lyricList by the row's tag.
 * closeInputView unbinds the row on pause or when the keyboard closes. A random button can replace
 * all lines with text from a file, split at autoWrapLength.
 */
package com.yy.bi.videoeditor.ui

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.pm.ActivityInfo
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.text.Editable
import android.text.InputFilter
import android.text.TextWatcher
import android.view.KeyEvent
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.AppCompatImageView
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import lib.editor.core.base.util.SoftKeyboardHelper
import app.jalvevan.JalveVan
import com.chad.library.adapter.base.BaseViewHolder
import com.yy.bi.videoeditor.bean.VideoEditOptions
import com.yy.bi.videoeditor.common.R
import com.yy.bi.videoeditor.pojo.InputBean
import com.yy.bi.videoeditor.ui.bean.OfLrcInfo
import app.common.util.PrefsUtil
import com.gyf.immersionbar.ImmersionBar
import app.log.Logger
import java.io.BufferedReader
import java.io.File
import java.io.FileInputStream
import java.io.InputStreamReader
import java.util.Locale
import kotlin.jvm.JvmStatic

open class InputLyricActivity : FragmentActivity() {

    /**
     * Main-looper handler, used only to post the delayed cursor move when a row gains focus.
     */
    private val handler = Handler(Looper.getMainLooper())

    /**
     * Assigned in initData once the extras pass their checks; MultiTextViewHolder's init and
     * updateLengthText read it.
     */
    private lateinit var inputBean: InputBean

    private val adapter = LyricAdapter()

    /**
     * Base directory from the RESOURCE_PATH extra; randomTextFromFile is resolved against it.
     */
    private var resourcePath: String? = null

    /**
     * 状态栏
     */
    private var immersionBar: ImmersionBar? = null

    /**
     * 小键盘辅助
     */
    private var softKeyboardHelper: SoftKeyboardHelper? = null

    /**
     * 输入框
     */
    private var editText: EditText? = null

    /**
     * 清除输入框内容按钮
     */
    private var clearView: View? = null

    /**
     * 输入框字符数显示控件
     */
    private var lengthTextView: TextView? = null

    override fun onDestroy() {
        super.onDestroy()
        // ImmersionBar 3.x releases itself with the activity; only the reference is dropped.
        immersionBar = null
        // Drops the keyboard listener so the helper keeps no callback into this finished activity.
        softKeyboardHelper?.removeCallback(softKeyboardCallback)
    }

    override fun onPause() {
        super.onPause()
        // The callback is removed before the keyboard is hidden, so closing it here does not fire
        // onSoftKeyboardClosed; onResume adds it back.
        softKeyboardHelper?.removeCallback(softKeyboardCallback)
        closeInputView()
        hideSoftKeyboard(this)
    }

    /**
     * Hides the active row's counter and clear button and detaches textWatcher, then nulls all
     * three fields. Until another row is touched, textWatcher, clearListener and updateLengthText
     * find null and do nothing.
     */
    private fun closeInputView() {
        lengthTextView?.apply {
            visibility = View.GONE
            text = ""
            lengthTextView = null
        }
        clearView?.apply {
            visibility = View.GONE
            clearView = null
        }
        editText?.apply {
            if (isFocusable) {
                clearFocus()
            }
            // Without this, typing in the old row would still reach the watcher, which reads the
            // editText field and could store the text under another row's index.
            removeTextChangedListener(textWatcher)
            editText = null
        }
    }

    override fun onResume() {
        super.onResume()
        // The helper is created only on the first resume; later resumes only re-add the callback
        // removed in onPause.
        if (softKeyboardHelper == null) {
            val rootView = findViewById<LinearLayout>(R.id.rootView)
            softKeyboardHelper = SoftKeyboardHelper(rootView)
        }
        softKeyboardHelper?.addCallback(softKeyboardCallback)
    }

    /**
     * 强制当前页面竖屏（Android 8.0 除外）
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // API 26 is left unspecified; every other level is locked to portrait.
        requestedOrientation =
            if (Build.VERSION.SDK_INT == Build.VERSION_CODES.O) ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED else ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        setTheme(JalveVan.getInstance().themeResId)

        setContentView(R.layout.video_editor_input_lyric_activity)

        initViews()
        initData()
    }

    private fun showRandomConfirm() {
        val content = lyricList.any { it.text?.isNotEmpty() == true }
        // The flag is read and cleared in one step, even when no line has text. For example, a
        // first tap with all lines empty clears it, so a later tap replaces existing text without
        // asking.
        val needAlert = PrefsUtil.getBoolean("sp_first_random_lyric", true).also {
            if (it) {
                PrefsUtil.putBoolean("sp_first_random_lyric", false)
            }
        }
        if (!content || !needAlert) {
            loadRandomLyrics()
            return
        }

        // The dialog cannot be cancelled by tapping outside it; the negative button closes it and
        // leaves the lines unchanged.
        AlertDialog.Builder(this).setCancelable(false).setMessage(R.string.video_editor_template_random_text_tips)
            .setNegativeButton(R.string.video_editor_cancel, null).setPositiveButton(R.string.video_editor_confirm, { _, _ ->
                loadRandomLyrics()
            }).show()
    }

    /**
     * 为输入框加载随机歌词
     */
    private fun loadRandomLyrics() {
        try {
            // A null path throws at the !! below, and the inner catch leaves newList empty.
            val path = VideoEditOptions.getResAbsolutePath(resourcePath, inputBean.randomTextFromFile)
            val newList = ArrayList<String>()
            try {
                val file = File(path!!)
                if (file.isFile && file.exists()) {
                    val inputReader = InputStreamReader(FileInputStream(file))
                    val bufReader = BufferedReader(inputReader)
                    var index = 0
                    while (true) {
                        val line = bufReader.readLine() ?: break
                        // Blank lines are skipped, so index always equals newList.size and
                        // add(index, …) appends.
                        if ("" != line) {
                            // 每行只取 "+" 之前的内容
                            val parts = line.split(Regex("\\+")).toTypedArray()
                            newList.add(index, parts[0])
                            index++
                        }
                    }
                    inputReader.close()
                    bufReader.close()
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
            // Picks an index in [0, size). If the file was missing or empty, newList[0] throws and
            // the outer catch logs it, so the lyrics stay unchanged.
            val random = (Math.random() * newList.size).toInt()
            fillLyricsFromText(newList[random])
        } catch (e: Exception) {
            e.printStackTrace()
            Logger.error("InputLyricActivity", "resetBeanNameWithFile fail", e)
        }
    }

    private fun fillLyricsFromText(obj: String) {
        lyricList.forEach {
            it.text = ""
        }
        //自动换行
        if (inputBean.autoWrapLength > 0 && obj.length > inputBean.autoWrapLength) {
            val max = inputBean.autoWrapLength

            var length = 0

            var index = 0

            var str = ""

            // The text breaks after a space or comma once the running length is within 2 of max or
            // past it; the delimiter ends the piece. With max 5, "ab cd ef,gh" gives "ab cd ",
            // "ef," and "gh". Because length is incremented after each reset, every piece after
            // the first counts one extra character.
            for (char in obj) {
                // A newline resets the count but stays inside the current piece.
                if (char == '\n') {
                    length = 0
                }
                str += char
                if (char == ' ' || char == ',') {
                    if (Math.abs(length - max) < 3 || length > max) {
                        // Pieces past the last row are dropped, but index still advances.
                        if (lyricList.size > index) lyricList[index].text = str
                        index++
                        str = ""
                        length = 0
                    }
                }
                length++
            }

            // Leftover text after the last break goes into the next row, if one exists.
            if (str.isNotEmpty() && lyricList.size > index) {
                lyricList[index].text = str
            }
            adapter.notifyDataSetChanged()
            return
        }

        // Short text, or wrapping turned off, puts everything in the first row; an empty list
        // keeps nothing.
        if (lyricList.size > 0) {
            lyricList[0].text = obj
        }
        adapter.notifyDataSetChanged()
    }


    private fun initData() {
        // A missing path or missing content shows a toast and finishes; a missing or pathless bean
        // finishes silently. The content is already in lyricList by then.
        resourcePath = intent.getStringExtra("RESOURCE_PATH")
        if (resourcePath == null) {
            JalveVan.getInstance().toast.text("params error.")
            finish()
            return
        }
        val contentList = intent.getParcelableArrayListExtra<OfLrcInfo>("CONTENT")
        if (contentList == null) {
            JalveVan.getInstance().toast.text("params error.")
            finish()
            return
        }
        lyricList.addAll(contentList)

        val bean = intent.getSerializableExtra("INPUT_BEAN") as InputBean?
        if (bean == null || bean.path.isNullOrEmpty()) {
            finish()
            return
        }
        inputBean = bean

        // The random button appears only when a random-text file is configured.
        findViewById<RelativeLayout>(R.id.randomBtnContainer).visibility =
            if (inputBean.randomTextFromFile.isNullOrEmpty()) View.GONE else View.VISIBLE
    }

    private fun finishWithResult() {
        hideSoftKeyboard(this)
        Intent().also {
            // Returns lyricList itself, which textWatcher and clearListener have kept up to date,
            // under the CONTENT key that extractLyrics reads.
            it.putParcelableArrayListExtra("CONTENT", lyricList)
        }.also {
            setResult(Activity.RESULT_OK, it)
            finish()
        }
    }

    /**
     * 绑定相关事件监听器
     */
    private fun initViews() {
        findViewById<TextView>(R.id.randomBtn).setOnClickListener {
            showRandomConfirm()
        }
        findViewById<TextView>(R.id.rightBtn).setOnClickListener {
            finishWithResult()
        }
        findViewById<AppCompatImageView>(R.id.leftBtn).setOnClickListener {
            hideSoftKeyboard(this)
            // Returns no data, so extractLyrics gives null for a cancel.
            setResult(Activity.RESULT_CANCELED,null)
            finish()
        }

        immersionBar = ImmersionBar.with(this@InputLyricActivity).apply {
            statusBarColor(android.R.color.white)
            statusBarDarkFont(true, 0.3f)
            fitsSystemWindows(true)
            keyboardEnable(true)
        }.also {
            it.init()
        }

        //Content List view
        val manager = LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false)
        findViewById<RecyclerView>(R.id.recyclerView).apply {
            layoutManager = manager
            adapter = this@InputLyricActivity.adapter
        }
    }

    /**
     * Shows the current length against autoWrapLength, for example "3/20". It does nothing unless
     * a row is active and its counter is visible; with autoWrapLength 0 it shows "n/0".
     */
    private fun updateLengthText() {
        val textView = lengthTextView ?: return
        val editText = editText ?: return
        if (textView.visibility == View.VISIBLE) {
            textView.text = String.format(
                Locale.US,
                "%d/%d",
                editText.text.length,
                inputBean.autoWrapLength
            )
        }
    }

    ////////////////////////////////////////Inner Section Begin//////////////////////////////////////////////
    private val lyricList = ArrayList<OfLrcInfo>()

    /**
     * Closing the keyboard deactivates the current row; opening it does nothing.
     */
    private val softKeyboardCallback = object : SoftKeyboardHelper.Listener {

        override fun onSoftKeyboardOpened(keyboardHeightInPx: Int) {
        }

        override fun onSoftKeyboardClosed() {
            closeInputView()
        }

    }


    @SuppressLint("RestrictedApi")
    override fun dispatchKeyEvent(event: KeyEvent): Boolean {
        return when(event.keyCode){
            KeyEvent.KEYCODE_BACK->true
            else->super.dispatchKeyEvent(event)
        }
    }

    /**
     * Reads the activity's inputBean when created, so each holder fixes its hint and length filter
     * then.
     */
    inner class MultiTextViewHolder(itemView: View) : BaseViewHolder(itemView) {

        var titleTv: TextView = itemView.findViewById(R.id.title)
        var editText: EditText = itemView.findViewById(R.id.value_et)

        var clearBtn: ImageView = itemView.findViewById(R.id.value_et_clear)

        init {
            val inputBean = inputBean

            editText.hint = inputBean.tips

            if (inputBean.autoWrapLength > 0) {
                // With autoWrapLength 0 or less, no length limit is set.
                editText.filters = arrayOf(InputFilter.LengthFilter(inputBean.autoWrapLength))
            }

            //设置被选中的EditText
            editText.setOnTouchListener(textTouchListener)
            editText.onFocusChangeListener = textFocusListener
            clearBtn.setOnClickListener(clearListener)
        }

    }

    /**
     * 歌词列表适配器
     */
    inner class LyricAdapter : RecyclerView.Adapter<MultiTextViewHolder>() {
        override fun getItemCount(): Int {
            return lyricList.size
        }

        override fun onBindViewHolder(holder: MultiTextViewHolder, position: Int) {
            // The tag is set before setText, so if the watcher is attached and fires, it writes to
            // this row's new position.
            holder.editText.tag = position
            holder.titleTv.text = getString(R.string.video_editor_lyric_tips, position + 1)
            val lrcInfo = lyricList[position]
            holder.editText.setText(lrcInfo.text)
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MultiTextViewHolder {
            val mInflater = JalveVan.getInstance().createInflater(parent.context)
            return MultiTextViewHolder(
                mInflater.inflate(
                    R.layout.video_editor_item_lyric_text,
                    parent,
                    false
                )
            )
        }
    }


    /**
     * Posted 10 ms later instead of run now, so it comes after the focus handling in progress on
     * the main looper.
     */
    private val textFocusListener = View.OnFocusChangeListener { view, hasFocus ->
        if (view is EditText && hasFocus) {
            handler.postDelayed(SelectTextRunnable(view), 10)
        }
    }


    @SuppressLint("ClickableViewAccessibility")
    private val textTouchListener = View.OnTouchListener { view, motionEvent ->
        if (editText == view) {
            return@OnTouchListener false
        }
        if (motionEvent.action == MotionEvent.ACTION_UP) {
            closeInputView()
            view.parent.let {
                it as View
                lengthTextView = it.findViewById(R.id.value_et_length)
                lengthTextView?.visibility = View.VISIBLE

                clearView = it.findViewById(R.id.value_et_clear)
                clearView?.visibility = View.VISIBLE

                editText = it.findViewById<EditText>(R.id.value_et)
                editText?.addTextChangedListener(textWatcher)

                updateLengthText()
            }
        }
        return@OnTouchListener false
    }

    /**
     * Clears both the list entry and the field; setText("") also makes textWatcher write "" again.
     */
    private val clearListener = View.OnClickListener {

        editText?.let {
            val tag = it.tag as Int
            // Writes only when the tag is inside the list.
            if (tag < lyricList.size) {
                lyricList[tag].text = ""
            }

            it.setText("")

            updateLengthText()
        }
    }


    /**
     * Copies each edit of the active row into lyricList at that row's tag.
     */
    private val textWatcher = object : TextWatcher {
        override fun afterTextChanged(s: Editable) {

            editText?.let {
                val tag = it.tag as Int
                if (tag < lyricList.size) {
                    lyricList[tag].text = s.toString()
                    Logger.info("InputLyricActivity", "change $tag->$s")
                    updateLengthText()
                }
            }

        }

        override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}

        override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {}
    }

    ////////////////////////////////////////Inner Section End//////////////////////////////////////////////
    companion object {

        /**
         * The result reaches the fragment with requestCode; a null lyricList makes initData finish
         * at once.
         */
        @JvmStatic
        fun startLyricEditor(
            fragment: Fragment,
            inputBean: InputBean,
            lyricList: List<OfLrcInfo>?,
            requestCode: Int,
            materialId: String?,
            materialName: String?,
            resourcePath: String?
        ) {
            val intent = Intent(fragment.context, InputLyricActivity::class.java).apply {
                putExtra("INPUT_BEAN", inputBean)
                putParcelableArrayListExtra("CONTENT", lyricList as ArrayList<OfLrcInfo>?)
                putExtra("MATERIAL_ID", materialId)
                putExtra("MATERIAL_NAME", materialName)
                putExtra("RESOURCE_PATH", resourcePath)
            }
            fragment.startActivityForResult(intent, requestCode)
        }

        @JvmStatic
        fun extractLyrics(intent: Intent?): List<OfLrcInfo>? {
            return intent?.getParcelableArrayListExtra("CONTENT")
        }

        /**
         * Hides the keyboard only when some view has focus; otherwise it does nothing.
         */
        fun hideSoftKeyboard(activity: Activity?) {
            activity?.let {
                val token = it.currentFocus?.windowToken ?: return
                (it.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager).hideSoftInputFromWindow(
                    token,
                    0
                )
            }
        }
    }
}
