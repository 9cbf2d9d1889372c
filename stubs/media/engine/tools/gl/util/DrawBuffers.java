package media.engine.tools.gl.util;

/*
 * Stand-in for the media engine's GL drawing constants (media.engine.tools.gl.util.DrawBuffers),
 * which no registry serves: the identity matrix and the full-screen quad as interleaved
 * x, y, s, t vertices (triangle strip).
 */
public final class DrawBuffers {
    private DrawBuffers() {
    }

    public static final float[] DEFAULT_MATRIX = {
            1f, 0f, 0f, 0f,
            0f, 1f, 0f, 0f,
            0f, 0f, 1f, 0f,
            0f, 0f, 0f, 1f};

    /** The quad before the plane size is known: every vertex at the centre. */
    public static final float[] INITIAL_COORDS = new float[16];

    public static final float[] QUAD_COORDS = {
            -1f, -1f, 0f, 0f,
            1f, -1f, 1f, 0f,
            -1f, 1f, 0f, 1f,
            1f, 1f, 1f, 1f};
}
