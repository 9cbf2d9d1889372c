/*
 * Fragment base that inflates its layout once and reuses that root view on later onCreateView
 * calls, then runs initView, initListener and initData in that order once the view exists.
 */
package app.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment

abstract class AbstractViewFragment : Fragment() {

    var mRootView: View? = null
        private set

    abstract fun getRootLayoutId(): Int

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Inflated only on the first call; attachToRoot is false so the fragment manager attaches
        // the view itself.
        if (mRootView == null) {
            mRootView = inflater.inflate(getRootLayoutId(), container, false)
        } else {
            // 复用已创建的根视图，先从旧父容器中移除
            if (mRootView?.parent != null) {
                (mRootView?.parent as ViewGroup).removeView(mRootView)
            }
        }
        return mRootView
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Listeners and data loading can rely on views set up in initView.
        initView(savedInstanceState)
        initListener()
        initData()
    }


    open fun initView(savedInstanceState: Bundle?) {

    }

    open fun initListener() {
    }

    open fun initData() {
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
