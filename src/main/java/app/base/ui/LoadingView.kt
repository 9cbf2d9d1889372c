/*
 * Loading indicator contract: init once before first show, then show or hide.
 */
package app.base.ui

interface LoadingView {
    fun init()
    fun show()
    fun hide()
}
