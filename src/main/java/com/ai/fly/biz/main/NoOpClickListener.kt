/*
 * Dialog button listener that does nothing, so the button only closes the dialog.
 */
package com.ai.fly.biz.main

import android.content.DialogInterface

internal object NoOpClickListener : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface?, which: Int) {
    }
}
