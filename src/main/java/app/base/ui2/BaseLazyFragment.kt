/*
 * Runs initData once per instance, on the first onResume, while initView and initListener run on
 * every onViewCreated.
 */
package app.base.ui2

import android.os.Bundle
import android.view.View

abstract class BaseLazyFragment : BaseFragment2() {

    private var dataInitialized = false

    override fun onResume() {
        super.onResume()
        if (!dataInitialized) {
            initData()
            // The flag is never reset in onDestroyView, so a recreated view does not load its data
            // again.
            dataInitialized = true
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        initView(savedInstanceState)
        initListener()
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
