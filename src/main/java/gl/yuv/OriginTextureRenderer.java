/*
 * Draws an existing GL texture, either a 2D texture or an external OES texture depending on
 * textureTarget, as a four-vertex triangle strip from client-side coordinate buffers.
 * ensureProgram picks the matching program and fetches it again when program is null or
 * programDirty is set. drawFrame passes DEFAULT_MATRIX for both matrices, drawFrameWithMatrices
 * takes them from the caller, and both clear the target first through drawFrameInternal.
 */
package gl.yuv;

import android.opengl.GLES11Ext;
import android.opengl.GLES20;

import com.zalsaza.toolbox.gles.shaders.GLProgramManager;
import com.zalsaza.toolbox.gles.shaders.GLShaders;

import media.engine.tools.gl.util.DrawBuffers;

import java.nio.FloatBuffer;

public class OriginTextureRenderer extends TextureDrawer
{
	@Override
	public void release()
	{
		super.release();
	}
	public final void ensureProgram()
	{
		if (programManager == null) {
			programManager = new GLProgramManager();
			ownsProgramManager = true;
		}
		// If textureTarget matches neither case, program is left unchanged while programDirty is
		// still cleared, so a null program makes the draw return early.
		if (program == null || programDirty) {
			if (textureTarget == GLES20.GL_TEXTURE_2D) {
				program = programManager.getProgram(GLProgramManager.ProgramType.ORIGIN_TEXTURE_PROGRAM);
			} else if (textureTarget == GLES11Ext.GL_TEXTURE_EXTERNAL_OES) {
				program = programManager.getProgram(GLProgramManager.ProgramType.ORIGIN_TEXTURE_EXT_PROGRAM);
			}
			programDirty = false;
		}
	}

	public void drawFrame(int textureId, FloatBuffer vertexBuffer, int vertexCoordsPerVertex,
						  FloatBuffer textureBuffer, int textureCoordsPerVertex)
	{
		// The same DEFAULT_MATRIX serves as both the projection and the texture transform.
		float[] mvpMatrix = DrawBuffers.DEFAULT_MATRIX;
		float[] texMatrix = DrawBuffers.DEFAULT_MATRIX;
		drawFrameInternal(textureId, vertexBuffer, vertexCoordsPerVertex, textureBuffer,
				textureCoordsPerVertex, mvpMatrix, texMatrix, true);
	}

	public void drawFrameWithMatrices(int textureId, FloatBuffer vertexBuffer, int vertexCoordsPerVertex,
									  FloatBuffer textureBuffer, int textureCoordsPerVertex,
									  float[] mvpMatrix, float[] texMatrix)
	{
		drawFrameInternal(textureId, vertexBuffer, vertexCoordsPerVertex, textureBuffer,
				textureCoordsPerVertex, mvpMatrix, texMatrix, true);
	}

	public void drawFrameInternal(int textureId, FloatBuffer vertexBuffer, int vertexCoordsPerVertex,
									 FloatBuffer textureBuffer, int textureCoordsPerVertex,
									 float[] mvpMatrix, float[] texMatrix, boolean clear)
	{
		ensureProgram();
		// Without a program, nothing is cleared or drawn.
		if (program == null) {
			return;
		}
		if (clear) {
			GLES20.glClearColor(clearRed, clearGreen, clearBlue, clearAlpha);
			GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT | GLES20.GL_DEPTH_BUFFER_BIT);
		}

		program.use();

		program.setUniformMatrix4fv("uModelViewProjMatrix", 1, false, mvpMatrix);
		program.setUniformMatrix4fv("uTextureMatrix", 1, false, texMatrix);

		// Stride 0 means tightly packed; each buffer must hold at least four vertices, because the
		// strip draws four.
		GLES20.glVertexAttribPointer(GLShaders.AttributeType.ATTRIBUTE_POSITION.getValue(), vertexCoordsPerVertex,
				GLES20.GL_FLOAT, false, 0, vertexBuffer);
		GLES20.glEnableVertexAttribArray(GLShaders.AttributeType.ATTRIBUTE_POSITION.getValue());
		GLES20.glVertexAttribPointer(GLShaders.AttributeType.ATTRIBUTE_TEXTURECOORDINATE.getValue(), textureCoordsPerVertex,
				GLES20.GL_FLOAT, false, 0, textureBuffer);
		GLES20.glEnableVertexAttribArray(GLShaders.AttributeType.ATTRIBUTE_TEXTURECOORDINATE.getValue());

		// Always samples from unit 0 and unbinds the target after drawing.
		GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
		GLES20.glBindTexture(textureTarget, textureId);
		program.setUniform1i("uInputImageTexture", 0);
		GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
		GLES20.glDisableVertexAttribArray(GLShaders.AttributeType.ATTRIBUTE_POSITION.getValue());
		GLES20.glDisableVertexAttribArray(GLShaders.AttributeType.ATTRIBUTE_TEXTURECOORDINATE.getValue());
		GLES20.glBindTexture(textureTarget, 0);

		program.unuse();
	}


}
