package com.yy.skymedia;

/** Error codes the media engine reports (SkyApi.getLastError, export callbacks). */
public final class SkyErrorCode {
    private SkyErrorCode() {
    }

    public static final int OK = 0;
    public static final int Unknown = -1;
    public static final int Cancel = -2;
    /** The engine library (libskycore) is not available in this build. */
    public static final int EngineUnavailable = -3;
}
