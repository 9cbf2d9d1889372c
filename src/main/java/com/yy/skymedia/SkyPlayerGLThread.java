/*
 * Runs an EGL context and one window surface on their own looper thread, so every GL setup step
 * and surface change happens on that thread. Callers must call start first, then init, which posts
 * an init message and waits for the EGL core to be created or for one second to pass. After that,
 * setSurface posts surface changes. The first change builds the window surface, and later ones
 * either rebuild it on a new surface or detach it when the surface is null. The two getters hand
 * the EGL core and window surface to other classes, which draw with them.
 */
package com.yy.skymedia;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.view.Surface;

import com.yy.skymedia.glcore.WindowSurface;
import com.yy.skymedia.glcore.core.EglCore;
import com.yy.skymedia.glcore.core.EglCoreFactory;

import androidx.annotation.NonNull;

public class SkyPlayerGLThread extends HandlerThread implements Handler.Callback {

    private static final int MSG_INIT = 1;
    private static final int MSG_UPDATE_SURFACE = 2;

    private WindowSurface mWindowSurface = null;
    private EglCore mEglCore;

    private Handler mHandler = null;

    /**
     * Monitor shared by init, which waits on it, and initInternal, which notifies it once the EGL
     * core exists.
     */
    private Object mInitReady = new Object();

    public SkyPlayerGLThread(String name) {
        super(name);
    }

    @Override
    public synchronized void start() {
        super.start();
        // The handler is built after super.start() because getLooper blocks until the new thread
        // has its looper; init and setSurface both need this handler, so start must come first.
        mHandler = new Handler(getLooper(), this);
    }

    private void initInternal() {
        mEglCore = EglCoreFactory.createEGL();
        // The notify comes only after createEGL returns, so a woken init sees mEglCore already
        // assigned.
        synchronized (mInitReady) {
            mInitReady.notify();
        }
    }

    private void updateSurface(Object surface) {
        // The window surface is built only once, from whatever surface the first update carries
        // (even null), and is reused by every later update.
        if (mWindowSurface == null) {
            mWindowSurface = new WindowSurface(surface, mEglCore);
            SkyLog.info(SkyPlayerGLThread.class.getSimpleName(), "create WindowSurface" + mWindowSurface);
        }
        // A null surface drops the EGL surface and leaves the context current with no surface; a
        // non-null one rebuilds the surface in place.
        if (surface == null) {
            mWindowSurface.releaseEglSurface(false);
            mWindowSurface.makeNoSurface();
        } else {
            mWindowSurface.reCreate(surface);
        }
    }

    public EglCore getGlContext() {
        return mEglCore;
    }

    public WindowSurface getWindowSurface() {
        return mWindowSurface;
    }

    @Override
    public boolean handleMessage(@NonNull Message msg) {
        switch (msg.what) {
            case MSG_INIT:
                initInternal();
                break;
            case MSG_UPDATE_SURFACE:
                updateSurface(msg.obj);
                break;
            default:
                break;
        }
        // Every message, known or not, is reported as handled.
        return true;
    }

    public void init() {
        // The lock is held from before sending until wait releases it, so initInternal cannot
        // notify before this thread is waiting; otherwise the notify would be lost and init would
        // sit out the full second.
        synchronized (mInitReady) {
            Message msg = mHandler.obtainMessage();
            msg.what = MSG_INIT;
            mHandler.sendMessage(msg);
            try {
                // Returns after at most 1000 ms even if the GL thread has not finished, in which
                // case getGlContext can still return null.
                mInitReady.wait(1000);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }

    public void setSurface(Surface surface){
        Message msg = Message.obtain();
        msg.what = MSG_UPDATE_SURFACE;
        msg.obj = surface;
        mHandler.sendMessage(msg);
    }
}
