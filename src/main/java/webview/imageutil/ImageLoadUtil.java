/*
 * Wraps Glide image loading for ImageViews. loadImageSafely first checks that the view's context
 * leads to an Activity that is still valid. It then goes through loadImage and loadImageDefault
 * into buildRequest, which turns the flags into RequestOptions and starts the request into the
 * view.
 */
package webview.imageutil;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.load.DecodeFormat;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.Target;

import androidx.annotation.DrawableRes;

/**
 * 用Glide加载图片的工具类
 */
public class ImageLoadUtil {
	/**
	 * Unwraps ContextWrapper chains until it reaches an Activity, which PlayerAbnormalOperation
	 * then checks. A null context, or a chain that ends anywhere other than an Activity, gives
	 * false.
	 */
	public static boolean isContextValid(Context context) {
		if (context == null) {
			return false;
		} else if (context instanceof Activity) {
			return app.smallvideo.player.PlayerAbnormalOperation.Companion.isActivityValid((Activity) context);
		} else if (context instanceof ContextWrapper) {
			return isContextValid(((ContextWrapper) context).getBaseContext());
		} else {
			return false;
		}
	}

	public static void loadImage(RequestManager rm, String url, ImageView iv, boolean cropCenter) {
		loadImageDefault(rm, url, iv, false, cropCenter);
	}
	
	/**
	 * 加载图片
	 *
	 * @param animate    是否支持淡入淡出动画
	 * @param cropCenter 裁剪规则centerCrop
	 */
	public static void loadImageDefault(RequestManager rm, String url, ImageView ivToDo, boolean animate, boolean cropCenter) {
		// Fixed defaults: no placeholder, full disk caching, RGB_565 decoding at two bytes per
		// pixel, no transformation and no listener.
		buildRequest(rm, url, ivToDo, animate, cropCenter, 0, true, null, DecodeFormat.PREFER_RGB_565, null);
	}
	
	/**
	 * 加载图片
	 *
	 * @param animate          是否支持淡入淡出动画
	 * @param cropCenter       裁剪规则centerCrop
	 * @param placeholderResId 默认图
	 */
	public static Target buildRequest(RequestManager rm, String url, ImageView ivToDo, boolean animate, boolean cropCenter, @DrawableRes int placeholderResId,
									   final boolean needDiskCache, BitmapTransformation transformation, DecodeFormat decodeFormat, RequestListener listener) {
		// Returns null without touching anything when the manager or the view is missing.
		if (rm==null || ivToDo==null) {
			return null;
		}
		// An empty url starts no request; the view only gets the placeholder, if one is given.
		if (TextUtils.isEmpty(url)) {
			if (placeholderResId != 0) {
				ivToDo.setImageResource(placeholderResId);
			}
			return null;
		}
		RequestOptions options = new RequestOptions();
		if (decodeFormat != null) {
			options.format(decodeFormat);
		}
		if (cropCenter) {
			options.centerCrop();
		}
		if (needDiskCache) {
			options.diskCacheStrategy(DiskCacheStrategy.ALL);
		} else {
			// Without disk caching the memory cache is skipped too, so every load fetches the url
			// again.
			options.skipMemoryCache(true);
			options.diskCacheStrategy(DiskCacheStrategy.NONE);
		}

		if (!animate) {
			options.dontAnimate();
		}
		if (placeholderResId != 0) {
			options.placeholder(placeholderResId);
		}
		if (transformation != null) {
			options.transform(transformation);
		}
		RequestBuilder<Drawable> request = rm.asDrawable().apply(options).load(url);
		if (listener != null) {
			request.listener(listener);
		}
		// Returns the Target that Glide binds to this view.
		return request.into(ivToDo);
	}

	/**
	 * Safe image-loading API, skips loading when the view's context is no longer valid
	 */
	public static void loadImageSafely(String url, ImageView iv) {
		if (iv == null || !isContextValid(iv.getContext())) {
			return;
		}
		loadImage(Glide.with(iv.getContext()), url, iv, false);
	}

}
