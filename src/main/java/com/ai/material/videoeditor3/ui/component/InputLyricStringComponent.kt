/*
 * Form input whose value is a list of lyric lines that the user edits in InputLyricActivity. On a
 * bean change it loads the list from the JSON file at the bean's resolved path, caches it in
 * lyricList and renders it. A tap opens the editor with that list under request code primaryId.
 * The returned list comes back through onActivityResult into applyLyricList, which shows it,
 * stores it and fires the input-change event. displayText is the rendering hook that subclasses
 * override.
 */
package com.ai.material.videoeditor3.ui.component

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import app.media.util.GsonUtils
import com.ai.material.videoeditor3.R
import com.google.gson.reflect.TypeToken
import com.yy.bi.videoeditor.pojo.InputBean
import com.yy.bi.videoeditor.ui.InputLyricActivity
import com.yy.bi.videoeditor.ui.bean.OfLrcInfo
import app.log.Logger
import saveme.Save
import java.io.File

open class InputLyricStringComponent(context: Context, container: ViewGroup) :
    BaseInputComponent<String>(context, container) {

    /**
     * A concrete TypeToken subclass lets Gson see the generic List<OfLrcInfo> type at runtime.
     */
    class LyricListType : TypeToken<List<OfLrcInfo>>()

    private var rootView3: View? = null
    private var titleTv: TextView? = null
    private var valueEt: TextView? = null

    init {
        // createView ran inside the base constructor, before the initializers above reset these
        // fields to null, so the views are looked up again here.
        rootView3 = rootView
        // findViewById returns null when the layout lacks an id, and the nullable fields with ?.
        // calls below tolerate that.
        titleTv = rootView.findViewById(R.id.title_tv)
        valueEt = rootView.findViewById(R.id.value_et)
    }

    @Save
    @JvmField
    var lyricList: List<OfLrcInfo>? = null

    override fun validate(required: Boolean): Boolean {
        // Always reports valid, whatever the required flag is.
        return true
    }

    override fun onBeanChanged(bean: InputBean) {
        titleTv?.text = bean.title
        valueEt?.hint = bean.tips

        // Loading must come before updateView, because updateView only renders the cached
        // lyricList.
        loadLyricList()
        updateView()
    }

    override fun bindListeners() {
        valueEt?.setOnClickListener {
            openLyricEditor()
        }
        titleTv?.setOnClickListener {
            openLyricEditor()
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?): Boolean {
        // Both request codes are claimed, so the call returns true for either. Only a successful
        // primaryId result is applied; a cancelled result or any secondaryId result is consumed
        // without change.
        if (requestCode == primaryId || requestCode == secondaryId) {
            if (requestCode == primaryId && resultCode == Activity.RESULT_OK) {
                val result = com.yy.bi.videoeditor.ui.InputLyricActivity.extractLyrics(data)
                applyLyricList(result)
            }
            return true
        }
        return false
    }

    override fun createView(inflater: LayoutInflater, container: ViewGroup): View {
        val view = inflater.inflate(R.layout.video_editor_3_input_lyric, container, false)
        titleTv = view.findViewById(R.id.title_tv)
        valueEt = view.findViewById(R.id.value_et)

        this.rootView3 = view
        return view
    }

    override fun updateView() {
        displayText(lyricList)
    }

    /**
     * Returns the cache if it is set. Otherwise it resolves inputBean.path, reads that file as
     * JSON and caches the parsed list. Any failure, such as an unresolved path making !! throw, a
     * missing file or bad JSON, is logged and yields null. The cache then stays empty, so the next
     * call tries again.
     */
    fun loadLyricList(): List<OfLrcInfo>? {
        var list = lyricList
        if (list != null) {
            return list
        }
        try {
            val resPath = resolveResourcePath(inputBean.path)!!
            val fromJson = GsonUtils.fromJsonType<List<OfLrcInfo>>(File(resPath).readText(), LyricListType().type)
            lyricList = fromJson
            list = fromJson
        } catch (e: Exception) {
            Logger.error(TAG, "getLyricList failed.", e)
        }
        return list
    }

    open fun getSelectedLyricList(): List<OfLrcInfo>? {
        return lyricList
    }

    /**
     * Does nothing when no list can be loaded. The editor's result returns to onActivityResult
     * with request code primaryId.
     */
    fun openLyricEditor() {
        val songContent = loadLyricList()
        if (songContent != null) {
            com.yy.bi.videoeditor.ui.InputLyricActivity.startLyricEditor(
                fragment = fragment,
                inputBean = inputBean,
                lyricList = songContent,
                requestCode = primaryId,
                materialId = primaryPath,
                materialName = secondaryPath,
                resourcePath = resourcePath,
            )
        }
    }

    /**
     * A null result is still displayed, which clears the text, but only a non-null result replaces
     * lyricList and dispatches the change event.
     */
    fun applyLyricList(result: List<OfLrcInfo>?) {
        displayText(result)
        if (result != null) {
            lyricList = result
            dispatchInputChangeEvent()
        }
    }

    /**
     * Shows only the first line's text, or an empty string for a null or empty list.
     */
    open fun displayText(list: List<OfLrcInfo>?) {
        if (list == null) {
            valueEt?.text = ""
        } else {
            valueEt?.text = list.firstOrNull()?.text ?: ""
        }
    }

    companion object {
        private const val TAG = "InputLyricStringCompone"
    }
}
