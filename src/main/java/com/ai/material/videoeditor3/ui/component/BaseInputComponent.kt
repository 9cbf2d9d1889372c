/*
 * Base for a form input view. The constructor takes two consecutive ids from a counter shared by
 * every component, builds the view through createView and then calls bindListeners. The owner then
 * supplies the bean, handler, listener, fragment, paths and media picker through the setters.
 * setFragment must come before anything that uses fragment or lifecycleScope, and setInputBean
 * before the bean is read, since both rest on lateinit fields. When input changes,
 * dispatchInputChangeEvent or reHandle runs the handler in the fragment's lifecycle scope with a
 * new ModificationCollector each time.
 */
package com.ai.material.videoeditor3.ui.component

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.annotation.MainThread
import androidx.annotation.StringRes
import androidx.fragment.app.Fragment
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleCoroutineScope
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.OnLifecycleEvent
import androidx.lifecycle.lifecycleScope
import app.editor.handler.InputComponentHandler
import app.editor.handler.InputListener
import app.jalvevan.JalveVan
import com.ai.material.videoeditor3.ui.collector.ModificationCollector
import com.yy.bi.videoeditor.bean.VideoEditOptions
import com.yy.bi.videoeditor.mediapicker.IMediaPicker
import com.yy.bi.videoeditor.pojo.InputBean
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import saveme.SaveMeAPI
import java.io.Serializable

/**
 * a base class used to manage a input view.
 *
 * 一个基础的控制输入 View 的类
 */
abstract class BaseInputComponent<T : Serializable>(context: Context, container: ViewGroup) :
    LifecycleObserver {
    /**
     * Set only by setInputBean; every bean getter and faceDetectionFlags throw until then.
     */
    private lateinit var _inputBean: InputBean
    /**
     * The JvmName renames the generated getter so it does not clash with the explicit
     * getResourcePath function below; the other property and function pairs here use the same
     * pattern.
     */
    @get:JvmName("resourcePathValue")
    var resourcePath: String? = null
        private set
    @get:JvmName("primaryPathValue")
    var primaryPath: String? = null
        private set
    @get:JvmName("secondaryPathValue")
    var secondaryPath: String? = null
        private set

    /**
     * Lateinit: fragment, getFragment, lifecycleScope and both dispatch methods fail until
     * setFragment has run.
     */
    private lateinit var _fragment: Fragment

    private lateinit var _mediaPicker: IMediaPicker
    /**
     * Both this and onHandleListener must be set, otherwise dispatchInputChangeEvent and reHandle
     * do nothing.
     */
    private var inputHandler: InputComponentHandler<out BaseInputComponent<*>>? = null
    private var onHandleListener: InputListener? = null

    /**
     * Only the application context is kept; getContext and getFormattedString return it, not the
     * context passed in.
     */
    private val _appContext: Context = context.applicationContext
    @get:JvmName("primaryIdValue")
    protected val primaryId: Int
    @get:JvmName("secondaryIdValue")
    protected val secondaryId: Int

    private val rootView: View

    companion object {
        /**
         * Shared by every instance; each constructor advances it by two.
         */
        private var idCounter: Short = 501
    }

    init {
        // Wraps back to 501 once the counter is within 1000 of Short.MAX_VALUE (32767), that is at
        // 31767 or more, so ids stay in Short range. Example: the first component gets 501 and
        // 502, the next gets 503 and 504.
        if (idCounter + 1000 >= Short.MAX_VALUE) {
            idCounter = 501
        }
        // 每个组件占用两个连续的 id
        primaryId = idCounter++.toInt()
        secondaryId = idCounter++.toInt()

        val inflater = JalveVan.getInstance().createInflater(context)

        // createView and bindListeners run inside this constructor, before any subclass property
        // initializer, so a value a subclass stores in its own field here is replaced when its
        // initializers run afterwards.
        rootView = createView(inflater, container)
        bindListeners()
    }

    abstract fun onBeanChanged(bean: InputBean)

    /**
     * 创建子 view
     */
    abstract fun createView(inflater: LayoutInflater, container: ViewGroup): View

    /**
     * 进行输入的校验
     */
    abstract fun validate(isTip: Boolean): Boolean

    /**
     * 绑定监听器
     */
    abstract fun bindListeners()

    /**
     * 根据 bean 对子 view 进行刷新
     */
    abstract fun updateView()

    // ============================================= 生命周期 =============================================

    /**
     * 附加一个 fragment
     */
    @MainThread
    fun setFragment(fragment: Fragment) {
        // Detach from the previous fragment first, so lifecycle events come from one fragment
        // only.
        if (::_fragment.isInitialized) {
            _fragment.lifecycle.removeObserver(this)
        }
        _fragment = fragment
        _fragment.lifecycle.addObserver(this)
    }

    /**
     * 活动结果返回
     */
    open fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?): Boolean {
        return false
    }

    /**
     * Reached through the fragment lifecycle once setFragment has registered this observer; empty
     * by default.
     */
    @OnLifecycleEvent(Lifecycle.Event.ON_RESUME)
    open fun onResume() {
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    open fun onDestroy() {
    }

    // ============================================= 编辑 =============================================

    /**
     * 输入变化后交给输入处理器处理
     */
    fun dispatchInputChangeEvent() {
        // listener.onStart runs at once on the caller's thread. The handler then starts in a
        // coroutine on the main dispatcher of the fragment's lifecycle scope, so it is cancelled
        // with that scope. chained = false marks a plain run, unlike reHandle. The cast drops the
        // out projection so this component can be passed to start.
        inputHandler?.let { handler ->
            onHandleListener?.let { listener ->
                listener.onStart()

                handler.chained = false

                lifecycleScope.launch(Dispatchers.Main) {
                    (handler as InputComponentHandler<BaseInputComponent<*>>).start(this@BaseInputComponent, listener, ModificationCollector())
                }
            }
        }
    }

    /**
     * 以链式方式重新处理输入
     */
    fun reHandle() {
        inputHandler?.let { handler ->
            onHandleListener?.let { listener ->
                listener.onStart()

                // Same path as dispatchInputChangeEvent, except that chained is set to true; each
                // run gets its own empty ModificationCollector.
                handler.chained = true

                lifecycleScope.launch(Dispatchers.Main) {
                    (handler as InputComponentHandler<BaseInputComponent<*>>).start(this@BaseInputComponent, listener, ModificationCollector())
                }
            }
        }
    }

    /**
     * 传入存储数据的 bundle 进行数据恢复
     */
    fun restoreState(bundle: Bundle) {
        SaveMeAPI.restore(this, bundle)
    }

    /**
     * 传入存储数据的 bundle 进行存储
     */
    fun saveState(bundle: Bundle) {
        SaveMeAPI.save(this, bundle)
    }

    // ============================================= Setter =============================================

    /**
     * 设置 InputBean
     */
    fun setInputBean(bean: InputBean) {
        // onBeanChanged runs immediately, so subclasses can refresh their views from the new bean.
        _inputBean = bean
        onBeanChanged(_inputBean)
    }

    /**
     * 设置输入处理器
     */
    fun setInputHandler(inputHandler: InputComponentHandler<out BaseInputComponent<*>>) {
        this.inputHandler = inputHandler
    }

    /**
     * 设置资源文件目录
     */
    fun setResourcePath(inputResourcePath: String) {
        // Read by resolveResourcePath; it stays null until this is called.
        this.resourcePath = inputResourcePath
    }

    /**
     * 设置主、次路径
     */
    fun setPaths(primaryPath: String?, secondaryPath: String?) {
        this.primaryPath = primaryPath
        this.secondaryPath = secondaryPath
    }

    /**
     * 设置媒体选择器
     */
    fun setMediaPicker(mediaPicker: IMediaPicker) {
        this._mediaPicker = mediaPicker
    }

    /**
     * 设置处理监听器
     */
    fun setOnHandleListener(onHandleListener: InputListener) {
        this.onHandleListener = onHandleListener
    }

    // ============================================= Getter / 快捷获取器 =============================================

    /**
     * 获取 context
     */
    protected fun getContext(): Context = _appContext

    protected val appContext: Context get() = _appContext

    /**
     * 获取 fragment
     */
    protected val fragment: Fragment @JvmName("fragmentValue") get() = _fragment

    protected fun getFragment(): Fragment = _fragment

    /**
     * 获取 id
     */
    protected fun getPrimaryId(): Int = primaryId

    /**
     * 获取 InputBean
     */
    protected val inputBean: InputBean @JvmName("inputBeanValue") get() = _inputBean

    protected fun getInputBean(): InputBean = _inputBean

    /** The bean, for the handlers. */
    val inputBean2: InputBean @JvmName("inputBean2Value") get() = _inputBean

    fun getInputBean2(): InputBean = _inputBean

    /**
     * 获取资源文件目录
     */
    protected fun getResourcePath(): String? = resourcePath

    /**
     * 获取生命周期协程域
     */
    protected val lifecycleScope: LifecycleCoroutineScope @JvmName("lifecycleScopeValue") get() = _fragment.lifecycleScope

    protected fun getLifecycleScope(): LifecycleCoroutineScope = _fragment.lifecycleScope

    /**
     * 获取主路径
     */
    fun getPrimaryPath(): String? = primaryPath

    fun getSecondaryPath(): String? = secondaryPath

    /**
     * 获取文件选择器
     */
    protected val mediaPicker: IMediaPicker @JvmName("mediaPickerValue") get() = _mediaPicker

    protected fun getMediaPicker(): IMediaPicker = _mediaPicker

    /**
     * 快捷获取人脸检测标识列表
     */
    protected fun getFaceDetectionFlags(): List<Boolean> = faceDetectionFlags

    /**
     * One flag per multiPath entry when the bean has any; otherwise a one-element list with the
     * bean's own flag. Example: three multiPath entries give three flags, while a null or empty
     * multiPath gives one.
     */
    protected val faceDetectionFlags: List<Boolean> @JvmName("faceDetectionFlagsValue") get() {
        if (_inputBean.multiPath != null && _inputBean.multiPath.size > 0) {
            return _inputBean.multiPath.map { it.isNeedFaceDetection }
        }

        return listOf(_inputBean.isNeedFaceDetection)
    }

    /**
     * 根据相对路径获取绝对文件路径
     */
    protected fun resolveResourcePath(relativePath: String): String? =
        VideoEditOptions.getResAbsolutePath(resourcePath, relativePath)

    /**
     * 获取格式化字符串
     */
    protected fun getFormattedString(@StringRes res: Int, vararg formatArgs: Any): String = _appContext.getString(res, *formatArgs)

    protected fun getSecondaryId(): Int = secondaryId

    /** The component's view, as made by createView. */
    fun getRootView(): View = rootView

}

/**
 * The component's view for code outside the component (the input fragments). An extension, so
 * that subclasses may still keep a private view field of the same name.
 */
val BaseInputComponent<*>.rootView: View get() = getRootView()
