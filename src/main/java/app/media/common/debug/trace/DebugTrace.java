package app.media.common.debug.trace;

import android.opengl.GLES20;
import android.opengl.GLU;

import app.log.Logger;

/**
 * Trace lines for the GL render code and a glGetError check. Every pending GL error is logged
 * with the operation name; the check never throws.
 */
public final class DebugTrace {

    private static final String TAG = "DebugTrace";

    private DebugTrace() {
    }

    public static void trace(String msg) {
        Logger.debug(TAG, msg);
    }

    public static void log(String msg) {
        Logger.info(TAG, msg);
    }

    /**
     * Logs each error glGetError reports after op; true when there was none.
     */
    public static boolean checkGlError(String op) {
        boolean ok = true;
        int error;
        while ((error = GLES20.glGetError()) != GLES20.GL_NO_ERROR) {
            ok = false;
            Logger.error(TAG, op + ": glError 0x" + Integer.toHexString(error) + " " + GLU.gluErrorString(error));
        }
        return ok;
    }
}
