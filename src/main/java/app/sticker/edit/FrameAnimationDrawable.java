/*
 * Builds a frame animation from image files: each file is decoded into a BitmapDrawable and
 * appended in list order, every frame with the same duration. On devices judged low on memory the
 * decode is subsampled by the given scale. If decoding runs out of memory, the partly built
 * drawable is released before the error is rethrown.
 */
package app.sticker.edit;

import android.app.ActivityManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import app.ui.drawable.BaseDrawable;

import tv.athena.util.RuntimeInfo;

public class FrameAnimationDrawable extends AnimationDrawable {

    /**
     * Keeps every file passed in, including ones that failed to decode, so it can list more
     * entries than the animation has frames.
     */
    public List<File> frames = new ArrayList<>();

    /**
     * Create animation drawable which is created from a list of image files.
     *
     * @param frameFiles Frame image files.
     * @param frameDuration Duration for each frame.
     * @param scale Used to scale bitmap for low memory device.
     */
    public FrameAnimationDrawable(List<File> frameFiles, int frameDuration, int scale) {
        frames.addAll(frameFiles);

        ActivityManager am = (ActivityManager) RuntimeInfo.getAppContext()
                .getSystemService(Context.ACTIVITY_SERVICE);
        // Without an ActivityManager the device counts as not low on memory, so frames decode at
        // full size.
        boolean isLowMemoryDevice = (am != null) && isLowMemoryDevice(am);

        try {
            // Add each file.
            for (File file : frameFiles) {
                loadFrame(file, frameDuration, scale, isLowMemoryDevice);
            }
        } catch (OutOfMemoryError e) {
            BaseDrawable.releaseDrawable(this);
            throw e;
        }
    }

    public final boolean isLowMemoryDevice(ActivityManager am) {
        // The large memory class is in megabytes, so any large-heap limit under 512 MB counts as
        // low.
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP
                || am.isLowRamDevice() || am.getLargeMemoryClass() < 512;
    }

    public final void loadFrame(File file, int frameDuration, int scale, boolean isLowMemoryDevice) {
        Bitmap bitmap;
        if (isLowMemoryDevice) {
            BitmapFactory.Options options = new BitmapFactory.Options();
            // A scale of 2 gives half the width and height, a quarter of the pixels.
            options.inSampleSize = scale;
            bitmap = BitmapFactory.decodeFile(file.getAbsolutePath(), options);
        } else {
            bitmap = BitmapFactory.decodeFile(file.getAbsolutePath());
        }

        if (bitmap != null) {
            BitmapDrawable frame = new BitmapDrawable(RuntimeInfo.getAppContext().getResources(), bitmap);
            addFrame(frame, frameDuration);
        }
    }

}
