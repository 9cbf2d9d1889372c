/*
 * Both calls pass owner and Bundle unchanged to one shared SaveMeInner instance.
 */
package saveme

import android.os.Bundle

object SaveMeAPI {
    private val inner : SaveMeInner = SaveMeInner()

    fun restore(owner :Any, bundle: Bundle) {
        inner.restore(owner,bundle)
    }

    fun save(owner: Any, bundle: Bundle) {
        inner.save(owner,bundle)
    }
}
