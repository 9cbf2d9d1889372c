/*
 * Adapts a Kotlin lambda to ShakeListener, calling it on every onShake callback.
 */
package app.ui.shake

import app.ui.shake.ShakeDetector.ShakeListener

class ShakeHandler(private val action: () -> Unit) : ShakeListener {
    override fun onShake() {
        action.invoke()
    }
}
