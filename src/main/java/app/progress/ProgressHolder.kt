/*
 * Declares a setter and a getter for an integer progress value.
 */
package app.progress

interface ProgressHolder {

    fun setProgress(progress: Int)

    fun getProgress(): Int
}
