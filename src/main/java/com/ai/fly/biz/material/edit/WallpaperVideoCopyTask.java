/*
 * Background step of applying a cropped wallpaper outside legacy storage: it saves the crop output
 * into media storage under a .wallpaperVideo folder, then posts WallpaperVideoApplyTask to the UI
 * thread with the resulting Uri, which may be null.
 */
package com.ai.fly.biz.material.edit;

import android.net.Uri;

import com.ai.wallpaper.WallpaperService;

import app.common.util.media.MediaSaver;
import app.common.util.thread.ThreadUtils;

import java.io.File;

public class WallpaperVideoCopyTask implements Runnable {

    public final MaterialLocalVideoResultFragment fragment;
    public final WallpaperService service;

    public WallpaperVideoCopyTask(MaterialLocalVideoResultFragment fragment, WallpaperService wallpaperService) {
        this.fragment = fragment;
        this.service = wallpaperService;
    }

    @Override
    public void run() {
        // The file name is taken from the crop output path, so the saved entry keeps its
        // timestamped name.
        Uri uri = MediaSaver.saveVideo(MaterialLocalVideoResultFragment.getWallpaperVideoPath(fragment),
                new File(MaterialLocalVideoResultFragment.getWallpaperVideoPath(fragment)).getName(),
                ".wallpaperVideo");
        ThreadUtils.runOnUiThread(new WallpaperVideoApplyTask(this, uri));
    }

}
