/*
 * Wraps Glide as the app's image service, registered through the annotation below as the
 * IImageService implementation. Most load, preload and download paths follow the same order: find
 * the activity behind the context, stop if it is inactive, rewrite the source through
 * OssImageCompressureUtil for imageLevel, build a RequestOptions from the flags, then hand the
 * RequestBuilder to a sink. There are three sinks: an ImageView through into(view), a
 * SafetyPreloadTarget for preloads, and a submit() future for downloads. The many short overloads
 * only fill in default arguments and delegate to a full-parameter method. The only shared state is
 * preloadTargets, which both preload paths fill and cancelAllPreload empties, always under a lock
 * on the list itself.
 */
package app.glide

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Bitmap
import android.graphics.drawable.Drawable
import android.text.TextUtils
import android.util.Log
import android.widget.ImageView
import app.glide.api.CacheOptions
import app.glide.drawable.FadeLayerDrawable
import app.glide.preload.SafetyPreloadTarget
import app.log.Logger
import app.common.util.ActivityUtils
import com.bi.baseapi.image.ImageResource
import com.bi.baseapi.service.image.IImageService
import com.bi.basesdk.image.GlideConfiguration
import com.bi.basesdk.image.util.OssImageCompressureUtil
import com.bumptech.glide.Glide
import com.bumptech.glide.Priority
import com.bumptech.glide.integration.webp.decoder.WebpDrawable
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.DecodeFormat
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation
import com.bumptech.glide.load.resource.gif.GifDrawable
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.RequestOptions
import com.bumptech.glide.request.target.ImageViewTarget
import com.bumptech.glide.request.target.Target
import com.yy.mobile.util.log.MLog
import com.yy.mobile.util.taskexecutor.YYTaskExecutor
import androidx.annotation.DrawableRes
import androidx.core.content.ContextCompat
import tv.athena.annotation.ServiceRegister
import tv.athena.core.axis.AxisLifecycle
import tv.athena.util.RuntimeInfo
import java.lang.ref.WeakReference
import java.util.LinkedList

/**
 * Each RequestOptions below is a fresh, unlocked instance that its option calls change in place,
 * so the values those calls return are ignored on purpose, and this suppression silences the lint
 * check for it.
 */
@SuppressLint("CheckResult")
@ServiceRegister(serviceInterface = IImageService::class)
class GlideImageService : IImageService, AxisLifecycle {

    /**
     * Debug-level output under the same tag that the error paths use; only the listeners and the
     * trace line in universalLoadUrl call it.
     */
    private fun log(message: String) = Logger.debug("ImageService-Glide", message)

    override fun init() {
    }


    override fun unInit() {
    }


    /**
     * Wraps the RequestManager for this context in a GlideRequestFactory; unlike the other entry
     * points, it does no activity or URL checks first.
     */
    override fun with(context: Context): GlideRequestFactory {
        return GlideRequestFactory(Glide.with(context))
    }

    /**
     * Holds the targets started by both preload methods, oldest first. Weak references let a
     * target that nobody else holds be garbage-collected, and get() then returns null. The preload
     * methods cap it at 30 entries and cancelAllPreload empties it. Every access locks on this
     * list.
     */
    private val preloadTargets = LinkedList<WeakReference<Target<Drawable>>>()

    /**
     * Starts a low-priority background load of a URL into a SafetyPreloadTarget, records the
     * target and returns it. It returns null, with no Glide work done, when the activity is
     * inactive or the rewritten URL is empty.
     */
    override fun preload(
            context: Context, resource: String,
            width: Int, height: Int,
            attachLifecycle: Boolean,
            cropAspectRatio: Boolean,
            skipCache: Boolean,
            cacheData: Boolean,
            transformation: BitmapTransformation?,
            decodeFormat: DecodeFormat?,
            listener: RequestListener<Drawable>?,
            imageLevel: Int
    ): Target<Drawable>? {

        // When an activity is found, it gates the request here and also becomes the Glide
        // lifecycle owner further down.
        val activity = ActivityUtils.findActivity(context)
        if (activity != null) {
            // if context is activity and it's finished, skip
            if (!ActivityStates.isActive(activity)) {
                Logger.error("ImageService-Glide", "ImageView context is activity, and it's finishing or destroyed, rawResource=$resource")
                return null
            }
        } else {
            // With no activity found, the request still goes on after this log line, scoped by the
            // plain context.
            Logger.error("ImageService-Glide", "ImageView context is activity, null, rawResource=$resource")
        }
        // An empty result from the rewrite ends the call with null before any RequestManager is
        // fetched.
        val url = OssImageCompressureUtil.compressUrl(resource, imageLevel)
        if (TextUtils.isEmpty(url)) {
            return null
        }

        // Glide.with(activity) ties the request to that activity's lifecycle, so Glide pauses and
        // clears it as the activity stops and is destroyed.
        val requestManager = if (activity != null) {
            Glide.with(activity)
        } else {
            Glide.with(context)
        }

        val requestOptions = RequestOptions()
        requestOptions.priority(Priority.LOW)

        // Both sides must be positive for an override. The short overloads pass -1, -1, so the
        // SIZE_ORIGINAL of the preload target stays in effect.
        if (width > 0 && height > 0) {
            requestOptions.override(width, height)
        }

        // dontAnimate depends on attachLifecycle being false. Both short overloads pass false, so
        // their preloads never animate.
        if (!attachLifecycle) {
            requestOptions.dontAnimate()
        }

        if (cropAspectRatio) {
            requestOptions.centerCrop()
        }
        // The disk strategy is settled by the order of these steps. skipCache=true gives NONE and
        // false gives DATA, then cacheData=true forces DATA. Example: skipCache=true with
        // cacheData=true still skips the memory cache but writes DATA to disk. With
        // skipCache=false the result is DATA whatever cacheData is.
        if (skipCache) {
            requestOptions.skipMemoryCache(true)
            requestOptions.diskCacheStrategy(DiskCacheStrategy.NONE)
        } else {
            requestOptions.diskCacheStrategy(DiskCacheStrategy.DATA)
        }
        if (cacheData) {
            requestOptions.diskCacheStrategy(DiskCacheStrategy.DATA)
        }
        transformation?.let {
            requestOptions.transform(it)
        }

        decodeFormat?.let {
            requestOptions.format(it)
        }
        // listener() replaces any listeners already on the builder rather than adding to them, so
        // the caller's listener is the only one here.
        val builder = requestManager.asDrawable().apply(requestOptions).load(url)
        listener?.let {
            builder.listener(it)
        }
        // The request starts at this point. The target comes from the same RequestManager and asks
        // for the original size in both dimensions.
        val target = builder.into(SafetyPreloadTarget.create(requestManager, Target.SIZE_ORIGINAL, Target.SIZE_ORIGINAL))

        // With 30 entries held, the oldest is removed before the new one is added, so the list
        // never grows past 30. Example: at 30, removeFirst leaves 29 and addLast brings it back to
        // 30. A collected entry (get() is null) is just dropped. A live one is cleared through
        // this call's RequestManager, which cancels its load and releases its resource.
        synchronized(preloadTargets) {
            if (preloadTargets.size >= 30) {
                val clearTarget = preloadTargets.removeFirst().get()
                if (clearTarget != null) {
                    requestManager.clear(clearTarget)
                }
            }
            preloadTargets.addLast(WeakReference(target))
        }

        return target
    }

    /**
     * Full-size overload with no crop, no transformation and RGB_565 decoding. Because skipCache
     * is false, the disk strategy ends at DATA whether cacheData is true or false.
     */
    override fun preload(context: Context, resource: String, cacheData: Boolean, listener: RequestListener<Drawable>?, imageLevel: Int): Target<Drawable>? {
        return preload(context, resource, -1, -1, false, false, false, cacheData, null, DecodeFormat.PREFER_RGB_565, listener, imageLevel)
    }

    /**
     * Same defaults as above, but with the width/height override and centerCrop turned on.
     */
    override fun preload(context: Context, resource: String, width: Int, height: Int, cacheData: Boolean, listener: RequestListener<Drawable>?, imageLevel: Int): Target<Drawable>? {
        return preload(context, resource, width, height, false, true, false, cacheData, null, DecodeFormat.PREFER_RGB_565, listener, imageLevel)
    }


    /**
     * Preloads any model Glide accepts, not just URL strings, at a caller-chosen priority. It
     * records the target in the same capped list as preload and returns it, or returns null when
     * it stops early.
     */
    override fun universalPreload(
            context: Context, resource: Any,
            listener: RequestListener<Drawable>?,
            priority: Priority?,
            imageLevel: Int
    ): Target<Drawable>? {

        // This check runs before every other one: on a device flagged as low storage, no preload
        // starts, nothing is recorded and the caller gets null.
        if (GlideConfiguration.StorageFlags.isLowStorageDevice) {
            return null
        }

        val activity = ActivityUtils.findActivity(context)
        if (activity != null) {
            // if context is activity and it's finished, skip
            if (!ActivityStates.isActive(activity)) {
                Logger.error("ImageService-Glide", "ImageView context is activity, and it's finishing or destroyed, rawResource=$resource")
                return null
            }
        } else {
            Logger.error("ImageService-Glide", "ImageView context is activity, null, rawResource=$resource")
        }

        // The warning carries the caller's stack, captured by building a RuntimeException that is
        // never thrown. The load still goes ahead.
        if (!YYTaskExecutor.isMainThread()) { //只打印一下日志，不抛异常
            Logger.warn("ImageService-Glide", "Something wrong in Asynchronous thread %s",
                    Log.getStackTraceString(RuntimeException()))
        }
        // Strings are rewritten like URLs and ImageResource values are resized for imageLevel. Any
        // other model is passed to Glide as given.
        var urlLoad: Any? = resource
        if (urlLoad is String) {
            urlLoad = OssImageCompressureUtil.compressUrl(urlLoad, imageLevel)
        } else if (urlLoad is ImageResource) {
            urlLoad = OssImageCompressureUtil.resizeResource(imageLevel,
                    urlLoad)
        }
        // Only a string model can stop the call here, when the rewrite leaves it empty.
        if (urlLoad is String && TextUtils.isEmpty(urlLoad as String?)) {
            return null
        }

        val requestManager = if (activity != null) {
            Glide.with(activity)
        } else {
            Glide.with(context)
        }

        val requestOptions = RequestOptions()
        // A null priority falls back to LOW. The short overload passes LOW explicitly, so the two
        // cases end up the same.
        if (priority != null) {
            requestOptions.priority(priority)
        } else {
            requestOptions.priority(Priority.LOW)
        }
        // Unlike preload, the disk strategy and RGB_565 decoding are fixed here, and no size
        // override or crop is applied.
        requestOptions.diskCacheStrategy(DiskCacheStrategy.DATA)
        requestOptions.format(DecodeFormat.PREFER_RGB_565)


        val builder = requestManager.asDrawable().apply(requestOptions).load(urlLoad)
        listener?.let {
            builder.listener(it)
        }
        val target = builder.into(SafetyPreloadTarget.create(requestManager, Target.SIZE_ORIGINAL, Target.SIZE_ORIGINAL))
        // Same 30-entry cap, in the same list that preload uses; removeAt(0) evicts the oldest
        // entry, just as removeFirst does.
        synchronized(preloadTargets) {
            if (preloadTargets.size >= 30) {
                val clearTarget = preloadTargets.removeAt(0).get()
                if (clearTarget != null) {
                    requestManager.clear(clearTarget)
                }
            }
            preloadTargets.addLast(WeakReference(target))
        }

        return target
    }

    override fun universalPreload(context: Context, resource: Any, imageLevel: Int): Target<Drawable>? {
        return universalPreload(context, resource, null, Priority.LOW, imageLevel)
    }

    /**
     * Clears every still-reachable target that either preload method recorded, through a
     * RequestManager for the given context. Afterwards the list is empty. Download futures are
     * never recorded, so they are not cancelled here.
     */
    override fun cancelAllPreload(context: Context) {
        synchronized(preloadTargets) {
            // An empty list returns early, skipping both the log line and the Glide.with lookup.
            if (preloadTargets.isEmpty()) {
                return
            }
            Logger.info("ImageService-Glide", "cancelAllPreload")
            val requestManager = Glide.with(context)
            val iterator = preloadTargets.iterator()
            while (iterator.hasNext()) {
                val reference = iterator.next()
                reference.get()?.let {
                    requestManager.clear(it)
                }
                // Every entry is removed whether or not its target was still alive, which leaves
                // the list empty.
                iterator.remove()
            }
        }
    }

    /**
     * Loads any model without a view and returns the FutureTarget from submit(), which the caller
     * can wait on or cancel. It shares the activity check and model rewriting with
     * universalPreload but skips the low-storage and main-thread checks.
     */
    override fun universalDownload(
            context: Context, resource: Any,
            listener: RequestListener<Drawable>?,
            priority: Priority?,
            imageLevel: Int
    ): Target<Drawable>? {
        val activity = ActivityUtils.findActivity(context)
        if (activity != null) {
            // if context is activity and it's finished, skip
            if (!ActivityStates.isActive(activity)) {
                Logger.error("ImageService-Glide", "ImageView context is activity, and it's finishing or destroyed, rawResource=$resource")
                return null
            }
        } else {
            Logger.error("ImageService-Glide", "ImageView context is activity, null, rawResource=$resource")
        }

        var urlLoad: Any? = resource
        if (urlLoad is String) {
            urlLoad = OssImageCompressureUtil.compressUrl(urlLoad, imageLevel)
        } else if (urlLoad is ImageResource) {
            urlLoad = OssImageCompressureUtil.resizeResource(imageLevel, urlLoad)
        }
        if (urlLoad is String && TextUtils.isEmpty(urlLoad)) {
            return null
        }

        val requestManager = if (activity != null) {
            Glide.with(activity)
        } else {
            Glide.with(context)
        }

        val requestOptions = RequestOptions()
        // A null priority sets none here, which leaves Glide's default. The short overload passes
        // NORMAL.
        if (priority != null) {
            requestOptions.priority(priority)
        }
        requestOptions.diskCacheStrategy(DiskCacheStrategy.DATA)
        requestOptions.format(DecodeFormat.PREFER_RGB_565)

        val builder = requestManager.asDrawable().apply(requestOptions).load(urlLoad)
        listener?.let {
            builder.listener(it)
        }
        // submit() with no size arguments requests the image at its original dimensions.
        return builder.submit()
    }

    override fun universalDownload(context: Context, resource: Any, imageLevel: Int): Target<Drawable>? {
        return universalDownload(context, resource, null, Priority.NORMAL, imageLevel)
    }

    /**
     * Loads any model into an ImageView and returns the ViewTarget from into(view). With
     * transparent=true it cross-fades from the placeholder itself; otherwise it shows the result
     * with no animation. The other universalLoadUrl overloads all end up here.
     */
    override fun universalLoadUrl(
        resource: Any, view: ImageView,
        @DrawableRes placeholderResId: Int,
        listener: RequestListener<Drawable>?,
        resize: Boolean, transparent: Boolean,
        cacheOptions: CacheOptions?, fadeIn: Boolean,
        imageLevel: Int,
        dontTransform: Boolean
    ): Target<Drawable>? {
        // view.context is checked for null before it is passed to findActivity and Glide.with.
        if (view.context == null) {
            Logger.error("ImageService-Glide", "ImageView context is null, rawResource=$resource")
            return null
        }
        val activity = ActivityUtils.findActivity(view.context)
        if (activity != null) {
            // if context is activity and it's finished, skip
            if (!ActivityStates.isActive(activity)) {
                Logger.error("ImageService-Glide", "ImageView context is activity, and it's finishing or destroyed, rawResource=$resource")
                return null
            }
        } else {
            Logger.error("ImageService-Glide", "ImageView context is activity, null, rawResource=$resource")
        }

        var urlLoad: Any? = resource
        if (urlLoad is String) {
            urlLoad = OssImageCompressureUtil.compressUrl(urlLoad, imageLevel)
        } else if (urlLoad is ImageResource) {
            urlLoad = OssImageCompressureUtil.resizeResource(imageLevel, urlLoad)
        }
        // An empty rewritten string shows the placeholder at once, when one is given, and returns
        // null without starting a Glide request.
        if (urlLoad is String && TextUtils.isEmpty(urlLoad)) {
            if (placeholderResId != 0) {
                view.setImageResource(placeholderResId)
            }
            return null
        }

        val requestManager = if (activity != null) {
            Glide.with(activity)
        } else {
            Glide.with(view.context)
        }

        val requestOptions = RequestOptions()
        if (placeholderResId != 0) {
            requestOptions.placeholder(placeholderResId)
        }

        // When cacheOptions is given, it sets both the disk strategy and the skipMemoryCache flag,
        // which takes cacheOptions.enabled. Without it, disk caching defaults to DATA.
        if (cacheOptions != null) {
            requestOptions.diskCacheStrategy(cacheOptions.diskCacheStrategy)
            requestOptions.skipMemoryCache(cacheOptions.enabled)
        } else {
            // default
            requestOptions.diskCacheStrategy(DiskCacheStrategy.DATA)
        }

        // This runs after the cache choice above, so on low-storage devices it replaces any disk
        // strategy with NONE.
        if (GlideConfiguration.StorageFlags.isLowStorageDevice) {
            requestOptions.diskCacheStrategy(DiskCacheStrategy.NONE)
        }

        requestOptions.format(DecodeFormat.PREFER_RGB_565)

        // resize=true asks for the original size in both dimensions instead of the size measured
        // from the ImageView.
        if (resize) {
            requestOptions.override(Target.SIZE_ORIGINAL, Target.SIZE_ORIGINAL)
        }

        // dontTransform also stops into(view) from adding the transformation it would otherwise
        // derive from the ImageView's scale type.
        if (dontTransform) {
            requestOptions.dontTransform()
        }

        val builder = requestManager.asDrawable().apply(requestOptions).load(urlLoad)
        listener?.let {
            builder.listener(it)
        }
        // The caller's listener went in through listener() and this one is added through
        // addListener, so Glide calls both. If either returns true, Glide leaves the view to them.
        if (transparent) {

            // Returning true after the FadeLayerDrawable is placed tells Glide that the target is
            // already handled, so Glide does not set the image on top of it.
            builder.addListener(object : RequestListener<Drawable> {
                override fun onResourceReady(
                        resource: Drawable?, model: Any?, target: Target<Drawable>?,
                        dataSource: DataSource?, isFirstResource: Boolean
                ): Boolean {
                    log("onResourceReady->model=$model, dataResource=${dataSource?.name} $view")
                    // The fade applies only to an ImageViewTarget with a non-zero placeholder, a
                    // result that did not come from the memory cache, and a result that is not an
                    // animated WebP or GIF drawable. In every other case false is returned and
                    // Glide shows the image normally. Example: a memory-cache hit appears at once,
                    // with no fade.
                    if (target is ImageViewTarget<*> && placeholderResId != 0 &&
                            dataSource != DataSource.MEMORY_CACHE && resource !is WebpDrawable && resource !is GifDrawable) {
                        // The placeholder is the first layer and the loaded image the second; the
                        // placeholder drawable is fetched through the application context.
                        val temp = FadeLayerDrawable(arrayOf(
                                ContextCompat.getDrawable(RuntimeInfo.getAppContext(), placeholderResId),
                                resource
                        ), false)
                        // The 200 cross-fade duration is set before the drawable reaches the view,
                        // and the transition starts only afterwards. fadeIn chooses which of the
                        // two start calls runs.
                        temp.setCrossFadeDuration(200)
                        (target as? ImageViewTarget<*>)?.view?.setImageDrawable(temp)
                        if (!fadeIn) {
                            temp.startTransition(1)
                        } else {
                            temp.startTransitionWithoutFade(1)
                        }
                        return true
                    }
                    return false
                }

                override fun onLoadFailed(glideException: GlideException?, model: Any?, target: Target<Drawable>?, isFirstResource: Boolean): Boolean {
                    Logger.error("ImageService-Glide", "onLoadFailed->model=$model, cause=${glideException?.causes}, message=${glideException?.message}")
                    // The listener only logs the failure; returning false leaves Glide's usual
                    // failure handling in place.
                    return false
                }


            })
        } else {
            // builder.apply merges dontAnimate into the options already set, so without
            // transparent the image appears with no transition, and this listener only logs.
            builder.apply(RequestOptions().dontAnimate())
            builder.addListener(object : RequestListener<Drawable> {
                override fun onResourceReady(resource: Drawable?, model: Any?, target: Target<Drawable>?, dataSource: DataSource?, isFirstResource: Boolean): Boolean {
                    log("onResourceReady->model=$model, dataResource=${dataSource?.name} $view ")
                    return false
                }

                override fun onLoadFailed(glideException: GlideException?, model: Any?, target: Target<Drawable>?, isFirstResource: Boolean): Boolean {
                    Logger.error("ImageService-Glide", "onLoadFailed->model=$model, cause=${glideException?.causes}, message=${glideException?.message}")
                    return false
                }
            })
        }
        // into(view) replaces any earlier Glide request on this view before it starts the new one.
        log("Load Image $urlLoad -> $view  PreRequest: ${view.tag}")
        return builder.into(view)
    }

    /**
     * Same as the full form, with dontTransform fixed to false.
     */
    override fun universalLoadUrl(resource: Any, view: ImageView, @DrawableRes placeholderResId: Int, listener: RequestListener<Drawable>?, resize: Boolean, transparent: Boolean, cacheOptions: CacheOptions?, fadeIn: Boolean, imageLevel: Int): Target<Drawable>? {
        return universalLoadUrl(resource, view, placeholderResId, listener, resize, transparent, cacheOptions, fadeIn, imageLevel, false)
    }

    /**
     * Shortest form: no listener, no resize, the placeholder cross-fade on, default caching and
     * fadeIn off.
     */
    override fun universalLoadUrl(resource: Any, view: ImageView, placeholderResId: Int, imageLevel: Int): Target<Drawable>? {
        return universalLoadUrl(resource, view, placeholderResId, null, false, true, null, false, imageLevel)
    }

    override fun universalLoadUrl(resource: Any, view: ImageView, placeholderResId: Int, cacheOptions: CacheOptions, imageLevel: Int): Target<Drawable>? {
        return universalLoadUrl(resource, view, placeholderResId, null, false, true, cacheOptions, false, imageLevel)
    }

    override fun universalLoadUrl(resource: Any, view: ImageView, placeholderResId: Int, listener: RequestListener<Drawable>?, imageLevel: Int): Target<Drawable>? {
        return universalLoadUrl(resource, view, placeholderResId, listener, false, true, null, false, imageLevel)
    }

    /**
     * Leaves the cache options at the default and fadeIn off, and passes resize and transparent
     * through from the caller.
     */
    override fun universalLoadUrl(resource: Any, view: ImageView, placeholderResId: Int, resize: Boolean, transparent: Boolean, imageLevel: Int): Target<Drawable>? {
        return universalLoadUrl(resource, view, placeholderResId, null, resize, transparent, null, false, imageLevel)
    }

    override fun universalLoadUrl(resource: Any, view: ImageView, placeholderResId: Int, resize: Boolean, transparent: Boolean, fadeIn: Boolean, imageLevel: Int): Target<Drawable>? {
        return universalLoadUrl(resource, view, placeholderResId, null, resize, transparent, null, fadeIn, imageLevel)
    }

    override fun universalLoadUrl(resource: Any, view: ImageView, placeholderResId: Int, resize: Boolean, transparent: Boolean, cacheOptions: CacheOptions, fadeIn: Boolean, imageLevel: Int): Target<Drawable>? {
        return universalLoadUrl(resource, view, placeholderResId, null, resize, transparent, cacheOptions, fadeIn, imageLevel)
    }


    /**
     * Fetches a URL as a Drawable without a view, through submit(). Here cacheData alone picks the
     * disk strategy (true gives DATA, false gives NONE), and skipCache affects only the memory
     * cache. It returns null for an inactive activity or an empty rewritten URL.
     */
    override fun download(
        context: Context,
        resource: String,
        width: Int,
        height: Int,
        attachLifecycle: Boolean,
        cropAspectRatio: Boolean,
        skipCache: Boolean,
        cacheData: Boolean,
        transformation: BitmapTransformation?,
        decodeFormat: DecodeFormat?,
        listener: RequestListener<Drawable>?,
        imageLevel: Int
    ): Target<Drawable>? {
        val activity = ActivityUtils.findActivity(context)
        if (activity != null) {
            // if context is activity and it's finished, skip
            if (!ActivityStates.isActive(activity)) {
                Logger.error("ImageService-Glide", "ImageView context is activity, and it's finishing or destroyed, rawResource=$resource")
                return null
            }
        } else {
            Logger.error("ImageService-Glide", "ImageView context is activity, null, rawResource=$resource")
        }
        val url = OssImageCompressureUtil.compressUrl(resource, imageLevel)
        if (TextUtils.isEmpty(url)) {
            return null
        }

        val requestManager = if (activity != null) {
            Glide.with(activity)
        } else {
            Glide.with(context)
        }

        val requestOptions = RequestOptions()
        // Only positive sizes give an override; the -1 values from the short overloads leave
        // submit() at the original size.
        if (width > 0 && height > 0) {
            requestOptions.override(width, height)
        }

        if (!attachLifecycle) {
            requestOptions.dontAnimate()
        }

        if (cropAspectRatio) {
            requestOptions.centerCrop()
        }
        if (skipCache) {
            requestOptions.skipMemoryCache(true)
        }
        if (cacheData) {
            requestOptions.diskCacheStrategy(DiskCacheStrategy.DATA)
        } else {
            requestOptions.diskCacheStrategy(DiskCacheStrategy.NONE)
        }
        transformation?.let {
            requestOptions.transform(it)
        }

        decodeFormat?.let {
            requestOptions.format(it)
        }
        val builder = requestManager.asDrawable().apply(requestOptions).load(url)
        listener?.let {
            builder.listener(it)
        }
        return builder.submit()
    }

    /**
     * Builds the same options as download, but asBitmap forces a Bitmap result, so an animated
     * source comes back as a single static frame.
     */
    override fun downloadBitmap(
        context: Context,
        resource: String,
        width: Int,
        height: Int,
        attachLifecycle: Boolean,
        cropAspectRatio: Boolean,
        skipCache: Boolean,
        cacheData: Boolean,
        transformation: BitmapTransformation?,
        decodeFormat: DecodeFormat?,
        listener: RequestListener<Bitmap>?,
        imageLevel: Int
    ): Target<Bitmap>? {
        val activity = ActivityUtils.findActivity(context)
        if (activity != null) {
            // if context is activity and it's finished, skip
            if (!ActivityStates.isActive(activity)) {
                Logger.error("ImageService-Glide", "ImageView context is activity, and it's finishing or destroyed, rawResource=$resource")
                return null
            }
        } else {
            Logger.error("ImageService-Glide", "ImageView context is activity, null, rawResource=$resource")
        }
        val url = OssImageCompressureUtil.compressUrl(resource, imageLevel)
        if (TextUtils.isEmpty(url)) {
            return null
        }

        val requestManager = if (activity != null) {
            Glide.with(activity)
        } else {
            Glide.with(context)
        }

        val requestOptions = RequestOptions()
        if (width > 0 && height > 0) {
            requestOptions.override(width, height)
        }

        if (!attachLifecycle) {
            requestOptions.dontAnimate()
        }

        if (cropAspectRatio) {
            requestOptions.centerCrop()
        }
        if (skipCache) {
            requestOptions.skipMemoryCache(true)
        }
        if (cacheData) {
            requestOptions.diskCacheStrategy(DiskCacheStrategy.DATA)
        } else {
            requestOptions.diskCacheStrategy(DiskCacheStrategy.NONE)
        }

        transformation?.let {
            requestOptions.transform(it)
        }

        decodeFormat?.let {
            requestOptions.format(it)
        }
        val builder = requestManager.asBitmap().apply(requestOptions).load(url)
        listener?.let {
            builder.listener(it)
        }
        return builder.submit()
    }

    /**
     * Original size, no crop, memory cache in use, no disk caching (cacheData is false) and
     * RGB_565 decoding.
     */
    override fun download(context: Context, resource: String, listener: RequestListener<Drawable>?, imageLevel: Int): Target<Drawable>? {
        return download(context, resource, -1, -1, false, false, false, false, null, DecodeFormat.PREFER_RGB_565, listener, imageLevel)
    }

    override fun downloadBitmap(context: Context, resource: String, listener: RequestListener<Bitmap>?, imageLevel: Int): Target<Bitmap>? {
        return downloadBitmap(context, resource, -1, -1, false, false, false, false, null, DecodeFormat.PREFER_RGB_565, listener, imageLevel)
    }

    /**
     * Sized variant with centerCrop on and the same caching as the overload above.
     */
    override fun download(context: Context, resource: String, width: Int, height: Int, listener: RequestListener<Drawable>?, imageLevel: Int): Target<Drawable>? {
        return download(context, resource, width, height, false, true, false, false, null, DecodeFormat.PREFER_RGB_565, listener, imageLevel)
    }

    override fun downloadBitmap(context: Context, resource: String, width: Int, height: Int, listener: RequestListener<Bitmap>?, imageLevel: Int): Target<Bitmap>? {
        return downloadBitmap(context, resource, width, height, false, true, false, false, null, DecodeFormat.PREFER_RGB_565, listener, imageLevel)
    }

    /**
     * Loads a drawable resource id into the view, with the same activity check and option rules as
     * the URL form of load, but with no imageLevel rewriting. For transparent, it attaches a
     * PlaceholderListener.
     */
    override fun load(
        context: Context,
        @DrawableRes resourcesId: Int,
        view: ImageView,
        @DrawableRes placeholderResId: Int,
        attachLifecycle: Boolean,
        cropAspectRatio: Boolean,
        cacheData: Boolean,
        transformation: BitmapTransformation?,
        decodeFormat: DecodeFormat?,
        listener: RequestListener<Drawable>?,
        resize: Boolean,
        transparent: Boolean,
        imageLevel: Int
    ): Target<Drawable>? {

        if (view.context == null) {
            Logger.error("ImageService-Glide", "ImageView context is null, rawResource=$resourcesId")
            return null
        }
        val activity = ActivityUtils.findActivity(view.context)
        if (activity != null) {
            // if context is activity and it's finished, skip
            if (!ActivityStates.isActive(activity)) {
                Logger.error("ImageService-Glide", "ImageView context is activity, isFinishing or isDestroyed, rawResource=$resourcesId")
                return null
            }
        } else {
            Logger.error("ImageService-Glide", "ImageView context is activity, null, rawResource=$resourcesId")
        }

        // Zero is never a valid resource id, so it is treated like an empty URL: the placeholder
        // is shown if there is one, otherwise an error is logged, and no request starts.
        if (resourcesId == 0) {
            if (placeholderResId != 0) {
                view.setImageResource(placeholderResId)
            } else {
                MLog.error("ImageService-Glide", "load imageRes == 0")
            }
            return null
        }

        val requestManager = if (activity != null) {
            Glide.with(activity)
        } else {
            Glide.with(view.context)
        }

        val requestOptions = RequestOptions()
        if (placeholderResId != 0) {
            requestOptions.placeholder(placeholderResId)
        }

        if (!attachLifecycle) {
            requestOptions.dontAnimate()
        }

        if (cropAspectRatio) {
            requestOptions.centerCrop()
        }

        // cacheData=false turns off both memory and disk caching; true keeps the memory cache and
        // uses DATA on disk. The low-storage check below then forces disk NONE in either case.
        if (cacheData) {
            requestOptions.diskCacheStrategy(DiskCacheStrategy.DATA)
        } else {
            requestOptions.skipMemoryCache(true)
            requestOptions.diskCacheStrategy(DiskCacheStrategy.NONE)
        }

        if (GlideConfiguration.StorageFlags.isLowStorageDevice) {
            requestOptions.diskCacheStrategy(DiskCacheStrategy.NONE)
        }

        transformation?.let {
            requestOptions.transform(it)
        }

        decodeFormat?.let {
            requestOptions.format(it)
        }

        if (resize) {
            requestOptions.override(Target.SIZE_ORIGINAL, Target.SIZE_ORIGINAL)
        }
        val builder = requestManager.asDrawable().apply(requestOptions).load(resourcesId)
        listener?.let {
            builder.listener(it)
        }
        // PlaceholderListener is added after the caller's listener, so both run, and its true
        // result keeps Glide from replacing the fade.
        if (transparent) {
            builder.addListener(PlaceholderListener(placeholderResId))
        }
        return builder.into(view)
    }

    /**
     * URL form of load. Every loadUrl and loadGif overload that takes a string ends here, and for
     * transparent it attaches a PlaceholderLoadListener.
     */
    override fun load(
        context: Context,
        resource: String?,
        view: ImageView,
        @DrawableRes placeholderResId: Int,
        attachLifecycle: Boolean,
        cropAspectRatio: Boolean,
        cacheData: Boolean,
        transformation: BitmapTransformation?,
        decodeFormat: DecodeFormat?,
        listener: RequestListener<Drawable>?,
        resize: Boolean,
        transparent: Boolean,
        imageLevel: Int
    ): Target<Drawable>? {
        if (view.context == null) {
            Logger.error("ImageService-Glide", "ImageView context is null, rawResource=$resource")
            return null
        }
        val activity = ActivityUtils.findActivity(view.context)
        if (activity != null) {
            // if context is activity and it's finished, skip
            if (!ActivityStates.isActive(activity)) {
                Logger.error("ImageService-Glide", "ImageView context is activity, isFinishing or isDestroyed, rawResource=$resource")
                return null
            }
        } else {
            Logger.error("ImageService-Glide", "ImageView context is activity, null, rawResource=$resource")
        }
        // resource may be null. When the rewrite gives an empty result, the placeholder is shown
        // if there is one, otherwise an error is logged, and the call returns null.
        val url = OssImageCompressureUtil.compressUrl(resource, imageLevel)
        if (TextUtils.isEmpty(url)) {
            if (placeholderResId != 0) {
                view.setImageResource(placeholderResId)
            } else {
                MLog.error("ImageService-Glide", "load processedUrl isEmpty")
            }
            return null
        }
        val requestManager = if (activity != null) {
            Glide.with(activity)
        } else {
            Glide.with(view.context)
        }

        val requestOptions = RequestOptions()
        if (placeholderResId != 0) {
            requestOptions.placeholder(placeholderResId)
        }

        if (!attachLifecycle) {
            requestOptions.dontAnimate()
        }

        if (cropAspectRatio) {
            requestOptions.centerCrop()
        }

        // Same rule as the resource-id form: without cacheData, the load goes to neither the
        // memory nor the disk cache.
        if (cacheData) {
            requestOptions.diskCacheStrategy(DiskCacheStrategy.DATA)
        } else {
            requestOptions.skipMemoryCache(true)
            requestOptions.diskCacheStrategy(DiskCacheStrategy.NONE)
        }
        if (GlideConfiguration.StorageFlags.isLowStorageDevice) {
            requestOptions.diskCacheStrategy(DiskCacheStrategy.NONE)
        }

        transformation?.let {
            requestOptions.transform(it)
        }

        decodeFormat?.let {
            requestOptions.format(it)
        }

        if (resize) {
            requestOptions.override(Target.SIZE_ORIGINAL, Target.SIZE_ORIGINAL)
        }
        val builder = requestManager.asDrawable().apply(requestOptions).load(url)
        listener?.let {
            builder.listener(it)
        }
        if (transparent) {
            builder.addListener(PlaceholderLoadListener(placeholderResId))
        }
        return builder.into(view)
    }

    /**
     * loadUrl defaults: attachLifecycle false (so dontAnimate), no crop, cacheData true, RGB_565,
     * no resize and transparent on. With placeholder 0, as here, the listener's fade never
     * applies.
     */
    override fun loadUrl(url: String?, view: ImageView, imageLevel: Int): Target<Drawable>? {
        return load(view.context, url, view, 0, false, false, true, null, DecodeFormat.PREFER_RGB_565, null, false, true, imageLevel)
    }

    override fun loadUrl(url: String?, view: ImageView, @DrawableRes placeholderResId: Int, imageLevel: Int): Target<Drawable>? {
        return load(view.context, url, view, placeholderResId, false, false, true, null, DecodeFormat.PREFER_RGB_565, null, false, true, imageLevel)
    }

    override fun loadUrl(url: String?, view: ImageView, @DrawableRes placeholderResId: Int, transparent: Boolean, imageLevel: Int): Target<Drawable>? {
        return load(view.context, url, view, placeholderResId, false, false, true, null, DecodeFormat.PREFER_RGB_565, null, false, transparent, imageLevel)
    }

    override fun loadUrl(url: String?, view: ImageView, @DrawableRes placeholderResId: Int, imageLevel: Int, resize: Boolean): Target<Drawable>? {
        return load(view.context, url, view, placeholderResId, false, false, true, null, DecodeFormat.PREFER_RGB_565, null, resize, true, imageLevel)
    }

    override fun loadUrl(url: String?, view: ImageView, @DrawableRes placeholderResId: Int, listener: RequestListener<Drawable>?, imageLevel: Int): Target<Drawable>? {
        return load(view.context, url, view, placeholderResId, false, false,
                true, null,
                DecodeFormat.PREFER_RGB_565,
                listener, false, true, imageLevel)
    }

    override fun loadUrl(url: String?, view: ImageView, @DrawableRes placeholderResId: Int, cropAspectRatio: Boolean, cacheData: Boolean, imageLevel: Int): Target<Drawable>? {
        return load(view.context, url, view, placeholderResId, false, cropAspectRatio, cacheData, null, DecodeFormat.PREFER_RGB_565, null, false, true, imageLevel)
    }

    override fun loadUrl(url: String?, view: ImageView, @DrawableRes placeholderResId: Int, cropAspectRatio: Boolean, cacheData: Boolean, transformation: BitmapTransformation?, imageLevel: Int): Target<Drawable>? {
        return load(view.context, url, view, placeholderResId, false, cropAspectRatio, cacheData, transformation, DecodeFormat.PREFER_RGB_565, null, false, true, imageLevel)
    }

    /**
     * loadGif passes attachLifecycle=true, so dontAnimate is skipped, and a null decodeFormat, so
     * no format is forced. asDrawable can then return an animated GifDrawable.
     */
    override fun loadGif(url: String?, view: ImageView, imageLevel: Int): Target<Drawable>? {
        return load(view.context, url, view, 0, true, false, true, null, null, null, false, true, imageLevel)
    }

    override fun loadGif(url: String?, view: ImageView, @DrawableRes placeholderResId: Int, imageLevel: Int): Target<Drawable>? {
        return load(view.context, url, view, placeholderResId, true, false, true, null, null, null, false, true, imageLevel)
    }

    override fun loadGif(url: String?, view: ImageView, @DrawableRes placeholderResId: Int, listener: RequestListener<Drawable>?, imageLevel: Int): Target<Drawable>? {
        return load(view.context, url, view, placeholderResId, true, false, true, null, null, listener, false, true, imageLevel)
    }

    /**
     * The resource-id form goes through the Int overload of load, with the same GIF defaults.
     */
    override fun loadGif(@DrawableRes resourcesId: Int, view: ImageView, @DrawableRes placeholderResId: Int, listener: RequestListener<Drawable>?, imageLevel: Int): Target<Drawable>? {
        return load(view.context, resourcesId, view, placeholderResId, true, false, true, null, null, listener, false, true, imageLevel)
    }

    override fun loadGif(url: String?, view: ImageView, @DrawableRes placeholderResId: Int, cacheData: Boolean, listener: RequestListener<Drawable>?, imageLevel: Int): Target<Drawable>? {
        return load(view.context, url, view, placeholderResId, true, false, cacheData, null, null, listener, false, true, imageLevel)
    }

    override fun loadGif(url: String?, view: ImageView, @DrawableRes placeholderResId: Int, cacheData: Boolean, imageLevel: Int): Target<Drawable>? {
        return load(view.context, url, view, placeholderResId, true, false, cacheData, null, null, null, false, true, imageLevel)
    }

    /**
     * Every loadWebp overload funnels into the full one below. The shorter ones default to
     * RGB_565, no transformation, no resize and transparent on.
     */
    override fun loadWebp(url: String?, view: ImageView, imageLevel: Int): Target<Drawable>? {
        return loadWebp(view.context, url, view, imageLevel)
    }

    override fun loadWebp(context: Context, url: String?, view: ImageView, imageLevel: Int): Target<Drawable>? {
        return loadWebp(context, url, view, 0, null, DecodeFormat.PREFER_RGB_565, null, false, true, imageLevel)
    }

    override fun loadWebp(url: String?, view: ImageView, placeholderResId: Int, imageLevel: Int): Target<Drawable>? {
        return loadWebp(view.context, url, view, placeholderResId, imageLevel)
    }

    override fun loadWebp(context: Context, url: String?, view: ImageView, @DrawableRes placeholderResId: Int, imageLevel: Int): Target<Drawable>? {
        return loadWebp(context, url, view, placeholderResId, null, DecodeFormat.PREFER_RGB_565, null, false, true, imageLevel)
    }

    override fun loadWebp(context: Context, url: String?, view: ImageView, @DrawableRes placeholderResId: Int, listener: RequestListener<Drawable>?, imageLevel: Int): Target<Drawable>? {
        return loadWebp(context, url, view, placeholderResId, null, DecodeFormat.PREFER_RGB_565, listener, false, true, imageLevel)
    }

    override fun loadWebp(context: Context, url: String?, view: ImageView, @DrawableRes placeholderResId: Int, decodeFormat: DecodeFormat?, listener: RequestListener<Drawable>?, imageLevel: Int): Target<Drawable>? {
        return loadWebp(context, url, view, placeholderResId, null, decodeFormat, listener, false, true, imageLevel)
    }

    /**
     * Unlike load, this always uses DATA on disk (NONE on low-storage devices), never skips the
     * memory cache, and applies neither dontAnimate nor centerCrop.
     */
    override fun loadWebp(context: Context, url: String?, view: ImageView, @DrawableRes placeholderResId: Int, transformation: BitmapTransformation?, decodeFormat: DecodeFormat?, listener: RequestListener<Drawable>?, resize: Boolean, transparent: Boolean, imageLevel: Int): Target<Drawable>? {


        if (view.context == null) {
            Logger.error("ImageService-Glide", "ImageView context is null, rawResource=$url")
            return null
        }
        val activity = ActivityUtils.findActivity(view.context)
        if (activity != null) {
            // if context is activity and it's finished, skip
            if (!ActivityStates.isActive(activity)) {
                Logger.error("ImageService-Glide", "ImageView context is activity, and it's finishing or destroyed, rawResource=$url")
                return null
            }
        } else {
            Logger.error("ImageService-Glide", "ImageView context is activity, null, rawResource=$url")
        }
        // An empty rewritten URL shows the placeholder or logs an error, then returns null without
        // a request.
        val processedUrl = OssImageCompressureUtil.compressUrl(url, imageLevel)
        if (TextUtils.isEmpty(processedUrl)) {
            if (placeholderResId != 0) {
                view.setImageResource(placeholderResId)
            } else {
                MLog.error("ImageService-Glide", "loadWebp processedUrl isEmpty")
            }
            return null
        }
        val requestManager = if (activity != null) {
            Glide.with(activity)
        } else {
            Glide.with(view.context)
        }

        val requestOptions = RequestOptions()

        requestOptions.diskCacheStrategy(DiskCacheStrategy.DATA)

        if (GlideConfiguration.StorageFlags.isLowStorageDevice) {
            requestOptions.diskCacheStrategy(DiskCacheStrategy.NONE)
        }

        if (placeholderResId != 0) {
            requestOptions.placeholder(placeholderResId)
        }
        transformation?.let {
            requestOptions.transform(it)

        }

        decodeFormat?.let {
            requestOptions.format(it)
        }

        if (resize) {
            requestOptions.override(Target.SIZE_ORIGINAL, Target.SIZE_ORIGINAL)
        }

        val builder = requestManager.asDrawable().apply(requestOptions).load(processedUrl)
        listener?.let {
            builder.listener(it)
        }
        // WebpPlaceholderListener never fades a WebpDrawable, so an animated WebP result is left
        // for Glide to display directly.
        if (transparent) {
            builder.addListener(WebpPlaceholderListener(placeholderResId))
        }
        return builder.into(view)
    }

    override fun loadUrl(url: String?, view: ImageView, @DrawableRes placeholderResId: Int, animation: Boolean, cropAspectRatio: Boolean, listener: RequestListener<Drawable>?, imageLevel: Int): Target<Drawable>? {
        return load(view.context, url, view, placeholderResId, false, animation, cropAspectRatio, null, DecodeFormat.PREFER_RGB_565, listener, false, true, imageLevel)
    }
}
