/*
 * Wraps a native decoder address given at construction. It reports stream info, fetches a decoded
 * frame as a ByteBuffer for a presentation time with a timeout, and can write an RGBA frame to a
 * PNG. close releases the address once and zeroes it. finalize only logs, so a decoder that is
 * never closed keeps its native address.
 */
package com.yy.skymedia;

import android.graphics.Bitmap;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.Buffer;
import java.nio.ByteBuffer;

final public class SkyVideoDecoder {

    private final static String TAG = "SkyVideoDecoder";

    /**
     * Zero means no native decoder, either never set or already closed.
     */
    private long mNativeAddress = 0;

    static {
        NativeLibraryLoader.load();
    }

    public SkyVideoDecoder(long nativeAddr) {
        mNativeAddress = nativeAddr;
    }

    private native void native_close(long addr);

    private native SkyVideoStream native_getVideoStream(long addr);

    private native ByteBuffer native_retrieveVideo(long addr, double pts, int timeoutMs);

    public void close() {
        Log.d(TAG, "SkyVideoDecoder close is called.");

        // The guard plus zeroing make a second close a no-op instead of a second native release.
        if (mNativeAddress != 0) {
            native_close(mNativeAddress);
            mNativeAddress = 0;
        }
    }

    public boolean debug_saveRGBAToPng(@NonNull ByteBuffer rgba, @NonNull String outPngFile) {
        ((Buffer) rgba).rewind();
        SkyVideoStream videoStream = getVideoStream();
        // ARGB_8888 uses 4 bytes per pixel, so the buffer must hold width*height*4 bytes, e.g.
        // 1280x720 needs 3,686,400; a smaller buffer makes copyPixelsFromBuffer throw.
        Bitmap bitmap  = Bitmap.createBitmap(videoStream.width, videoStream.height, Bitmap.Config.ARGB_8888);
        bitmap.copyPixelsFromBuffer(rgba);
        try {
            FileOutputStream out = new FileOutputStream(outPngFile);
            // PNG is lossless, so the quality value 100 has no effect on the output.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            out.close();
            return true;
        } catch (IOException e) {
            // An IOException, e.g. when the file cannot be created, is reported as false rather
            // than thrown.
            return false;
        }
    }

    @Override
    public void finalize() {
        Log.d(TAG, "SkyVideoDecoder finalize is called.");
    }

    public long getNativeAddress() {
        return mNativeAddress;
    }

    @NonNull
    public SkyVideoStream getVideoStream() {
        SkyVideoStream ret = native_getVideoStream(mNativeAddress);
        return ret != null ? ret : new SkyVideoStream();
    }

    @Nullable
    public ByteBuffer retrieveVideo(double pts, int timeoutMs) {
        return native_retrieveVideo(mNativeAddress, pts, timeoutMs);
    }
}
