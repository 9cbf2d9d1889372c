/*
 * Dialog-fragment counterpart of BaseFragment2 with the same flow: the layout is inflated once
 * into rootView and reused on recreation, onViewCreated runs initView, initListener and initData
 * in order, and the LoadingView is created and initialised on the first showLoadingView.
 */
package app.base.ui

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.DialogFragment

abstract class BaseLoadingFragment : DialogFragment() {

    private var rootView: View? = null
    private var loadingView: LoadingView? = null

    /**
     * 创建加载View
     */
    abstract fun createLoadingView(): LoadingView


    abstract fun getRootLayoutId(): Int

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

    /**
     * Subclasses read the cached root view through this getter because the field is private; it is
     * null before the first onCreateView.
     */
    fun getMRootView(): View? {
        return rootView
    }



    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        if (rootView == null) {
            //加载布局文件id
            val layoutResID = getRootLayoutId()
            //加载布局
            rootView = inflater.inflate(layoutResID, container, false)
        } else {
            //rootView仍挂在旧的父View上时，先将其移除
            if (null != rootView?.parent) {
                (rootView?.parent as ViewGroup).removeView(rootView)
            }
        }
        return rootView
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
     * 显示loading
     */
    fun showLoadingView(){
        // init runs only on the first call, so later show and hide calls reuse the same
        // LoadingView; hideLoadingView before any show does nothing.
        if (loadingView == null) {
            loadingView = createLoadingView()
            loadingView!!.init()
        }
        loadingView!!.show()
    }

    /**
     * 隐藏loading
     */
    fun hideLoadingView() {
        if (loadingView != null) {
            loadingView!!.hide()
        }
    }
}
