package gl.yuv;

import android.opengl.GLES20;

/**
 * A renderer that draws an existing texture of textureTarget (GL_TEXTURE_2D unless set); a new target
 * marks the program to be chosen again.
 */
public class TextureDrawer extends GLRenderer {
    public int textureTarget = GLES20.GL_TEXTURE_2D;

    public TextureDrawer() {
        initDefaults();
    }

    public void setTextureTarget(int textureTarget) {
        if (this.textureTarget != textureTarget) {
            this.textureTarget = textureTarget;
            programDirty = true;
        }
    }
}
