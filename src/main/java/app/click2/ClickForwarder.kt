/*
 * Passes each click to handler, which must be set before any click arrives.
 */
package app.click2

import android.view.View

class ClickForwarder : View.OnClickListener {
    lateinit var handler: ((View) -> Unit)
    override fun onClick(v: View) {
        handler.invoke(v)
    }
}
