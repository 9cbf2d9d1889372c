/*
 * Draws one NV12 frame as a textured quad: a full-size Y plane followed by an interleaved UV plane
 * at half width and height, which the shader converts to RGB using the range flag and 3x3 matrix
 * from setColorConversion. render2 runs init lazily, which fetches the NV12 program and creates
 * two textures and a 64-byte vertex buffer object. On any change of frame or plane size, render2
 * reallocates packedBuffer, re-uploads the quad and sets needsRealloc. setupTextureData2 then
 * uploads Y to unit 0 and the copied UV bytes to unit 1. release frees the GL objects and makes
 * init and reallocation run again.
 */
package gl.yuv;

import android.opengl.GLES20;

import com.zalsaza.toolbox.gles.shaders.GLProgramManager;
import com.zalsaza.toolbox.gles.shaders.GLShaders;

import media.engine.tools.gl.util.BitmapTexture;
import app.media.common.debug.trace.DebugTrace;
import media.engine.tools.gl.util.DrawBuffers;
import app.log.Logger;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

/**
 * YUV渲染为RGB纹理
 */
public class Nv12Renderer extends GLRenderer
{
	public static final String TAG = YuvRenderer.class.getSimpleName();

	/**
	 * One texture per plane: index 0 holds Y and index 1 holds the interleaved UV bytes.
	 */
	public BitmapTexture[] textures = new BitmapTexture[2];

	/**
	 * GL buffer name, or -1 while no buffer exists; deleteVertexBuffer only deletes when it is not
	 * -1.
	 */
	public int vertexBufferId = -1;
	/**
	 * Direct, native-order buffer of 16 floats (64 bytes): four vertices of x, y, s, t, read with
	 * a 16-byte stride.
	 */
	public FloatBuffer vertexBuffer = null;

	/**
	 * Sizes from the last render2 call; any difference on the next call triggers reallocation.
	 */
	public int frameWidth = 0;
	public int frameHeight = 0;
	public int planeWidth = 0;
	public int planeHeight = 0;

	/**
	 * Sent on every draw as uIsFullRange and uColorConversionMatrix.
	 */
	public int fullRange = 0;
	public float[] colorMatrix = new float[9];

	/**
	 * Heap copy of the UV plane, planeWidth*planeHeight/2 bytes; for example, 1280x720 gives
	 * 460800 bytes.
	 */
	public ByteBuffer packedBuffer = null;

	public boolean initialized = false;
	/**
	 * When true, the next upload allocates texture storage with glTexImage2D instead of updating
	 * in place; it is set on a size change and on release, and cleared after both planes are
	 * uploaded.
	 */
	public boolean needsRealloc = false;

	public Nv12Renderer()
	{
		vertexBuffer = ByteBuffer.allocateDirect(64).order(ByteOrder.nativeOrder()).asFloatBuffer();
		vertexBuffer.put(DrawBuffers.INITIAL_COORDS).rewind();
		initDefaults();
	}

	@Override
	public void release()
	{
		super.release();
		deleteVertexBuffer();
		releaseTextures();
		// With initialized cleared, the next render2 recreates the textures and vertex buffer, and
		// needsRealloc gives them fresh storage.
		initialized = false;
		needsRealloc = true;
	}

	public final void createVertexBuffer()
	{
		int[] vboIds = new int[1];
		GLES20.glGenBuffers(vboIds.length, vboIds, 0);
		vertexBufferId = vboIds[0];

		GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, vertexBufferId);
		// Copies the current vertexBuffer contents (INITIAL_COORDS from the constructor) into the
		// GL buffer, then unbinds it.
		GLES20.glBufferData(GLES20.GL_ARRAY_BUFFER, 64, vertexBuffer, GLES20.GL_STATIC_DRAW);
		DebugTrace.checkGlError("glBufferData()");

		GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, 0);
	}

	public final void createTextures()
	{
		// texIds names three units, but the loop runs only textures.length times (two here), so
		// only units 0 and 1 are used.
		int[] texIds = new int[3];
		texIds[0] = GLES20.GL_TEXTURE0;
		texIds[1] = GLES20.GL_TEXTURE1;
		texIds[2] = GLES20.GL_TEXTURE2;

		for (int i = 0; i < textures.length; ++i) {
			// Activates unit i before constructing each texture, so each one is created while its
			// own unit is active.
			GLES20.glActiveTexture(texIds[i]);
			textures[i] = new BitmapTexture();
		}
	}

	public final void deleteVertexBuffer()
	{
		if (vertexBufferId != -1) {
			int[] vboIds = new int[1];
			vboIds[0] = vertexBufferId;
			GLES20.glDeleteBuffers(1, vboIds, 0);
			vertexBufferId = -1;
		}
	}

	public final void releaseTextures()
	{
		for (int i = 0; i < textures.length; i++) {
			if (textures[i] != null) {
				textures[i].release();
			}
			textures[i] = null;
		}
	}

	public final void init()
	{
		if (initialized) {
			return;
		}
		// Uses the stored plane size, which is 0 before the first frame; render2 allocates the
		// real buffer when the size first changes.
		packedBuffer = ByteBuffer.allocate(planeWidth*planeHeight/2);
		// Creates its own manager only when none was supplied, and records that through
		// ownsProgramManager.
		if (programManager == null) {
			programManager = new GLProgramManager();
			ownsProgramManager = true;
		}

		if (program == null) {
			program = programManager.getProgram(GLProgramManager.ProgramType.NV12_PROGRAM);
			// On failure initialized stays false, so render2 returns without drawing and retries
			// on its next call.
			if (program == null) {
				Logger.error(TAG, "I420 program init failed");
				return;
			}
		}

		createTextures();
		createVertexBuffer();
		initialized = true;
	}

	public final void logVertex(float[] vertex)
	{
		// Reads 16 entries, so vertex must hold at least 16 floats.
		String logstr = String.format("[GLYuvToRgbRenderer] frameSize:%dx%d, planeSize:%dx%d,\n" +
						"Vertex =\n" +
						"%.6f, %.6f, %.6f, %.6f\n%.6f, %.6f, %.6f, %.6f\n" +
						"%.6f, %.6f, %.6f, %.6f\n%.6f, %.6f, %.6f, %.6f\n",
				frameWidth, frameHeight, planeWidth, planeHeight,
				vertex[0], vertex[1], vertex[2], vertex[3],
				vertex[4], vertex[5], vertex[6], vertex[7],
				vertex[8], vertex[9], vertex[10], vertex[11],
				vertex[12], vertex[13], vertex[14], vertex[15]);
		Logger.info(TAG, logstr);
	}
	public final void uploadTexture(int textureWidth, int textureHeight, ByteBuffer textureBuffer,
							   int textureId, String program_param, int param_index, int gen_texture_id, int texture_fmt)
	{
		GLES20.glActiveTexture(textureId);
		GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, gen_texture_id);

		if (needsRealloc) {

			// Rows whose width is not divisible by 4 are read at 1-byte alignment: width 1282
			// gives 1282&3 = 2, so alignment 1, while 1280 keeps alignment 4.
			if ((textureWidth & 3) != 0)
				GLES20.glPixelStorei(GLES20.GL_UNPACK_ALIGNMENT, 1);
			else
				GLES20.glPixelStorei(GLES20.GL_UNPACK_ALIGNMENT, 4);

			GLES20.glTexImage2D(GLES20.GL_TEXTURE_2D, 0, texture_fmt, textureWidth, textureHeight, 0, texture_fmt, GLES20.GL_UNSIGNED_BYTE, textureBuffer);
		} else {
			// Updating in place only fits when the size matches the last allocation, which
			// needsRealloc ensures.
			GLES20.glTexSubImage2D(GLES20.GL_TEXTURE_2D, 0, 0, 0, textureWidth, textureHeight, texture_fmt, GLES20.GL_UNSIGNED_BYTE, textureBuffer);
		}
		program.setUniform1i(program_param, param_index);
	}

	public void render2(int frameWidth, int frameHeight, int planeWidth, int planeHeight, ByteBuffer yuvFrame)
	{
		init();
		if (!initialized) {
			return;
		}

		DebugTrace.checkGlError("nv12 render()");

		// A plane size of 0 means the plane is the same size as the frame.
		if (planeWidth == 0) {
			planeWidth = frameWidth;
		}
		if (planeHeight == 0) {
			planeHeight = frameHeight;
		}

		// Before the first frame the stored sizes are 0, so any nonzero size takes this branch.
		if (frameWidth != this.frameWidth || frameHeight != this.frameHeight ||
				planeWidth != this.planeWidth || planeHeight != this.planeHeight) {
			this.frameWidth = frameWidth;
			this.frameHeight = frameHeight;
			this.planeWidth = planeWidth;
			this.planeHeight = planeHeight;
			this.packedBuffer = ByteBuffer.allocate(planeWidth*planeHeight/2);
			updateVertices();
			needsRealloc = true;
		}

		updateSize(this.planeWidth, this.planeHeight, this.frameWidth, this.frameHeight);

		prepareDraw();
		GLES20.glClearColor(clearRed, clearGreen, clearBlue, clearAlpha);
		GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT | GLES20.GL_DEPTH_BUFFER_BIT);

		program.use();
		program.setUniformMatrix4fv("uModelViewProjMatrix", 1, false, modelViewProjMatrix);
		program.setUniform1i("uIsFullRange", fullRange);
		program.setUniformMatrix3fv("uColorConversionMatrix", 1, false, colorMatrix);
		DebugTrace.checkGlError("setUniformMatrix3fv()");

		GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, vertexBufferId);
		// Position is 2 floats at byte offset 0 and texture coordinate is 2 floats at offset 8,
		// with a 16-byte stride, matching the x, y, s, t layout.
		GLES20.glVertexAttribPointer(GLShaders.AttributeType.ATTRIBUTE_POSITION.getValue(), 2, GLES20.GL_FLOAT, false, 16, 0);
		GLES20.glEnableVertexAttribArray(GLShaders.AttributeType.ATTRIBUTE_POSITION.getValue());
		DebugTrace.checkGlError("glEnableVertexAttribArray()");
		GLES20.glVertexAttribPointer(GLShaders.AttributeType.ATTRIBUTE_TEXTURECOORDINATE.getValue(), 2, GLES20.GL_FLOAT, false, 16, 8);
		GLES20.glEnableVertexAttribArray(GLShaders.AttributeType.ATTRIBUTE_TEXTURECOORDINATE.getValue());
		DebugTrace.checkGlError("glEnableVertexAttribArray()");

		// Runs after program.use(), so the setUniform1i calls inside uploadTexture apply to this
		// program.
		setupTextureData2(this.planeWidth, this.planeHeight, yuvFrame);
		DebugTrace.checkGlError("setupTextureData()");

		GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
		DebugTrace.checkGlError("glDrawArrays()");

		GLES20.glDisableVertexAttribArray(GLShaders.AttributeType.ATTRIBUTE_POSITION.getValue());
		GLES20.glDisableVertexAttribArray(GLShaders.AttributeType.ATTRIBUTE_TEXTURECOORDINATE.getValue());
		GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, 0);
		program.unuse();
		// Leaves units 0 and 1 unbound with unit 0 active.
		GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
		GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0);
		GLES20.glActiveTexture(GLES20.GL_TEXTURE1);
		GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0);
		GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
		GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0);
	}

	public void setColorConversion(int new_fullRange, float[] new_colorMatrix)
	{
		fullRange = new_fullRange;
		// Stores the caller's array itself, so later edits reach the next draw; it must hold 9
		// floats.
		colorMatrix = new_colorMatrix;
	}

	public final void setupTextureData2(int textureWidth, int textureHeight, ByteBuffer data)
	{
		uploadTexture(textureWidth, textureHeight, data, GLES20.GL_TEXTURE0, "uInputTextureY", 0, textures[0].getTextureId(), GLES20.GL_LUMINANCE);
		int uvPosBeg = data.position();
		// For 1280x720, UV starts 921600 bytes past the Y start and is 460800 bytes long.
		int uvPosLmt = textureWidth*textureHeight;
		data.position(uvPosBeg+uvPosLmt);
		// Reads through data.array(), so data must be array-backed; data is left positioned at the
		// start of the UV plane.
		packedBuffer.put(data.array(), data.position(), uvPosLmt/2);
		packedBuffer.position(0);
		// Each luminance-alpha texel takes two bytes, so 1280x720 gives 640x360 texels from 460800
		// bytes.
		uploadTexture(textureWidth >> 1, textureHeight >> 1, packedBuffer, GLES20.GL_TEXTURE1, "uInputTextureUV", 1, textures[1].getTextureId(), GLES20.GL_LUMINANCE_ALPHA);

		needsRealloc = false;
	}

	public final void updateVertices()
	{
		// Uses QUAD_COORDS unchanged, with no cropping, and logs a copy of them.
		float[] vertex = DrawBuffers.QUAD_COORDS;
		float[] newLogVertex = vertex.clone();
		vertexBuffer.put(vertex).rewind();
		GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, vertexBufferId);
		GLES20.glBufferData(GLES20.GL_ARRAY_BUFFER, 64, vertexBuffer, GLES20.GL_STATIC_DRAW);
		DebugTrace.checkGlError("glBufferData()");

		GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, 0);
		logVertex(newLogVertex);
	}
}
