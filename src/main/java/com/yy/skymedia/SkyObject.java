/*
 * Base wrapper over a native object address; the static block loads the native library first, and
 * getName maps a null native name to an empty string.
 */
package com.yy.skymedia;

import androidx.annotation.NonNull;

public class SkyObject {
    static {
        NativeLibraryLoader.load();
    }

    // native对象地址
    public long mNativeAddress = 0;

    public int getObjectType() {
        return native_getObjectType(mNativeAddress);
    }

    public void setName(@NonNull String name) {
        native_setName(mNativeAddress, name);
    }

    public @NonNull String getName()  {
        String name = native_getName(mNativeAddress);
        if (null != name) {
            return name;
        }
        return "";
    }

    public long getNativeAddress() {
        return mNativeAddress;
    }

    private native int native_getObjectType(long native_addr);
    private native void native_setName(long native_addr, String name);
    private native String native_getName(long native_addr);
}
