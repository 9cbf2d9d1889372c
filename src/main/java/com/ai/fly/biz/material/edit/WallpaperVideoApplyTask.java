/*
 * Final UI-thread step of applying a cropped wallpaper outside legacy storage: it hides the
 * fragment's loading view, then sets the wallpaper from the Uri that WallpaperVideoCopyTask
 * produced.
 */
package com.ai.fly.biz.material.edit;

import android.net.Uri;

public class WallpaperVideoApplyTask implements Runnable{
    public final WallpaperVideoCopyTask copyTask;
    public final Uri uri;

    public WallpaperVideoApplyTask(WallpaperVideoCopyTask copyTask, Uri uri) {
        this.copyTask = copyTask;
        this.uri = uri;
    }

    @Override
    public void run() {
        // Hidden first, so the loading view closes even when the fragment has lost its activity.
        copyTask.fragment.hideLoadingView();
        if (copyTask.service != null && copyTask.fragment.getActivity() != null) {
            // A null Uri means the MediaStore save returned nothing, so the crop file path is used
            // instead.
            if (uri != null) {
                copyTask.service.setVideoWallpaper(copyTask.fragment.getActivity(), uri.toString(), 0);
            } else {
                copyTask.service.setVideoWallpaper(copyTask.fragment.getActivity(),
                        MaterialLocalVideoResultFragment.getWallpaperVideoPath(copyTask.fragment), 0);
            }
        }
    }
}
