/*
 * Adds crop rectangle, crop transform and resize operations to a clip. Each call forwards the
 * clip's native address to native code. The getters substitute a new SkyRect or SkyTransform2D
 * when the native side returns null, so they never return null.
 */
package com.yy.skymedia;

import androidx.annotation.NonNull;

public class SkyVideoClip extends SkyClip {
    static {
        NativeLibraryLoader.load();
    }

    private native SkyRect native_getCropRect(long addr);

    private native SkyTransform2D native_getCropTransform(long addr);

    private native void native_resize(long addr, int width, int height, int resizeMode);

    private native void native_setCropRect(long addr, SkyRect cropRect);

    private native void native_setCropTransform(long addr, SkyTransform2D cropTransform);

    @NonNull
    public SkyRect getCropRect() {
        SkyRect ret = native_getCropRect(this.mNativeAddress);
        return ret != null ? ret : new SkyRect();
    }

    @NonNull
    public SkyTransform2D getCropTransform() {
        SkyTransform2D ret = native_getCropTransform(this.mNativeAddress);
        return ret != null ? ret : new SkyTransform2D();
    }

    public void resize(int width, int height, int resizeMode) {
        // width, height and resizeMode are forwarded unchecked; any meaning or validation of
        // resizeMode rests with native code.
        native_resize(this.mNativeAddress, width, height, resizeMode);
    }

    public void setCropRect(@NonNull SkyRect rect) {
        native_setCropRect(this.mNativeAddress, rect);
    }

    public void setCropTransform(@NonNull SkyTransform2D cropTransform) {
        native_setCropTransform(this.mNativeAddress, cropTransform);
    }
}
