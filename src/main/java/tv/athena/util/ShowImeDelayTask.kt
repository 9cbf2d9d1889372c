/*
 * A function object that takes a coroutine scope, ignores it, and shows the keyboard for the
 * stored activity and view.
 */
package tv.athena.util

import android.app.Activity
import android.view.View
import kotlinx.coroutines.CoroutineScope

/**
 * delay task of showing ime
 */
internal class ShowImeDelayTask(private val activity: Activity, private val view: View) : (CoroutineScope) -> Unit {
    override fun invoke(scope: CoroutineScope) {
        KeyboardUtil.showIme(activity, view)
    }
}
