/*
 * Java handle for a native list of input items: lookups by index or name return SkyInputItem
 * wrappers or null, and each call forwards mNativeAddress to native code.
 */
package com.yy.skymedia;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public final class SkyInputList {
    private long mNativeAddress = 0;

    /**
     * Nullable result: callers must handle a missing item.
     */
    public @Nullable SkyInputItem getItemAt(int index) {
        return native_getItemAt(mNativeAddress, index);
    }

    public @Nullable SkyInputItem findItemByName(@NonNull String name) {
        return native_findItemByName(mNativeAddress, name);
    }

    public int numberOfItems() {
        return native_numberOfItems(mNativeAddress);
    }

    /**
     * Sizing and commit go straight to native code; this class keeps no Java-side copy of the
     * items.
     */
    public void ensureNumber(int num) {
        native_ensureNumber(mNativeAddress, num);
    }

    public void commit() {
        native_commit(mNativeAddress);
    }

    public long getNativeAddress() {
        return mNativeAddress;
    }

    private static native SkyInputItem native_getItemAt(long native_addr, int index);
    private static native SkyInputItem native_findItemByName(long native_addr, String name);
    private static native int native_numberOfItems(long native_addr);

    private static native void native_ensureNumber(long native_addr, int num);
    private static native void native_commit(long native_addr);
}
