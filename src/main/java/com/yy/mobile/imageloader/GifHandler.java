/*
 * Pauses GIF animations in RecycleImageViews by hiding their GifDrawables, and shows them again
 * later, on devices below Android N. The image view's yy_gif_set_visible tag set to true means
 * this class hid the drawable. invalidateDrawable hides a visible GIF when needPauseGif is true,
 * and onDraw, invalidateDrawable and restartGif show it again once needPauseGif turns false.
 * needPauseGif depends on the yy_gif_auto_pause_id tag of ancestor ViewGroups, which
 * restartGif(ViewGroup) clears for a whole subtree before showing its GIFs again.
 */
package com.yy.mobile.imageloader;

import android.app.Activity;
import android.app.Application;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.ImageView;

import com.bumptech.glide.load.resource.gif.GifDrawable;
import com.yy.mobile.framework.R;
import com.yy.mobile.image.RecycleImageView;

public class GifHandler {
    private static final String TAG = "GifHandler";
    private static IRecycler sRecycler;

    public static void init(Application application, IRecycler recycler) {
        sRecycler = recycler;
        // On N and above no lifecycle callbacks are registered, and the drawable hooks below also
        // return early there.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            return;
        }
        application.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle bundle) {

            }

            @Override
            public void onActivityStarted(Activity activity) {

            }

            @Override
            public void onActivityResumed(Activity activity) {
                GifHandler.restartGif(activity);
            }

            @Override
            public void onActivityPaused(Activity activity) {

            }

            @Override
            public void onActivityStopped(Activity activity) {
                GifHandler.stopGif(activity);
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {

            }

            @Override
            public void onActivityDestroyed(Activity activity) {

            }
        });
    }

    public static void onImageDrawableUpdated(RecycleImageView imageView, Drawable drawable) {
    }

    public static void invalidateDrawable(final RecycleImageView imageView, final Drawable drawable) {
        if (imageView == null) {
            return;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            return;
        }
        if (drawable instanceof GifDrawable) {
            // A visible GIF is hidden without restart only when it should pause, and the tag
            // records that this class hid it.
            if (drawable.isVisible()) {
                if (needPauseGif(imageView)) {
                    drawable.setVisible(false, false);
                    imageView.setTag(R.id.yy_gif_set_visible, true);
                } else {
                    imageView.setTag(R.id.yy_gif_set_visible, false);
                }
            } else {
                // An already hidden GIF is shown again only if this class hid it, so a drawable
                // hidden by other code stays hidden.
                boolean isSetVisible = false;
                Object invisible = imageView.getTag(R.id.yy_gif_set_visible);
                if (invisible instanceof Boolean) {
                    isSetVisible = (boolean) invisible;
                }
                if (isSetVisible && !needPauseGif(imageView)) {
                    imageView.setTag(R.id.yy_gif_set_visible, false);
                    drawable.setVisible(true, true);
                }
            }
        }
    }

    /**
     * Walks up the parents: a ViewGroup ancestor tagged true means pause; reaching a parent that
     * is not a ViewGroup, such as the window's root, means play; running out of parents, as for a
     * detached view, also means pause.
     */
    private static boolean needPauseGif(RecycleImageView imageView) {
        if (imageView == null) {
            return false;
        }
        ViewParent parent = imageView.getParent();
        while (parent != null) {
            if (!(parent instanceof ViewGroup)) {
                return false;
            }
            ViewGroup viewParent = (ViewGroup) parent;
            Object pauseGifId = viewParent.getTag(R.id.yy_gif_auto_pause_id);
            if (pauseGifId instanceof Boolean && (boolean) pauseGifId) {
                return true;
            }
            parent = parent.getParent();
        }
        return true;
    }

    public static void onDraw(RecycleImageView imageView, Drawable drawable) {
        if (imageView == null) {
            return;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            return;
        }
        if (drawable instanceof GifDrawable) {
            boolean isSetVisible = false;
            Object invisible = imageView.getTag(R.id.yy_gif_set_visible);
            if (invisible instanceof Boolean) {
                isSetVisible = (boolean) invisible;
            }
            // On each draw, a GIF this class hid is shown again once pausing no longer applies; if
            // something else already made it visible, only the stale tag is cleared.
            if (isSetVisible) {
                if (!drawable.isVisible()) {
                    if (!needPauseGif(imageView)) {
                        imageView.setTag(R.id.yy_gif_set_visible, false);
                        drawable.setVisible(true, true);
                    }
                } else {
                    imageView.setTag(R.id.yy_gif_set_visible, false);
                }
            }
        }
    }

    /**
     * Expects a non-null view; leaving VISIBLE clears the tag, so a GIF hidden before then is not
     * shown again by this class.
     */
    public static void onVisibilityChanged(RecycleImageView imageView, int visibility) {
        if (visibility != View.VISIBLE) {
            imageView.setTag(R.id.yy_gif_set_visible, false);
        }
    }

    private static void stopGif(Activity activity) {

    }

    private static void restartGif(Activity activity) {
    }

    /**
     * Returns true only when a GIF this class hid was shown again.
     */
    private static boolean restartGif(ImageView imageView) {
        if (imageView == null) {
            return false;
        }
        if (!(imageView instanceof RecycleImageView)) {
            return false;
        }
        boolean isSetVisible = false;
        Object invisible = imageView.getTag(R.id.yy_gif_set_visible);
        if (invisible instanceof Boolean) {
            isSetVisible = (boolean) invisible;
        }
        if (!isSetVisible) {
            return false;
        }
        RecycleImageView recycleImageView = (RecycleImageView) imageView;
        if (!needPauseGif(recycleImageView)) {
            Drawable imageDrawable = recycleImageView.getImageDrawableInner();
            if (imageDrawable instanceof GifDrawable) {
                imageView.setTag(R.id.yy_gif_set_visible, false);
                imageDrawable.setVisible(true, true);
                return true;
            }
        }
        return false;
    }

    /**
     * Clears the pause flag on this group and on each nested group before its image views are
     * checked, so needPauseGif no longer finds a pausing ancestor inside this subtree.
     */
    public static void restartGif(ViewGroup view) {
        if (null == view) {
            return;
        }
        view.setTag(R.id.yy_gif_auto_pause_id, false);
        int count = view.getChildCount();
        for (int i = 0; i < count; i++) {
            View childView = view.getChildAt(i);
            if (childView == null) continue;
            if (childView instanceof ViewGroup) {
                restartGif((ViewGroup) childView);
            } else if (childView instanceof ImageView) {
                restartGif((ImageView) childView);
            }
        }
    }
}
