/*
 * Runs initView and initListener every time the view is created, but initData only on the first
 * resume of this fragment instance.
 */
package app.misavik.ui

import android.os.Bundle
import android.view.View
import app.base.ui2.BaseFragment2

abstract class BaseGalleryFragment : BaseFragment2() {

  // initData() runs only once, on the first resume
  var dataLoaded = false

  override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
    initView(savedInstanceState)
    initListener()
  }

  override fun onResume() {
    super.onResume()

    if (!dataLoaded) {
      initData()
      // Never reset, even in onDestroyView, so a rebuilt view on the same instance skips initData.
      dataLoaded = true
    }
  }

  override fun onDestroyView() {
    super.onDestroyView()
  }
}
