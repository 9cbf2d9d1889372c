/*
 * Defines the image-loading contract, with Glide types for its options, listeners and results.
 * Calls either put a drawable resource, URL string or arbitrary model into an ImageView, with GIF
 * and WebP variants, or fetch with no view through preload, download, downloadBitmap and the
 * universal variants, while cancelAllPreload cancels preloads for a Context. Every call that
 * starts a request takes an Int extra and returns a nullable Glide Target. Any RequestListener
 * passed in gets that request's success or failure callback. The binder in this package answers
 * lookups for this interface with a GlideImageService.
 */
package com.bi.baseapi.service.image

import android.content.Context
import android.graphics.Bitmap
import android.graphics.drawable.Drawable
import android.widget.ImageView
import app.glide.api.CacheOptions
import app.glide.api.Marker
import com.bumptech.glide.Priority
import com.bumptech.glide.load.DecodeFormat
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.Target
import androidx.annotation.DrawableRes
import tv.athena.annotation.ProguardKeepClass

/**
 * Kotlin picks among these overloads only by parameter types and order, so positional calls must
 * match exactly. loadUrl(url, view, ph, true, 0) reaches the isCenterCrop overload, while
 * loadUrl(url, view, ph, 0, true) reaches the isCrossFade one. For loadGif, an Int first argument
 * picks the resource overload and a Boolean fourth argument picks isCrossFade, while a listener or
 * null there picks the listener overload. The last two universalLoadUrl overloads differ only by a
 * trailing skipCache. No method has a default body, so any signature added or changed here must
 * also be implemented in GlideImageService.
 */
@ProguardKeepClass
interface IImageService {

    class Placeholder

    /**
     * 初始化配置
     */
    fun with(context: Context):Marker

    /**
     * 直接加载
     *
     * @param context     必须非空
     * @param target      不能为空
     */
    fun load(
        context: Context,
        @DrawableRes resId: Int,
        target: ImageView,
        @DrawableRes placeHolder: Int,
        isCenterCrop: Boolean,
        isCenterInside: Boolean,
        isSkipMemoryCache: Boolean,
        transformation: BitmapTransformation?,
        decodeFormat: DecodeFormat?,
        listener: RequestListener<Drawable>?,
        intoTarget: Boolean,
        crossFade: Boolean,
        extra: Int,
    ): Target<Drawable>?

    /**
     * 直接加载
     *
     * @param context     必须非空
     */
    fun load(
        context: Context,
        url: String?,
        target: ImageView,
        @DrawableRes placeHolder: Int,
        isCenterCrop: Boolean,
        isCenterInside: Boolean,
        isSkipMemoryCache: Boolean,
        transformation: BitmapTransformation?,
        decodeFormat: DecodeFormat?,
        listener: RequestListener<Drawable>?,
        intoTarget: Boolean,
        crossFade: Boolean,
        extra: Int,
    ): Target<Drawable>?

    /**
     * 加载gif
     *
     * @param imgView     必须非空
     */
    fun loadGif(@DrawableRes resId: Int, imgView: ImageView, @DrawableRes placeHolder: Int, listener: RequestListener<Drawable>?, extra: Int): Target<Drawable>?

    /**
     * 加载gif
     *
     * @param imgView     必须非空
     */
    fun loadGif(url: String?, imgView: ImageView, @DrawableRes placeHolder: Int, extra: Int): Target<Drawable>?

    fun loadGif(url: String?, imgView: ImageView, @DrawableRes placeHolder: Int, listener: RequestListener<Drawable>?, extra: Int): Target<Drawable>?

    fun loadGif(url: String?, imgView: ImageView, @DrawableRes placeHolder: Int, isCrossFade: Boolean, extra: Int): Target<Drawable>?

    fun loadGif(url: String?, imgView: ImageView, @DrawableRes placeHolder: Int, isCrossFade: Boolean, listener: RequestListener<Drawable>?, extra: Int): Target<Drawable>?

    fun loadGif(url: String?, target: ImageView, extra: Int): Target<Drawable>?

    fun loadUrl(model: String?, target: ImageView, extra: Int): Target<Drawable>?
    fun loadUrl(model: String?, target: ImageView, @DrawableRes placeHolder: Int, extra: Int): Target<Drawable>?
    fun loadUrl(model: String?, target: ImageView, @DrawableRes placeHolder: Int, listener: RequestListener<Drawable>?, extra: Int): Target<Drawable>?
    fun loadUrl(model: String?, target: ImageView, @DrawableRes placeHolder: Int, isCenterCrop: Boolean, extra: Int): Target<Drawable>?
    fun loadUrl(model: String?, target: ImageView, @DrawableRes placeHolder: Int, isCenterCrop: Boolean, isSkipMemoryCache: Boolean, extra: Int): Target<Drawable>?
    fun loadUrl(model: String?, target: ImageView, @DrawableRes placeHolder: Int, isCenterCrop: Boolean, isSkipMemoryCache: Boolean, listener: RequestListener<Drawable>?, extra: Int): Target<Drawable>?
    fun loadUrl(model: String?, target: ImageView, @DrawableRes placeHolder: Int, isCenterCrop: Boolean, isSkipMemoryCache: Boolean, transformation: BitmapTransformation?, extra: Int): Target<Drawable>?

    fun loadUrl(model: String?, target: ImageView, @DrawableRes placeHolder: Int, extra: Int, isCrossFade: Boolean): Target<Drawable>?

    /**
     * 加载webp
     */
    fun loadWebp(context: Context, url: String?, target: ImageView, extra: Int): Target<Drawable>?

    fun loadWebp(context: Context, url: String?, target: ImageView, @DrawableRes placeholder: Int, extra: Int): Target<Drawable>?

    fun loadWebp(context: Context, url: String?, target: ImageView, @DrawableRes placeHolder: Int, listener: RequestListener<Drawable>?, extra: Int): Target<Drawable>?

    fun loadWebp(context: Context, url: String?, target: ImageView, @DrawableRes placeHolder: Int, bitmapTransformation: BitmapTransformation?, format: DecodeFormat?, listener: RequestListener<Drawable>?, isCrossFade: Boolean, isSkipMemoryCache: Boolean, extra: Int): Target<Drawable>?

    fun loadWebp(context: Context, url: String?, target: ImageView, @DrawableRes placeHolder: Int, format: DecodeFormat?, listener: RequestListener<Drawable>?, extra: Int): Target<Drawable>?

    fun loadWebp(url: String?, target: ImageView, extra: Int): Target<Drawable>?

    fun loadWebp(url: String?, target: ImageView, @DrawableRes placeholder: Int, extra: Int): Target<Drawable>?

    /**
     * 预加载
     *
     * @param context   必须非空
     * @param isGifLoad 是否是加载Gif
     */
    fun preload(context: Context, url: String, isGifLoad: Boolean, listener: RequestListener<Drawable>?, extra: Int): Target<Drawable>?

    /**
     * 下载图片
     */
    fun downloadBitmap(context: Context, url: String, width: Int, height: Int, listener: RequestListener<Bitmap>?, extra: Int): Target<Bitmap>?

    fun downloadBitmap(
        context: Context,
        url: String,
        width: Int,
        height: Int,
        isCenterCrop: Boolean,
        isCenterInside: Boolean,
        isSkipMemoryCache: Boolean,
        isSkipDiskCache: Boolean,
        transformation: BitmapTransformation?,
        decodeFormat: DecodeFormat?,
        listener: RequestListener<Bitmap>?,
        extra: Int,
    ): Target<Bitmap>?

    fun downloadBitmap(context: Context, configUrl: String, listener: RequestListener<Bitmap>?, extra: Int): Target<Bitmap>?

    /**
     * 预加载图片
     */
    fun preload(
        context: Context,
        url: String,
        width: Int,
        height: Int,
        isGifLoad: Boolean,
        listener: RequestListener<Drawable>?,
        extra: Int,
    ): Target<Drawable>?

    fun preload(
        context: Context,
        url: String,
        width: Int,
        height: Int,
        isCenterCrop: Boolean,
        isCenterInside: Boolean,
        isSkipMemoryCache: Boolean,
        isSkipDiskCache: Boolean,
        transformation: BitmapTransformation?,
        decodeFormat: DecodeFormat?,
        listener: RequestListener<Drawable>?,
        extra: Int,
    ): Target<Drawable>?

    /**
     * 取消所有预加载
     */
    fun cancelAllPreload(context: Context)

    /**
     * 下载图片
     */
    fun download(context: Context, url: String, width: Int, height: Int, listener: RequestListener<Drawable>?, extra: Int): Target<Drawable>?

    fun download(
        context: Context,
        url: String,
        width: Int,
        height: Int,
        isCenterCrop: Boolean,
        isCenterInside: Boolean,
        isSkipMemoryCache: Boolean,
        isSkipDiskCache: Boolean,
        transformation: BitmapTransformation?,
        decodeFormat: DecodeFormat?,
        listener: RequestListener<Drawable>?,
        extra: Int,
    ): Target<Drawable>?

    fun download(context: Context, url: String, listener: RequestListener<Drawable>?, extra: Int): Target<Drawable>?

    fun universalPreload(context: Context, model: Any, extra: Int): Target<Drawable>?

    fun universalPreload(context: Context, model: Any, listener: RequestListener<Drawable>?, priority: Priority?, extra: Int): Target<Drawable>?

    fun universalDownload(context: Context, model: Any, extra: Int): Target<Drawable>?

    fun universalDownload(context: Context, model: Any, listener: RequestListener<Drawable>?, priority: Priority?, extra: Int): Target<Drawable>?

    /**
     * 加载图片到ImageView
     */
    fun universalLoadUrl(model: Any, target: ImageView, @DrawableRes placeHolder: Int, extra: Int): Target<Drawable>?

    fun universalLoadUrl(model: Any, target: ImageView, @DrawableRes placeHolder: Int, listener: RequestListener<Drawable>?, extra: Int): Target<Drawable>?

    fun universalLoadUrl(model: Any, target: ImageView, @DrawableRes placeHolder: Int, cacheOptions: CacheOptions, extra: Int): Target<Drawable>?

    fun universalLoadUrl(model: Any, target: ImageView, @DrawableRes placeHolder: Int, isHighPriority: Boolean, isCrossFade: Boolean, extra: Int): Target<Drawable>?

    fun universalLoadUrl(model: Any, target: ImageView, @DrawableRes placeHolder: Int, isHighPriority: Boolean, isCrossFade: Boolean, isSkipCache: Boolean, extra: Int): Target<Drawable>?

    fun universalLoadUrl(
        model: Any,
        target: ImageView,
        @DrawableRes placeHolder: Int,
        isHighPriority: Boolean,
        isCrossFade: Boolean,
        cacheOptions: CacheOptions,
        isCenterCrop: Boolean,
        extra: Int,
    ): Target<Drawable>?

    fun universalLoadUrl(
        model: Any,
        target: ImageView,
        @DrawableRes placeHolder: Int,
        listener: RequestListener<Drawable>?,
        isHighPriority: Boolean,
        isCrossFade: Boolean,
        cacheOptions: CacheOptions?,
        isCenterCrop: Boolean,
        extra: Int,
    ): Target<Drawable>?

    fun universalLoadUrl(
        model: Any,
        target: ImageView,
        @DrawableRes placeHolder: Int,
        listener: RequestListener<Drawable>?,
        isHighPriority: Boolean,
        isCrossFade: Boolean,
        cacheOptions: CacheOptions?,
        isCenterCrop: Boolean,
        extra: Int,
        skipCache: Boolean,
    ): Target<Drawable>?
}
