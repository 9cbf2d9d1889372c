/*
 * Java handle for one native input item, addressed by mNativeAddress. Setters and getters pass
 * that address with their arguments to native methods, and each object-returning getter
 * substitutes a default value when the native side returns null, so callers get non-null results.
 */
package com.yy.skymedia;

import androidx.annotation.NonNull;

public final class SkyInputItem {
    /**
     * Handle passed to every native call; no Java method here assigns it after the 0 default.
     */
    private long mNativeAddress = 0;

    public void setAsBackground() {
        native_setAsBackground(mNativeAddress);
    }

    public void setAsResource(@NonNull SkyResource resource, @NonNull SkyTimeRange timeRange) {
        native_setAsResource(mNativeAddress, resource, timeRange);
    }

    public void setAsUser() {
        native_setAsUser(mNativeAddress);
    }

    public void resize(int width, int height, int fitMode) {
        native_resize(mNativeAddress, width, height, fitMode);
    }

    public void setName(@NonNull String name) {
        native_setName(mNativeAddress, name);
    }

    public @NonNull String getName() {
        String res = native_getName(mNativeAddress);
        if (null != res) {
            return res;
        }
        return "";
    }

    /**
     * When the native side returns null, a new default SkyResource is built; it is a separate
     * object on each call.
     */
    public @NonNull SkyResource getResource() {
        SkyResource res = native_getResource(mNativeAddress);
        if (null != res) {
            return res;
        }
        return new SkyResource();
    }

    public void setCropRect(@NonNull SkyRect rect) {
        native_setCropRect(mNativeAddress, rect);
    }

    /**
     * Like the other getters, returns a default SkyRect rather than null when the native side
     * gives no rectangle.
     */
    public @NonNull SkyRect getCropRect() {
        SkyRect res = native_getCropRect(mNativeAddress);
        if (null != res) {
            return res;
        }
        return new SkyRect();
    }

    public @NonNull SkyTransform2D getCropTransform() {
        SkyTransform2D res = native_getCropTransform(mNativeAddress);
        if (null != res) {
            return res;
        }
        return new SkyTransform2D();
    }

    public void setCropTransform(@NonNull SkyTransform2D t2d) {
        native_setCropTransform(mNativeAddress, t2d);
    }

    /**
     * A missing trim is reported as SkyTimeRange(0, -1); SkyMediaPlayer treats a negative end in
     * its play range as running to the timeline duration.
     */
    public @NonNull SkyTimeRange getTrimRange() {
        SkyTimeRange res = native_getTrimRange(mNativeAddress);
        if (null != res) {
            return res;
        }
        return new SkyTimeRange(0, -1);
    }

    /**
     * Exposes the handle so other wrappers or native calls can refer to this item.
     */
    public long getNativeAddress() {
        return mNativeAddress;
    }

    private static native void native_setName(long native_addr, String name);
    private static native String native_getName(long native_addr);

    private static native void native_setAsBackground(long native_addr);
    private static native void native_setAsResource(long native_addr, SkyResource resource, SkyTimeRange timeRange);
    private static native void native_setAsUser(long native_addr);
    private static native void native_resize(long native_addr, int width, int height, int fitMode);

    private static native void native_setCropRect(long native_addr, SkyRect rect);
    private static native SkyRect native_getCropRect(long native_addr);
    private native void native_setCropTransform(long native_addr, SkyTransform2D t2d);
    private native SkyTransform2D native_getCropTransform(long native_addr);
    private static native SkyResource native_getResource(long native_addr);
    
    private native SkyTimeRange native_getTrimRange(long native_addr);
}
