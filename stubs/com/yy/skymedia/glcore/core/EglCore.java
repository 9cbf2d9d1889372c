package com.yy.skymedia.glcore.core;

/*
 * Stand-in for the media SDK's EGL context wrapper (com.yy.skymedia.glcore.core.EglCore). The SDK's
 * engine (libskycore) and a GPU are not available here, so the context holds no EGL objects; the
 * calls the app's code makes succeed and do nothing.
 */
public class EglCore {
    private boolean released;

    public void makeNoSurface() {
    }

    public void release() {
        released = true;
    }

    public boolean isReleased() {
        return released;
    }
}
