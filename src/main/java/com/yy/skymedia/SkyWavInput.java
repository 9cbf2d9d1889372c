/*
 * Wraps a native WAV reader found by path. The address is zero until open succeeds and after
 * close. open calls native code only when no reader is held, and reports whether one is held.
 * close releases the address and zeroes it, so the call in finalize never releases it a second
 * time. The other methods forward the address as is, whether or not a reader is open.
 */
package com.yy.skymedia;

import androidx.annotation.NonNull;

final public class SkyWavInput {
    public long mNativeAddress = 0;
    public String mPath = "";

    /**
     * Adopts an existing native reader for the path, so open then returns true without reopening.
     */
    public SkyWavInput(long addr, String path) {
        mNativeAddress = addr;
        mPath = path;
    }

    public SkyWavInput(String path) {
        // Leaves the address at zero; open must succeed before the reader methods have a reader to
        // act on.
        mPath = path;
    }

    private native void native_close(long addr);

    private native SkyAudioParams native_getAudioParams(long addr);

    private native double native_getDuration(long addr);

    private native int native_getSampleCount(long addr);

    private native long native_open(String path);

    private native int native_readPcm(long addr, byte[] memory);

    private native void native_seekPcm(long addr, int pcmOffset);

    public void close() {
        if (mNativeAddress != 0) {
            native_close(mNativeAddress);
            mNativeAddress = 0;
        }
    }

    @Override
    public void finalize() {
        close();
    }

    @NonNull
    public SkyAudioParams getAudioParams() {
        SkyAudioParams ret = native_getAudioParams(mNativeAddress);
        return ret != null ? ret : new SkyAudioParams();
    }

    public double getDuration() {
        return native_getDuration(mNativeAddress);
    }

    public long getNativeAddress() {
        return mNativeAddress;
    }

    public String getPath() {
        return mPath;
    }

    public int getSampleCount() {
        return native_getSampleCount(mNativeAddress);
    }

    public boolean open() {
        if (mNativeAddress == 0)
            mNativeAddress = native_open(mPath);
        return mNativeAddress != 0;
    }

    public int readPcm(byte[] memory) {
        // The byte array is handed to native code with the address; the int returned is the native
        // result, passed back unchanged.
        return native_readPcm(mNativeAddress, memory);
    }

    public void seekPcm(int pcmOffset) {
        native_seekPcm(mNativeAddress, pcmOffset);
    }
}
