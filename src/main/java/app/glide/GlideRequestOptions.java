package app.glide;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

import com.bumptech.glide.Priority;
import com.bumptech.glide.load.DecodeFormat;
import com.bumptech.glide.load.Key;
import com.bumptech.glide.load.Option;
import com.bumptech.glide.load.Transformation;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.bitmap.DownsampleStrategy;
import com.bumptech.glide.request.BaseRequestOptions;
import com.bumptech.glide.request.RequestOptions;

import d.b.i0;
import d.b.j0;
import d.b.j_2;
import d.b.s_2;

/**
 * The Glide library specific extension of {@link com.bumptech.glide.request.RequestOptions}.
 */
public final class GlideRequestOptions extends RequestOptions implements Cloneable {

  /**
   * Each override below only narrows the return type, so chained calls stay typed as
   * GlideRequestOptions. The cast holds because the superclass returns either this instance or a
   * clone of it, and clone keeps the runtime class.
   */
  @i0
  @j_2
  @Override
  public GlideRequestOptions optionalCenterCrop() {
    return (GlideRequestOptions) super.optionalCenterCrop();
  }

  @i0
  @j_2
  @Override
  public GlideRequestOptions optionalCenterInside() {
    return (GlideRequestOptions) super.optionalCenterInside();
  }

  @i0
  @j_2
  @Override
  public GlideRequestOptions optionalCircleCrop() {
    return (GlideRequestOptions) super.optionalCircleCrop();
  }

  @i0
  @j_2
  @Override
  public GlideRequestOptions optionalFitCenter() {
    return (GlideRequestOptions) super.optionalFitCenter();
  }

  @i0
  @j_2
  @Override
  public GlideRequestOptions optionalTransform(@i0 Transformation<Bitmap> transformation) {
    return (GlideRequestOptions) super.optionalTransform(transformation);
  }

  @i0
  @j_2
  @Override
  public <Y> GlideRequestOptions optionalTransform(@i0 Class<Y> resourceClass,
                                                   @i0 Transformation<Y> transformation) {
    return (GlideRequestOptions) super.optionalTransform(resourceClass, transformation);
  }

  /**
   * Same as override(size, size), so override(100) asks for a 100x100 target.
   */
  @i0
  @j_2
  @Override
  public GlideRequestOptions override(int size) {
    return (GlideRequestOptions) super.override(size);
  }

  @i0
  @j_2
  @Override
  public GlideRequestOptions override(int width, int height) {
    return (GlideRequestOptions) super.override(width, height);
  }

  @i0
  @j_2
  @Override
  public GlideRequestOptions placeholder(@s_2 int resourceId) {
    return (GlideRequestOptions) super.placeholder(resourceId);
  }

  @i0
  @j_2
  @Override
  public GlideRequestOptions placeholder(@j0 Drawable drawable) {
    return (GlideRequestOptions) super.placeholder(drawable);
  }

  @i0
  @j_2
  @Override
  public GlideRequestOptions priority(@i0 Priority priority) {
    return (GlideRequestOptions) super.priority(priority);
  }

  @i0
  @j_2
  @Override
  public <Y> GlideRequestOptions set(@i0 Option<Y> option, @i0 Y value) {
    return (GlideRequestOptions) super.set(option, value);
  }

  /**
   * The key becomes part of the cache key, so a different key means cached results made under the
   * old one are not reused.
   */
  @i0
  @j_2
  @Override
  public GlideRequestOptions signature(@i0 Key key) {
    return (GlideRequestOptions) super.signature(key);
  }

  /**
   * sizeMultiplier must lie between 0 and 1, or an IllegalArgumentException is thrown; 0.5 on a
   * 200x200 target decodes at 100x100.
   */
  @i0
  @j_2
  @Override
  public GlideRequestOptions sizeMultiplier(float sizeMultiplier) {
    return (GlideRequestOptions) super.sizeMultiplier(sizeMultiplier);
  }

  @i0
  @j_2
  @Override
  public GlideRequestOptions skipMemoryCache(boolean skip) {
    return (GlideRequestOptions) super.skipMemoryCache(skip);
  }

  @i0
  @j_2
  @Override
  public GlideRequestOptions theme(@j0 Resources.Theme theme) {
    return (GlideRequestOptions) super.theme(theme);
  }

  @i0
  @j_2
  @Override
  public GlideRequestOptions timeout(int timeout) {
    // timeout is in milliseconds.
    return (GlideRequestOptions) super.timeout(timeout);
  }

  @i0
  @j_2
  @Override
  public GlideRequestOptions transform(@i0 Transformation<Bitmap> transformation) {
    return (GlideRequestOptions) super.transform(transformation);
  }

  @SuppressWarnings("unchecked")
  @i0
  @j_2
  @Override
  @SafeVarargs
  public final GlideRequestOptions transform(@i0 Transformation<Bitmap>... transformations) {
    return (GlideRequestOptions) super.transform(transformations);
  }

  /**
   * Deprecated and final for the same reasons as the varargs transform above; it delegates
   * unchanged.
   */
  @Deprecated
  @SuppressWarnings({"unchecked", "deprecation"})
  @i0
  @j_2
  @Override
  @SafeVarargs
  public final GlideRequestOptions transforms(
      @i0 Transformation<Bitmap>... transformations) {
    return (GlideRequestOptions) super.transforms(transformations);
  }

  @i0
  @j_2
  @Override
  public <Y> GlideRequestOptions transform(@i0 Class<Y> resourceClass,
                                           @i0 Transformation<Y> transformation) {
    return (GlideRequestOptions) super.transform(resourceClass, transformation);
  }

  @i0
  @j_2
  @Override
  public GlideRequestOptions useAnimationPool(boolean flag) {
    return (GlideRequestOptions) super.useAnimationPool(flag);
  }

  @i0
  @j_2
  @Override
  public GlideRequestOptions useUnlimitedSourceGeneratorsPool(boolean flag) {
    return (GlideRequestOptions) super.useUnlimitedSourceGeneratorsPool(flag);
  }

  /**
   * Only options that are set on the argument replace those here; options it leaves unset keep
   * their current values.
   */
  @i0
  @j_2
  @Override
  public GlideRequestOptions apply(@i0 BaseRequestOptions<?> options) {
    return (GlideRequestOptions) super.apply(options);
  }

  /**
   * After this, each setter returns a changed clone and leaves this instance as it is.
   */
  @Override
  @i0
  public GlideRequestOptions autoClone() {
    return (GlideRequestOptions) super.autoClone();
  }

  @Override
  @i0
  @j_2
  public GlideRequestOptions centerCrop() {
    return (GlideRequestOptions) super.centerCrop();
  }

  @Override
  @i0
  @j_2
  public GlideRequestOptions centerInside() {
    return (GlideRequestOptions) super.centerInside();
  }

  @Override
  @i0
  @j_2
  public GlideRequestOptions circleCrop() {
    return (GlideRequestOptions) super.circleCrop();
  }

  /**
   * Object.clone keeps the runtime class, so the cast cannot fail, and the copy can be changed
   * without touching this instance.
   */
  @Override
  @j_2
  public GlideRequestOptions clone() {
    return (GlideRequestOptions) super.clone();
  }

  @Override
  @i0
  @j_2
  public GlideRequestOptions decode(@i0 Class<?> resourceClass) {
    return (GlideRequestOptions) super.decode(resourceClass);
  }

  @Override
  @i0
  @j_2
  public GlideRequestOptions disallowHardwareConfig() {
    return (GlideRequestOptions) super.disallowHardwareConfig();
  }

  @Override
  @i0
  @j_2
  public GlideRequestOptions diskCacheStrategy(@i0 DiskCacheStrategy strategy) {
    return (GlideRequestOptions) super.diskCacheStrategy(strategy);
  }

  @Override
  @i0
  @j_2
  public GlideRequestOptions dontAnimate() {
    return (GlideRequestOptions) super.dontAnimate();
  }

  @Override
  @i0
  @j_2
  public GlideRequestOptions dontTransform() {
    // Clears transformations set before this call, so its order against transform, centerCrop and
    // similar calls matters.
    return (GlideRequestOptions) super.dontTransform();
  }

  @Override
  @i0
  @j_2
  public GlideRequestOptions downsample(@i0 DownsampleStrategy strategy) {
    return (GlideRequestOptions) super.downsample(strategy);
  }

  @Override
  @i0
  @j_2
  public GlideRequestOptions encodeFormat(@i0 Bitmap.CompressFormat format) {
    return (GlideRequestOptions) super.encodeFormat(format);
  }

  /**
   * quality must be between 0 and 100.
   */
  @Override
  @i0
  @j_2
  public GlideRequestOptions encodeQuality(int quality) {
    return (GlideRequestOptions) super.encodeQuality(quality);
  }

  @Override
  @i0
  @j_2
  public GlideRequestOptions error(@s_2 int resourceId) {
    return (GlideRequestOptions) super.error(resourceId);
  }

  @Override
  @i0
  @j_2
  public GlideRequestOptions error(@j0 Drawable drawable) {
    return (GlideRequestOptions) super.error(drawable);
  }

  @Override
  @i0
  @j_2
  public GlideRequestOptions fallback(@s_2 int resourceId) {
    return (GlideRequestOptions) super.fallback(resourceId);
  }

  @Override
  @i0
  @j_2
  public GlideRequestOptions fallback(@j0 Drawable drawable) {
    return (GlideRequestOptions) super.fallback(drawable);
  }

  @Override
  @i0
  @j_2
  public GlideRequestOptions fitCenter() {
    return (GlideRequestOptions) super.fitCenter();
  }

  @Override
  @i0
  @j_2
  public GlideRequestOptions format(@i0 DecodeFormat format) {
    return (GlideRequestOptions) super.format(format);
  }

  /**
   * frameTimeMicros is in microseconds, so 2 seconds into a video is 2_000_000.
   */
  @Override
  @i0
  @j_2
  public GlideRequestOptions frame(long frameTimeMicros) {
    return (GlideRequestOptions) super.frame(frameTimeMicros);
  }

  /**
   * Once locked, further setters throw an IllegalStateException; clone it to get a copy that can
   * be changed.
   */
  @Override
  @i0
  public GlideRequestOptions lock() {
    return (GlideRequestOptions) super.lock();
  }

  /**
   * When true, the load fails if the result is not already cached, instead of fetching it.
   */
  @Override
  @i0
  @j_2
  public GlideRequestOptions onlyRetrieveFromCache(boolean onlyRetrieveFromCache) {
    return (GlideRequestOptions) super.onlyRetrieveFromCache(onlyRetrieveFromCache);
  }
}
