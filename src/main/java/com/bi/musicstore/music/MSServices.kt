/*
 * Holds the host's service factory and exposes the services it builds, plus helpers that apply the
 * music store theme. setFactory must run before any service property is first read. Each property
 * is lazy, so a read while the factory is null logs the error and keeps null for the life of the
 * process. The theme helpers all go through getThemeRes and wrap a context in that style, either
 * to inflate layouts or to read theme attributes.
 */
package com.bi.musicstore.music

import android.content.Context
import android.graphics.drawable.Drawable
import android.view.ContextThemeWrapper
import android.view.LayoutInflater
import androidx.annotation.AttrRes
import androidx.core.content.res.ResourcesCompat
import androidx.fragment.app.Fragment
import com.bi.musicstore.R
import tv.athena.util.RuntimeInfo
import app.log.Logger

/**
 * Music Store 相关配置，外部主题样式，资源图标相关
 * 内部使用
 */
object MSServices {

    private const val TAG = "MSServices"

    /**
     * Null until setFactory succeeds.
     */
    private var factory: IMsServicesFactory? = null

    /**
     * 外部需要调用 MusicStoreAPI.setServiceFactory() 才能获取
     */
    val themeService: IThemeService? by lazy {
        try {
            // Any throw from getFactory or from the creator lands in the catch. The lazy value
            // then becomes null and is never computed again.
            getFactory().createThemeSrv()
        } catch (e: Throwable) {
            Logger.error(TAG, "create themeService error.", e)
            null
        }
    }

    /**
     * 外部需要调用 MusicStoreAPI.setServiceFactory() 才能获取
     */
    val musicService: IMusicService? by lazy {
        try {
            getFactory().createMusicSrv()
        } catch (e: Throwable) {
            Logger.error(TAG, "create musicService error.", e)
            null
        }
    }

    /**
     * 外部需要调用 MusicStoreAPI.setServiceFactory() 才能获取
     */
    val bizService: IBizService? by lazy {
        try {
            getFactory().createBizSrv()
        } catch (e: Throwable) {
            Logger.error(TAG, "create bizService error.", e)
            null
        }
    }

    /**
     * 外部需要调用 MusicStoreAPI.setServiceFactory() 才能获取
     */
    val adService: IAdService? by lazy {
        try {
            getFactory().createAdSrv()
        } catch (e: Throwable) {
            Logger.error(TAG, "create adService error.", e)
            null
        }
    }

    @Throws(Exception::class)
    internal fun getFactory(): IMsServicesFactory {
        val f = factory
        if (f == null) {
            throw Exception("factory is null, Please call MusicStoreAPI.setServiceFactory() first.")
        } else {
            return f
        }
    }

    /**
     * 使用 attr 获取另一个属性集中该属性对应的资源ID，并转换为一个 Drawable
     */
    fun getThemeDrawable(@AttrRes attr: Int): Drawable? {
        val themeRes = getThemeRes()
        val wrapper = ContextThemeWrapper(RuntimeInfo.getAppContext(), themeRes)
        // Reads attr straight from the theme style. A resource id of 0 means unset or not a
        // reference, and the method returns null.
        val attrsArray = wrapper.obtainStyledAttributes(themeRes, intArrayOf(attr))
        try {
            val resId = attrsArray.getResourceId(0, 0)
            if (resId != 0) {
                return ResourcesCompat.getDrawable(wrapper.resources, resId, wrapper.theme)
            }
            return null
        } finally {
            // The TypedArray is recycled on every path, including the early returns.
            attrsArray.recycle()
        }
    }

    fun getThemeLayoutInflater(context: Context?): LayoutInflater {
        return LayoutInflater.from(ContextThemeWrapper(context ?: RuntimeInfo.getAppContext(), getThemeRes()))
    }

    fun getThemeLayoutInflater4Fragment(fragment: Fragment): LayoutInflater {
        val contextThemeWrapper = ContextThemeWrapper(fragment.context, getThemeRes())
        return fragment.layoutInflater.cloneInContext(contextThemeWrapper)
    }

    fun getThemeRes(): Int {
        // Example: with no theme service, or a service that returns 0, the result is
        // R.style.MusicStoreTheme.
        val themeRes = themeService?.getThemeRes() ?: R.style.MusicStoreTheme
        return if (themeRes != 0) themeRes else R.style.MusicStoreTheme
    }

    /**
     * Map the music_store_is_light_theme
     */
    fun isLightTheme(context: Context): Boolean {
        val contextThemeWrapper = ContextThemeWrapper(context, getThemeRes())
        val themeRes = getThemeRes()
        val attrsArray = contextThemeWrapper.obtainStyledAttributes(themeRes, intArrayOf(R.attr.music_store_is_light_theme))
        try {
            // Yields true when the theme does not set the attribute.
            return attrsArray.getBoolean(0, true)
        } finally {
            attrsArray.recycle()
        }
    }

    /**
     * The class needs a public no-arg constructor. If instantiation throws, the error is logged
     * and factory keeps its previous value. A null class sets factory to null.
     */
    fun setFactory(clazz: Class<out IMsServicesFactory>?) {
        try {
            factory = clazz?.newInstance()
        } catch (t: Exception) {
            Logger.error(TAG, "setFactory failed.", t)
        }
    }

    /**
     * Reading this before it is assigned throws UninitializedPropertyAccessException.
     */
    lateinit var launchOption: MSLaunchOption
}
