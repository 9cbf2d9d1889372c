/*
 * Receives the dialog's post values and cover taps from PublishDialogFragment.
 */
package app.publish

interface PublishCallback {
    fun onPublish(isPrivate: Boolean, saveLocal: Boolean, description: String)

    fun onCoverClick()
}
