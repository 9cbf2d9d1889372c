package app.glide;

import android.content.Context;
import android.graphics.Bitmap;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.load.Transformation;
import com.bumptech.glide.load.resource.bitmap.CircleCrop;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;

/**
 * Loads images into views with Glide. Bound to a fragment or a context with with()/from()/get(),
 * so loads stop with that owner's lifecycle; the static methods bind to the target view. The int
 * placeholder is a drawable or color resource id, shown while loading and on error (0: none).
 * A null view or a fragment that is not attached loads nothing.
 */
public final class ImageLoader2 {

    private final Fragment fragment;
    private final Context context;

    private ImageLoader2(Fragment fragment, Context context) {
        this.fragment = fragment;
        this.context = context;
    }

    public static ImageLoader2 with(Fragment fragment) {
        return new ImageLoader2(fragment, null);
    }

    public static ImageLoader2 with(Context context) {
        return new ImageLoader2(null, context);
    }

    public static ImageLoader2 from(Fragment fragment) {
        return with(fragment);
    }

    public static ImageLoader2 get(Context context) {
        return with(context);
    }

    private RequestManager manager(ImageView view) {
        if (fragment != null) {
            return fragment.getActivity() == null ? null : Glide.with(fragment);
        }
        if (context != null) {
            return Glide.with(context);
        }
        return Glide.with(view);
    }

    private void into(ImageView view, Object model, int placeholder, Transformation<Bitmap> transformation) {
        if (view == null) {
            return;
        }
        RequestManager manager = manager(view);
        if (manager == null) {
            return;
        }
        RequestOptions options = new RequestOptions();
        if (placeholder != 0) {
            options = options.placeholder(placeholder).error(placeholder);
        }
        if (transformation != null) {
            options = options.transform(transformation);
        }
        manager.load(model).apply(options).into(view);
    }

    public <V extends ImageView> void load(V view, String url) {
        into(view, url, 0, null);
    }

    public <V extends ImageView> void load(V view, String url, int placeholder) {
        into(view, url, placeholder, null);
    }

    public <V extends ImageView> void load(V view, String url, int placeholder, Transformation<Bitmap> transformation) {
        into(view, url, placeholder, transformation);
    }

    public void into(ImageView view, String url, int placeholder) {
        into(view, url, placeholder, null);
    }

    public void loadUrl(ImageView view, String url) {
        into(view, url, 0, null);
    }

    public void loadImage(ImageView view, String url) {
        into(view, url, 0, null);
    }

    public void loadWithDefault(ImageView view, String url, int defaultRes) {
        into(view, url, defaultRes, null);
    }

    /** A round avatar with the default shown while loading and when there is none. */
    public void loadAvatar(ImageView view, String url, int defaultRes) {
        into(view, url, defaultRes, new CircleCrop());
    }

    public void loadCircle(ImageView view, String url) {
        into(view, url, 0, new CircleCrop());
    }

    /** Rounded corners of radiusPx pixels. */
    public void loadRounded(ImageView view, String url, int radiusPx) {
        into(view, url, 0, radiusPx > 0 ? new RoundedCorners(radiusPx) : null);
    }

    public static void load(String url, ImageView view) {
        load(url, view, 0);
    }

    public static void load(String url, ImageView view, int placeholder) {
        if (view != null) {
            new ImageLoader2(null, null).into(view, url, placeholder, null);
        }
    }

    /** A local file path (or URL), as for the pickers' thumbnails. */
    public static void loadPath(String path, ImageView view) {
        load(path, view, 0);
    }

    public static void loadDrawable(int drawableRes, ImageView view) {
        if (view != null) {
            new ImageLoader2(null, null).into(view, drawableRes, 0, null);
        }
    }

    /**
     * Decodes the image at path to about width x height off the main thread; the listener gets
     * the bitmap (or the failure) from Glide.
     */
    public static void loadBitmap(Context context, String path, int width, int height, RequestListener<Bitmap> listener) {
        if (context == null) {
            return;
        }
        RequestBuilder<Bitmap> request = Glide.with(context).asBitmap().load(path).listener(listener);
        if (width > 0 && height > 0) {
            request.submit(width, height);
        } else {
            request.submit();
        }
    }
}
