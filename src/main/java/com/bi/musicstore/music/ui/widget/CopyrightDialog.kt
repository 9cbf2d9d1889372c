package com.bi.musicstore.music.ui.widget

import android.app.AlertDialog
import android.content.Context
import android.content.DialogInterface
import com.bi.musicstore.R

/**
 * Asks the user to confirm they hold the rights to a song before it is uploaded. The button
 * listener gets DialogInterface.BUTTON_POSITIVE for "upload" and BUTTON_NEGATIVE for "cancel".
 */
class CopyrightDialog(context: Context) {
    private var listener: ((DialogInterface, Int) -> Unit)? = null
    private val dialog: AlertDialog = AlertDialog.Builder(context)
        .setTitle(R.string.music_store_copyright_title)
        .setMessage(R.string.music_store_copyright_msg)
        .setPositiveButton(R.string.music_store_upload) { d, which -> listener?.invoke(d, which) }
        .setNegativeButton(android.R.string.cancel) { d, which -> listener?.invoke(d, which) }
        .create()

    val isShowing: Boolean get() = dialog.isShowing

    fun setBtnClickListener(listener: (DialogInterface, Int) -> Unit) {
        this.listener = listener
    }

    fun show() = dialog.show()

    fun dismiss() = dialog.dismiss()
}
