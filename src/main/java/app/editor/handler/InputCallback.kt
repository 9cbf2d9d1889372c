/*
 * Callback with one completion signal, optionally passed along with an input error.
 */
package app.editor.handler

interface InputCallback {
    fun onFinish()
}
