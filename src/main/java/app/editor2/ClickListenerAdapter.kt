/*
 * Wraps a Kotlin lambda so it can be passed wherever a dialog click listener is expected.
 */
package app.editor2

import android.content.DialogInterface

class ClickListenerAdapter(private val category: (DialogInterface, Int) -> Unit) : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface, which: Int) {
        category(dialog, which)
    }
}
