package app.glide;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;

import com.bumptech.glide.Glide;
import com.bumptech.glide.Priority;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.TransitionOptions;
import com.bumptech.glide.load.DecodeFormat;
import com.bumptech.glide.load.Key;
import com.bumptech.glide.load.Option;
import com.bumptech.glide.load.Transformation;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.bitmap.DownsampleStrategy;
import com.bumptech.glide.request.BaseRequestOptions;
import com.bumptech.glide.request.RequestListener;

import d.b.i0;
import d.b.j0;
import d.b.j_2;
import d.b.n0;
import d.b.s_2;

import java.io.File;
import java.net.URL;

/**
 * The Glide library specific extension of {@link
 * com.bumptech.glide.RequestBuilder}.
 */
public class GlideRequestBuilder<TranscodeType> extends RequestBuilder<TranscodeType> implements Cloneable {

  /**
   * Each override in this class only narrows the return type, so chains stay typed as
   * GlideRequestBuilder; the cast holds because the superclass returns this builder or a clone of
   * it. This constructor starts a builder for another transcode class from other's state;
   * getDownloadOnlyRequest uses it to switch to File.
   */
  public GlideRequestBuilder(@i0 Class<TranscodeType> transcodeClass,
                             @i0 RequestBuilder<?> other) {
    super(transcodeClass, other);
  }

  public GlideRequestBuilder(@i0 Glide glide, @i0 RequestManager requestManager,
                             @i0 Class<TranscodeType> transcodeClass, @i0 Context context) {
    super(glide, requestManager, transcodeClass, context);
  }

  /**
   * DOWNLOAD_ONLY_OPTIONS are applied after the copy is made, so wherever they set a value it wins
   * over the copied one. This builder itself is left unchanged.
   */
  @i0
  @j_2
  @Override
  public GlideRequestBuilder<File> getDownloadOnlyRequest() {
    return new GlideRequestBuilder<>(File.class, this).apply(DOWNLOAD_ONLY_OPTIONS);
  }

  @i0
  @j_2
  @Override
  public GlideRequestBuilder<TranscodeType> load(@j0 Bitmap bitmap) {
    return (GlideRequestBuilder<TranscodeType>) super.load(bitmap);
  }

  @i0
  @j_2
  @Override
  public GlideRequestBuilder<TranscodeType> load(@j0 Drawable drawable) {
    return (GlideRequestBuilder<TranscodeType>) super.load(drawable);
  }

  @i0
  @j_2
  @Override
  public GlideRequestBuilder<TranscodeType> load(@j0 String string) {
    return (GlideRequestBuilder<TranscodeType>) super.load(string);
  }

  @i0
  @j_2
  @Override
  public GlideRequestBuilder<TranscodeType> load(@j0 Uri uri) {
    return (GlideRequestBuilder<TranscodeType>) super.load(uri);
  }

  @i0
  @j_2
  @Override
  public GlideRequestBuilder<TranscodeType> load(@j0 File file) {
    return (GlideRequestBuilder<TranscodeType>) super.load(file);
  }

  @i0
  @j_2
  @Override
  public GlideRequestBuilder<TranscodeType> load(@j0 @n0 @s_2 Integer resourceId) {
    return (GlideRequestBuilder<TranscodeType>) super.load(resourceId);
  }

  @j_2
  @Deprecated
  @Override
  public GlideRequestBuilder<TranscodeType> load(@j0 URL url) {
    return (GlideRequestBuilder<TranscodeType>) super.load(url);
  }

  @i0
  @j_2
  @Override
  public GlideRequestBuilder<TranscodeType> load(@j0 byte[] model) {
    return (GlideRequestBuilder<TranscodeType>) super.load(model);
  }

  @i0
  @j_2
  @Override
  public GlideRequestBuilder<TranscodeType> load(@j0 Object model) {
    return (GlideRequestBuilder<TranscodeType>) super.load(model);
  }

  /**
   * Replaces every listener added so far, and null leaves none. Use addListener to keep the
   * earlier ones.
   */
  @i0
  @SuppressWarnings("unchecked")
  @j_2
  @Override
  public GlideRequestBuilder<TranscodeType> listener(@j0 RequestListener<TranscodeType> listener) {
    return (GlideRequestBuilder<TranscodeType>) super.listener(listener);
  }

  @SuppressWarnings("unchecked")
  @i0
  @j_2
  @Override
  public GlideRequestBuilder<TranscodeType> apply(
      @i0 BaseRequestOptions<?> requestOptions) {
    // Only options that are set on requestOptions replace those here; options it leaves unset keep
    // their current values.
    return (GlideRequestBuilder<TranscodeType>) super.apply(requestOptions);
  }

  @i0
  @j_2
  @SuppressWarnings("unchecked")
  @Override
  public GlideRequestBuilder<TranscodeType> transition(
      @i0 TransitionOptions<?, ? super TranscodeType> transitionOptions) {
    return (GlideRequestBuilder<TranscodeType>) super.transition(transitionOptions);
  }

  /**
   * Object.clone keeps the runtime class, so the cast cannot fail, and the copy can be changed
   * without touching this builder.
   */
  @j_2
  @Override
  public GlideRequestBuilder<TranscodeType> clone() {
    return (GlideRequestBuilder<TranscodeType>) super.clone();
  }

  /**
   * The error request is started only when this one fails.
   */
  @i0
  @Override
  public GlideRequestBuilder<TranscodeType> error(@j0 RequestBuilder<TranscodeType> errorBuilder) {
    return (GlideRequestBuilder<TranscodeType>) super.error(errorBuilder);
  }

  @i0
  @j_2
  @Override
  public GlideRequestBuilder<TranscodeType> thumbnail(@j0 RequestBuilder<TranscodeType> thumbnailRequest) {
    return (GlideRequestBuilder<TranscodeType>) super.thumbnail(thumbnailRequest);
  }

  @i0
  @j_2
  @Override
  @SafeVarargs
  public final GlideRequestBuilder<TranscodeType> thumbnail(@j0 RequestBuilder<TranscodeType>... thumbnailRequests) {
    return (GlideRequestBuilder<TranscodeType>) super.thumbnail(thumbnailRequests);
  }

  /**
   * sizeMultiplier must lie between 0 and 1, or an IllegalArgumentException is thrown; 0.25 on a
   * 400x400 target decodes the thumbnail at 100x100.
   */
  @i0
  @j_2
  @Override
  public GlideRequestBuilder<TranscodeType> thumbnail(float sizeMultiplier) {
    return (GlideRequestBuilder<TranscodeType>) super.thumbnail(sizeMultiplier);
  }

  /**
   * Appends to the listeners already set, unlike listener, which replaces them.
   */
  @i0
  @j_2
  @Override
  public GlideRequestBuilder<TranscodeType> addListener(@j0 RequestListener<TranscodeType> requestListener) {
    return (GlideRequestBuilder<TranscodeType>) super.addListener(requestListener);
  }

  @i0
  @j_2
  @Override
  public GlideRequestBuilder<TranscodeType> placeholder(@s_2 int resourceId) {
    return (GlideRequestBuilder<TranscodeType>) super.placeholder(resourceId);
  }

  @i0
  @j_2
  @Override
  public GlideRequestBuilder<TranscodeType> placeholder(@j0 Drawable drawable) {
    return (GlideRequestBuilder<TranscodeType>) super.placeholder(drawable);
  }

  @i0
  @j_2
  @Override
  public GlideRequestBuilder<TranscodeType> error(@s_2 int resourceId) {
    return (GlideRequestBuilder<TranscodeType>) super.error(resourceId);
  }

  @i0
  @j_2
  @Override
  public GlideRequestBuilder<TranscodeType> error(@j0 Drawable drawable) {
    return (GlideRequestBuilder<TranscodeType>) super.error(drawable);
  }

  @i0
  @j_2
  @Override
  public <Y> GlideRequestBuilder<TranscodeType> set(@i0 Option<Y> option, @i0 Y y) {
    return (GlideRequestBuilder<TranscodeType>) super.set(option, y);
  }

  @i0
  @j_2
  @Override
  public GlideRequestBuilder<TranscodeType> sizeMultiplier(float sizeMultiplier) {
    // The same 0 to 1 range applies; 0.5 on a 200x200 target decodes at 100x100.
    return (GlideRequestBuilder<TranscodeType>) super.sizeMultiplier(sizeMultiplier);
  }

  @i0
  @j_2
  @Override
  public GlideRequestBuilder<TranscodeType> skipMemoryCache(boolean b) {
    return (GlideRequestBuilder<TranscodeType>) super.skipMemoryCache(b);
  }

  @i0
  @j_2
  @Override
  public GlideRequestBuilder<TranscodeType> priority(@i0 Priority priority) {
    return (GlideRequestBuilder<TranscodeType>) super.priority(priority);
  }

  @i0
  @j_2
  @Override
  public GlideRequestBuilder<TranscodeType> fallback(@s_2 int resourceId) {
    return (GlideRequestBuilder<TranscodeType>) super.fallback(resourceId);
  }

  @i0
  @j_2
  @Override
  public GlideRequestBuilder<TranscodeType> fallback(@j0 Drawable drawable) {
    return (GlideRequestBuilder<TranscodeType>) super.fallback(drawable);
  }

  @i0
  @j_2
  @Override
  public GlideRequestBuilder<TranscodeType> theme(@j0 Resources.Theme theme) {
    return (GlideRequestBuilder<TranscodeType>) super.theme(theme);
  }

  @i0
  @j_2
  @Override
  public GlideRequestBuilder<TranscodeType> useUnlimitedSourceGeneratorsPool(boolean b) {
    return (GlideRequestBuilder<TranscodeType>) super.useUnlimitedSourceGeneratorsPool(b);
  }

  /**
   * When true, the load fails if the result is not already cached, instead of fetching it.
   */
  @i0
  @j_2
  @Override
  public GlideRequestBuilder<TranscodeType> onlyRetrieveFromCache(boolean onlyRetrieveFromCache) {
    return (GlideRequestBuilder<TranscodeType>) super.onlyRetrieveFromCache(onlyRetrieveFromCache);
  }

  @Override
  @i0
  @j_2
  public GlideRequestBuilder<TranscodeType> signature(@i0 Key signature) {
    // The key becomes part of the cache key, so a different key means results cached under the old
    // one are not reused.
    return (GlideRequestBuilder<TranscodeType>) super.signature(signature);
  }

  @Override
  @i0
  @j_2
  public GlideRequestBuilder<TranscodeType> downsample(@i0 DownsampleStrategy strategy) {
    return (GlideRequestBuilder<TranscodeType>) super.downsample(strategy);
  }

  /**
   * timeout is in milliseconds.
   */
  @Override
  @i0
  @j_2
  public GlideRequestBuilder<TranscodeType> timeout(int timeout) {
    return (GlideRequestBuilder<TranscodeType>) super.timeout(timeout);
  }

  @Override
  @i0
  @j_2
  public GlideRequestBuilder<TranscodeType> optionalCenterCrop() {
    return (GlideRequestBuilder<TranscodeType>) super.optionalCenterCrop();
  }

  @Override
  @i0
  @j_2
  public GlideRequestBuilder<TranscodeType> centerCrop() {
    return (GlideRequestBuilder<TranscodeType>) super.centerCrop();
  }

  @Override
  @i0
  @j_2
  public GlideRequestBuilder<TranscodeType> optionalCenterInside() {
    return (GlideRequestBuilder<TranscodeType>) super.optionalCenterInside();
  }

  @Override
  @i0
  @j_2
  public GlideRequestBuilder<TranscodeType> centerInside() {
    return (GlideRequestBuilder<TranscodeType>) super.centerInside();
  }

  @Override
  @i0
  @j_2
  public GlideRequestBuilder<TranscodeType> optionalFitCenter() {
    return (GlideRequestBuilder<TranscodeType>) super.optionalFitCenter();
  }

  @Override
  @i0
  @j_2
  public GlideRequestBuilder<TranscodeType> fitCenter() {
    return (GlideRequestBuilder<TranscodeType>) super.fitCenter();
  }

  @Override
  @i0
  @j_2
  public GlideRequestBuilder<TranscodeType> optionalCircleCrop() {
    return (GlideRequestBuilder<TranscodeType>) super.optionalCircleCrop();
  }

  @Override
  @i0
  @j_2
  public GlideRequestBuilder<TranscodeType> circleCrop() {
    return (GlideRequestBuilder<TranscodeType>) super.circleCrop();
  }

  @Override
  @i0
  @j_2
  public GlideRequestBuilder<TranscodeType> frame(long value) {
    // value is a time in microseconds into a video, so 1.5 seconds is 1_500_000.
    return (GlideRequestBuilder<TranscodeType>) super.frame(value);
  }

  @Override
  @i0
  @j_2
  public GlideRequestBuilder<TranscodeType> format(@i0 DecodeFormat format) {
    return (GlideRequestBuilder<TranscodeType>) super.format(format);
  }

  @Override
  @i0
  @j_2
  public GlideRequestBuilder<TranscodeType> disallowHardwareConfig() {
    return (GlideRequestBuilder<TranscodeType>) super.disallowHardwareConfig();
  }

  @Override
  @i0
  @j_2
  public GlideRequestBuilder<TranscodeType> useAnimationPool(boolean useAnimationPool) {
    return (GlideRequestBuilder<TranscodeType>) super.useAnimationPool(useAnimationPool);
  }

  @Override
  @i0
  @j_2
  public GlideRequestBuilder<TranscodeType> encodeQuality(int quality) {
    // quality must be between 0 and 100.
    return (GlideRequestBuilder<TranscodeType>) super.encodeQuality(quality);
  }

  @Override
  @i0
  @j_2
  public GlideRequestBuilder<TranscodeType> encodeFormat(@i0 Bitmap.CompressFormat format) {
    return (GlideRequestBuilder<TranscodeType>) super.encodeFormat(format);
  }

  @Override
  @i0
  @j_2
  public GlideRequestBuilder<TranscodeType> dontAnimate() {
    return (GlideRequestBuilder<TranscodeType>) super.dontAnimate();
  }

  @Override
  @i0
  @j_2
  public GlideRequestBuilder<TranscodeType> dontTransform() {
    // Clears transformations set before this call, so its order against transform, centerCrop and
    // similar calls matters.
    return (GlideRequestBuilder<TranscodeType>) super.dontTransform();
  }

  @Override
  @i0
  @j_2
  public GlideRequestBuilder<TranscodeType> override(int size) {
    // Same as override(size, size), so override(300) asks for a 300x300 target.
    return (GlideRequestBuilder<TranscodeType>) super.override(size);
  }

  @Override
  @i0
  @j_2
  public GlideRequestBuilder<TranscodeType> override(int width, int height) {
    return (GlideRequestBuilder<TranscodeType>) super.override(width, height);
  }

  @i0
  @j_2
  @Override
  public <Y> GlideRequestBuilder<TranscodeType> optionalTransform(@i0 Class<Y> resourceClass, @i0 Transformation<Y> transformation) {
    return (GlideRequestBuilder<TranscodeType>) super.optionalTransform(resourceClass, transformation);
  }

  @i0
  @j_2
  @Override
  public GlideRequestBuilder<TranscodeType> optionalTransform(@i0 Transformation<Bitmap> transformation) {
    return (GlideRequestBuilder<TranscodeType>) super.optionalTransform(transformation);
  }

  @i0
  @j_2
  @Override
  public <Y> GlideRequestBuilder<TranscodeType> transform(@i0 Class<Y> resourceClass, @i0 Transformation<Y> transformation) {
    return (GlideRequestBuilder<TranscodeType>) super.transform(resourceClass, transformation);
  }

  @i0
  @j_2
  @Override
  public GlideRequestBuilder<TranscodeType> transform(@i0 Transformation<Bitmap> transformation) {
    return (GlideRequestBuilder<TranscodeType>) super.transform(transformation);
  }

  @i0
  @j_2
  @Override
  public GlideRequestBuilder<TranscodeType> transform(@i0 Transformation<Bitmap>... transformations) {
    return (GlideRequestBuilder<TranscodeType>) super.transform(transformations);
  }

  @SuppressWarnings("deprecation")
  @Deprecated
  @i0
  @j_2
  @Override
  public GlideRequestBuilder<TranscodeType> transforms(@i0 Transformation<Bitmap>... transformations) {
    return (GlideRequestBuilder<TranscodeType>) super.transforms(transformations);
  }

  @i0
  @j_2
  @Override
  public GlideRequestBuilder<TranscodeType> decode(@i0 Class<?> resourceClass) {
    return (GlideRequestBuilder<TranscodeType>) super.decode(resourceClass);
  }

  @i0
  @j_2
  @Override
  public GlideRequestBuilder<TranscodeType> diskCacheStrategy(@i0 DiskCacheStrategy diskCacheStrategy) {
    return (GlideRequestBuilder<TranscodeType>) super.diskCacheStrategy(diskCacheStrategy);
  }
}
