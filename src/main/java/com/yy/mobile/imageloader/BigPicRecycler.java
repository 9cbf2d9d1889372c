/*
 * Frees large bitmaps held by RecycleImageViews of activities that stay stopped, and brings them
 * back on resume, on devices below Android N. A stop posts a task to the main thread that runs 5
 * seconds later and walks the decor view tree, asking the IRecycler to release each oversized
 * non-GIF image; a resume within that window cancels the task. Pending tasks live in sRunnables,
 * each tagged with its activity through setArg, so the resume and destroy callbacks can find and
 * cancel them. The yy_bigpic_recycled tag on each image view and on the decor view records what
 * was released, and the resume path restores only views tagged that way.
 */
package com.yy.mobile.imageloader;

import android.app.Activity;
import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.load.resource.gif.GifDrawable;
import com.yy.mobile.config.BasicConfig;
import com.yy.mobile.framework.R;
import com.yy.mobile.image.ImageConfig;
import com.yy.mobile.image.RecycleImageView;
import com.yy.mobile.util.log.MLog;
import com.yy.mobile.util.taskexecutor.YYTaskExecutor;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * 超大图的内存回收
 */
public class BigPicRecycler {
    /**
     * Stays null on N and above because init returns first; while null, no view is ever released
     * or restored.
     */
    private static IRecycler sRecycler;

    //是否自动回收超大图，默认开启
    private static volatile boolean sBigImageAutoRecycle = true;
    /**
     * Scales the size threshold in the ImageView check below; updateParams may change it at any
     * time.
     */
    private static volatile int sBigRecycleSizeMultiplier = 5;

    public static void init(Application application, IRecycler recycler) {
        // On N and above nothing is registered, so no other method here is ever reached.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            return;
        }
        sRecycler = recycler;
        application.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle bundle) {

            }

            @Override
            public void onActivityStarted(Activity activity) {

            }

            @Override
            public void onActivityResumed(Activity activity) {
                // Cancels the delayed release for this activity if it comes back within 5 seconds;
                // the loop stops right after the list removal, so the iterator is never advanced
                // over the changed list.
                Iterator<YYTaskExecutor.RunnableEx> iterator = sRunnables.iterator();
                while (iterator.hasNext()) {
                    YYTaskExecutor.RunnableEx runnableEx = iterator.next();
                    if (runnableEx.getArg() == activity) {
                        YYTaskExecutor.removeRunnableFromMainThread(runnableEx);
                        sRunnables.remove(runnableEx);
                        break;
                    }
                }
                // Runs even when no pending task was found, because an earlier task may already
                // have released images.
                recoveryBigPicIfNeed(activity);
            }

            @Override
            public void onActivityPaused(Activity activity) {

            }

            @Override
            public void onActivityStopped(Activity activity) {
                // The activity is passed as the runnable's arg so the resume and destroy callbacks
                // can match it, and the task removes itself from the list once it has run.
                YYTaskExecutor.RunnableEx runnableEx = new YYTaskExecutor.RunnableEx() {
                    @Override
                    public void run() {
                        if (getArg() instanceof Activity) {
                            recycleBigPicIfNeed((Activity) getArg());
                        }
                        sRunnables.remove(this);
                    }
                };
                runnableEx.setArg(activity);
                sRunnables.add(runnableEx);
                YYTaskExecutor.postToMainThread(runnableEx, 5000);
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {

            }

            @Override
            public void onActivityDestroyed(Activity activity) {
                // Drops a pending task so a destroyed activity is not walked later; as in the
                // resume callback, the loop breaks right after removing, so only the first match
                // is cancelled.
                for (YYTaskExecutor.RunnableEx runnableEx : sRunnables) {
                    if (runnableEx.getArg() == activity) {
                        YYTaskExecutor.removeRunnableFromMainThread(runnableEx);
                        sRunnables.remove(runnableEx);
                        break;
                    }
                }
            }
        });
    }

    /**
     * Delayed release tasks that have been posted but have not yet run or been cancelled.
     */
    private static final ArrayList<YYTaskExecutor.RunnableEx> sRunnables = new ArrayList<>(12);

    //页面回来时，恢复图片显示
    private static void recoveryBigPicIfNeed(Activity activity) {
        if (activity == null) {
            return;
        }
        View view = activity.getWindow().getDecorView();
        if (!(view instanceof ViewGroup)) {
            return;
        }
        ViewGroup decorView = (ViewGroup) view;
        Object tag = decorView.getTag(R.id.yy_bigpic_recycled);
        // A missing tag reads as false, so a decor view that was never walked counts as not
        // recycled.
        boolean recycled = tag instanceof Boolean ? (boolean) tag : false;
        // Recovery is skipped only if nothing was released and auto release is now off; views
        // released earlier are still restored after the feature is turned off.
        if (!recycled && !sBigImageAutoRecycle) {
            return;
        }
        if (BasicConfig.getInstance().isDebuggable() && ImageLoader.sDebugSwitch && !MLog.isLogLevelAboveDebug()) {
            MLog.debug("BigPicRecycler", "recovery:" + activity.toString());
        }
        recoveryBigPicIfNeed(decorView);
        decorView.setTag(R.id.yy_bigpic_recycled, false);
    }

    //离开页面前，回收图片
    private static void recycleBigPicIfNeed(Activity activity) {
        if (!sBigImageAutoRecycle || activity == null) {
            return;
        }
        if (BasicConfig.getInstance().isDebuggable() && ImageLoader.sDebugSwitch && !MLog.isLogLevelAboveDebug()) {
            MLog.debug("BigPicRecycler", "recycleBigPic activity:" + activity.toString());
        }
        View view = activity.getWindow().getDecorView();
        if (!(view instanceof ViewGroup)) {
            return;
        }
        ViewGroup decorView = (ViewGroup) view;
        recycleBigPicIfNeed(decorView);
        // The decor view is marked even when no image passed the threshold; the per-view tags
        // decide what is actually restored.
        decorView.setTag(R.id.yy_bigpic_recycled, true);
    }

    public static void updateParams(boolean bigImageAutoRecycle, int bigRecycleSizeMultiplier) {
        sBigImageAutoRecycle = bigImageAutoRecycle;
        sBigRecycleSizeMultiplier = bigRecycleSizeMultiplier;
    }

    /**
     * Depth-first walk that reaches every ImageView in the tree; other leaf views are ignored.
     */
    private static void recycleBigPicIfNeed(ViewGroup view) {
        int count = view.getChildCount();
        for (int i = 0; i < count; i++) {
            View childView = view.getChildAt(i);
            if (childView == null) continue;
            if (childView instanceof ViewGroup) {
                recycleBigPicIfNeed((ViewGroup) childView);
            } else if (childView instanceof ImageView) {
                recycleBigPicIfNeed((ImageView) childView);
            }
        }
    }

    private static void recoveryBigPicIfNeed(ViewGroup view) {
        int count = view.getChildCount();
        for (int i = 0; i < count; i++) {
            View childView = view.getChildAt(i);
            if (childView == null) continue;
            if (childView instanceof ViewGroup) {
                recoveryBigPicIfNeed((ViewGroup) childView);
            } else if (childView instanceof ImageView) {
                recoveryBigPicIfNeed((ImageView) childView);
            }
        }
    }

    private static void recycleBigPicIfNeed(ImageView imageView) {
        if (null == imageView) {
            return;
        }
        if (!(imageView instanceof RecycleImageView)) {
            return;
        }
        RecycleImageView recycleImageView = (RecycleImageView) imageView;
        Drawable imageDrawable = recycleImageView.getImageDrawableInner();
        if (imageDrawable == null) {
            return;
        }
        // Animated GIFs are never released.
        if (imageDrawable instanceof GifDrawable) {
            return;
        }
        Bitmap bitmap = ImageLoader.getBitmapFromCustomDrawable(imageDrawable);
        // Threshold is a tenth of the full-precision pixel area, with a floor of 77760: e.g.
        // 1080x1920 gives 2073600, so 207360, times the default multiplier 5 gives 1036800; any
        // area under 777600 uses the floor, which equals a tenth of 777600.
        float imageSize = ImageConfig.fullImageConfig().getImagePrecision().getHeight()
                * ImageConfig.fullImageConfig().getImagePrecision().getWidth();
        if (imageSize < 777600) {
            imageSize = 77760.0f;
        } else {
            imageSize = imageSize * 0.1f;
        }
        if (ImageUtil.getBitmapSize(bitmap) >= imageSize * sBigRecycleSizeMultiplier) {
            if (sRecycler != null) {
                if (sRecycler.recycle(recycleImageView)) {
                    // Tagged only when the recycler reports success, and the restore path looks
                    // for exactly this tag.
                    recycleImageView.setTag(R.id.yy_bigpic_recycled, true);
                    MLog.info("BigPicRecycler", "recycle imageView:" + recycleImageView.toString());
                }
            }
        }
    }

    private static void recoveryBigPicIfNeed(ImageView imageView) {
        if (null == imageView) {
            return;
        }
        if (!(imageView instanceof RecycleImageView)) {
            return;
        }
        RecycleImageView recycleImageView = (RecycleImageView) imageView;
        Drawable imageDrawable = recycleImageView.getImageDrawableInner();
        // A view that already has a drawable again, e.g. a new image set while stopped, is left
        // alone and keeps its tag.
        if (imageDrawable != null) {
            return;
        }
        Object recycle = recycleImageView.getTag(R.id.yy_bigpic_recycled);
        boolean needRecovery = recycle instanceof Boolean ? (boolean) recycle : false;
        if (needRecovery && sRecycler != null) {
            sRecycler.recovery(recycleImageView);
            // Cleared after restoring so the same view is not restored again on the next resume.
            imageView.setTag(R.id.yy_bigpic_recycled, false);
            MLog.info("BigPicRecycler", "recovery imageView:" + recycleImageView.toString());
        }
    }
}
