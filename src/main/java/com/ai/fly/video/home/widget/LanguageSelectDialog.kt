/*
 * Shows a two-column grid of languages in a dialog 83% of the screen wide and reports the chosen
 * one through listener. setLanguageList preselects the language whose code matches the stored
 * preference. A tap moves the highlight and remembers the item. Confirm hands the remembered item
 * to the listener, and close dismisses without a callback.
 */
package com.ai.fly.video.home.widget

import android.app.Dialog
import android.content.Context
import android.text.TextUtils
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.GridLayoutManager
import com.ai.fly.base.wup.VF.MultiLangBase
import com.ai.fly.video.R
import com.ai.fly.video.home.adapter.LanguageSelectAdapter
import com.chad.library.adapter.base.BaseQuickAdapter
import kotlinx.android.synthetic.main.language_select_dialog.*
import app.util.DensityUtil2
import app.common.util.PrefsUtil

/**
 * 语言选择
 */
class LanguageSelectDialog(context: Context) : Dialog(context, R.style.com_dialog), BaseQuickAdapter.OnItemClickListener {

    private val mAdapter: LanguageSelectAdapter = LanguageSelectAdapter()
    private var multiLangBase: MultiLangBase? = null
    var listener: OnLanguageConfirmListener? = null

    init {
        setContentView(R.layout.language_select_dialog)

        val params = window?.attributes
        params?.width = (DensityUtil2.getScreenWidth() * 0.83).toInt()
        params?.height = ViewGroup.LayoutParams.WRAP_CONTENT
        window?.attributes = params

        // A touch outside does not close the dialog, but the back key does.
        setCanceledOnTouchOutside(false)
        setCancelable(true)
        mLanguageListRv.layoutManager = GridLayoutManager(context, 2)
        mLanguageListRv.adapter = mAdapter

        mBtnCloseIv.setOnClickListener {
            dismiss()
        }

        mBtnConfirmIv.setOnClickListener {
            // Nothing happens until an item is remembered by a tap or by the preselection. The
            // dialog is dismissed before the listener runs.
            multiLangBase?.let {
                dismiss()
                listener?.onConfirm(it)
            }
        }

        mAdapter.onItemClickListener = this
    }

    override fun onItemClick(adapter: BaseQuickAdapter<*, *>?, view: View?, position: Int) {
        mAdapter.setSelectedPosition(position)
        // A full refresh is needed so the previously highlighted cell is redrawn unselected.
        mAdapter.notifyDataSetChanged()
        multiLangBase = mAdapter.getItem(position)
        mBtnConfirmIv.isEnabled = true
    }

    fun setLanguageList(list: ArrayList<MultiLangBase>?) {
        // The stored code falls back to "hindi". The comparison ignores case, and the first
        // matching entry is highlighted and remembered, so confirm works without a tap.
        val currLanguageCode = PrefsUtil.getString(R.string.pre_key_language_code, "hindi")
        if (!TextUtils.isEmpty(currLanguageCode) && list != null) {
            for ((index, base) in list.withIndex()) {
                if (currLanguageCode.toLowerCase() == base.sLangCode?.toLowerCase()) {
                    mAdapter.setSelectedPosition(index)
                    multiLangBase = base
                    break
                }
            }
        }
        // The selection is set before the data, so the first bind already shows the highlight.
        mAdapter.setNewData(list)
    }

    interface OnLanguageConfirmListener {
        fun onConfirm(base: MultiLangBase?)
    }
}
