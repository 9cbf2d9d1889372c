package gl.yuv;

import android.opengl.GLES20;

import com.zalsaza.toolbox.gles.shaders.GLProgram;
import com.zalsaza.toolbox.gles.shaders.GLProgramManager;

/**
 * Base of the GL renderers: the program (from a shared or an own GLProgramManager), the clear colour,
 * the model-view-projection matrix and the viewport. updateSize maps a plane whose rows are padded
 * (plane wider or taller than the frame) so that only the frame's part fills the viewport.
 */
public class GLRenderer {
    public GLProgramManager programManager;
    public boolean ownsProgramManager;
    public GLProgram program;
    public boolean programDirty;

    public float clearRed;
    public float clearGreen;
    public float clearBlue;
    public float clearAlpha;
    public float[] modelViewProjMatrix = new float[16];

    public int viewportWidth;
    public int viewportHeight;

    public void initDefaults() {
        clearRed = 0f;
        clearGreen = 0f;
        clearBlue = 0f;
        clearAlpha = 1f;
        android.opengl.Matrix.setIdentityM(modelViewProjMatrix, 0);
    }

    public void updateSize(int planeWidth, int planeHeight, int frameWidth, int frameHeight) {
        viewportWidth = frameWidth;
        viewportHeight = frameHeight;
        android.opengl.Matrix.setIdentityM(modelViewProjMatrix, 0);
        if (frameWidth > 0 && frameHeight > 0 && planeWidth > 0 && planeHeight > 0) {
            float sx = (float) planeWidth / frameWidth;
            float sy = (float) planeHeight / frameHeight;
            modelViewProjMatrix[0] = sx;
            modelViewProjMatrix[5] = sy;
            modelViewProjMatrix[12] = sx - 1f;
            modelViewProjMatrix[13] = sy - 1f;
        }
    }

    public void prepareDraw() {
        if (viewportWidth > 0 && viewportHeight > 0) {
            GLES20.glViewport(0, 0, viewportWidth, viewportHeight);
        }
    }

    public void release() {
        if (ownsProgramManager && programManager != null) {
            programManager.release();
        }
        programManager = null;
        ownsProgramManager = false;
        program = null;
    }
}
