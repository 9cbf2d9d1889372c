/*
 * Base fragment that inflates its layout once into mRootView and reuses it when the view is
 * recreated, then runs the subclass hooks initView, initListener and initData in that order from
 * onViewCreated. A subclass supplies the layout id and a LoadingView, which is built lazily on the
 * first showLoadingView and afterwards only shown or hidden.
 */
package app.base.ui

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.annotation.IdRes

abstract class BaseFragment2 : Fragment() {

    private var mLoadingView: LoadingView? = null
    /**
     * Not cleared in onDestroyView, so a recreated view reuses this instance instead of inflating
     * again.
     */
    var mRootView: View? = null

    /**
     * 创建加载View
     */
    abstract fun createLoadingView(): LoadingView

    abstract fun getRootLayoutId(): Int

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {

        // Inflating with attachToRoot false leaves attaching to the fragment manager; a reused
        // view is detached from its old parent first, since a View that already has a parent
        // cannot be added to another.
        if (mRootView == null) {
            //加载布局文件id
            val layoutResID = getRootLayoutId()
            //加载布局
            mRootView = inflater.inflate(layoutResID, container, false)
        } else {
            //mRootView仍挂在旧的父View上时，先将其移除
            if (null != mRootView?.parent) {
                (mRootView?.parent as ViewGroup).removeView(mRootView)
            }
        }

        return mRootView
    }

    /**
     * View初始化
     */
    open fun initView(savedInstanceState: Bundle?) {
        // open method
    }

    /**
     * 初始化监听器
     */
    open fun initListener() {
        // open method
    }

    /**
     * 初始化数据
     */
    open fun initData() {
        // open method
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // 初始化View
        initView(savedInstanceState)
        // 初始化监听器
        initListener()
        // 初始化数据
        initData()
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    /**
     * Returns null until onCreateView has set mRootView, or when the id is not in the layout.
     */
    fun <T : View> findViewById(@IdRes id: Int): T? {
        return mRootView?.findViewById(id)
    }

    fun onBackPressed(): Boolean {
        return false
    }

    /**
     * 显示loading
     */
    fun showLoadingView() {
        if (mLoadingView == null) {
            mLoadingView = createLoadingView()
            mLoadingView!!.init()
        }
        mLoadingView!!.show()
    }

    fun showLoadingView(loadText: String) = showLoadingView()


    /**
     * 隐藏loading
     */
    fun hideLoadingView() {
        if (mLoadingView != null) {
            mLoadingView!!.hide()
        }
    }

    /**
     * Finishes the activity only when activity is non-null. Otherwise it does nothing and
     * yields Unit.
     */
    fun finishActivitySafely() = activity?.finish() ?: Unit

}
