/*
 * Turns a loading dialog's dismiss event into a call on the fragment's DismissCallback, and does
 * nothing when that callback is null.
 */
package com.ai.material.videoeditor3.ui

import app.widget.LoadingDialog2

class DismissListener(private val callback: VEBaseFragment.DismissCallback?) : LoadingDialog2.DismissCallback {
    override fun onDismissed(dialog: LoadingDialog2) {
        callback?.onDismiss()
    }

}
