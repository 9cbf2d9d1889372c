/*
 * Declares the same two callbacks as PublishCallback: the post values and cover taps.
 */
package app.publish

interface PublishListener {
    fun onPublish(isPrivate: Boolean, saveLocal: Boolean, description: String)

    fun onCoverClick()
}
