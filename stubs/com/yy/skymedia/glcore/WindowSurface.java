package com.yy.skymedia.glcore;

import com.yy.skymedia.glcore.core.EglCore;

/*
 * Stand-in for the media SDK's EGL window surface (com.yy.skymedia.glcore.WindowSurface). No EGL is
 * available here: it only remembers the surface it was given; drawing calls do nothing.
 */
public class WindowSurface {
    private Object surface;
    private final EglCore eglCore;

    public WindowSurface(Object surface, EglCore eglCore) {
        this.surface = surface;
        this.eglCore = eglCore;
    }

    public void releaseEglSurface(boolean releaseSurface) {
        surface = null;
    }

    public void makeNoSurface() {
        if (eglCore != null) {
            eglCore.makeNoSurface();
        }
    }

    public void reCreate(Object surface) {
        this.surface = surface;
    }

    public void makeCurrent() {
    }

    public void swapBuffers() {
    }

    public Object getSurface() {
        return surface;
    }
}
