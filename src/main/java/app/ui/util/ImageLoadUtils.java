package app.ui.util;

import android.app.Activity;
import android.os.Build;
import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;

import androidx.annotation.Nullable;

import java.lang.ref.WeakReference;

/**
 * Loads a drawable resource or a URL into an ImageView with Glide. Before that it skips the
 * request when the view is null, has no context, or belongs to a destroyed Activity, because
 * Glide.with rejects a destroyed activity.
 */
public class ImageLoadUtils {

    /**
     * Returns false for a null view or context and for non-Activity contexts. Below API 17, where
     * Activity.isDestroyed does not exist, it also returns false, so only those callers proceed
     * unchecked.
     */
    public static boolean isContextDestroyed(View view) {
        if (view == null) {
            return false;
        }
        if (view.getContext() == null) {
            return false;
        }
        if (view.getContext() instanceof Activity &&
                Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            return ((Activity) view.getContext()).isDestroyed();
        }
        return false;
    }

    public static void loadResourceImage(ImageView imageView, int res) {
        // get() right after construction returns the argument itself, so the null check below is
        // what guards a null imageView.
        WeakReference<ImageView> imageViewRef = new WeakReference<>(imageView);
        ImageView iv = imageViewRef.get();
        if (iv == null) {
            return;
        }
        if (iv.getContext() == null) {
            return;
        }
        if (isContextDestroyed(iv)) {
            return;
        }

        // The view's own context scopes the request to its activity's lifecycle.
        Glide.with(iv.getContext()).load(res).into(iv);
    }

    @Nullable
    public static void loadImageWithPlaceholder(ImageView imageView, String url, int placeholderRes) {
        WeakReference<ImageView> imageViewRef = new WeakReference<>(imageView);
        ImageView iv = imageViewRef.get();
        if (iv == null) {
            return;
        }
        if (iv.getContext() == null) {
            return;
        }
        if (isContextDestroyed(iv)) {
            return;
        }

        // The placeholder shows while the URL loads; url is passed to Glide unchanged.
        RequestOptions aspectRatioOptions = new RequestOptions()
                .placeholder(placeholderRes);
        Glide.with(iv.getContext())
                .load(url)
                .apply(aspectRatioOptions)
                .into(iv);
    }

}
