/*
 * Form fragment base whose view teardown defers entirely to its superclass.
 */
package app.material.edit.impl

abstract class CachedViewFragment : MaterialFormFragment() {

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
