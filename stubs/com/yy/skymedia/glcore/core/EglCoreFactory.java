package com.yy.skymedia.glcore.core;

/*
 * Stand-in for the media SDK's EGL context factory (com.yy.skymedia.glcore.core.EglCoreFactory):
 * hands out the context stand-in (see EglCore).
 */
public final class EglCoreFactory {
    private EglCoreFactory() {
    }

    public static EglCore createEGL() {
        return new EglCore();
    }
}
