/*
 * A Runnable that does nothing, shared through one companion instance.
 */
package com.ai.fly.video.preview

class NoOpRunnable : Runnable {
    override fun run() {

    }

    companion object {
        val instance = NoOpRunnable()
    }
}
