/*
 * Static JNI entry points into the native davinci_jni library, which the static initializer loads
 * when the class is first initialized, before any of these methods can be called.
 */
package com.dralavo.module.davincijni;

import android.graphics.Bitmap;

import org.jetbrains.annotations.Nullable;

public class DavinciNative {
    static {
        System.loadLibrary("davinci_jni");
    }

    public static native int edgeSmooth(Bitmap bm, int smoothRadius, int smoothLen);

    public static native int[] getRect(Bitmap bm);

    public static native int niceMask(@Nullable Bitmap bm, int shaderId, int blurSize, int blurStep);

    public static native String getVersion();
}
