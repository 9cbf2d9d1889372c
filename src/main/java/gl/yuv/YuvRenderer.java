/*
 * Draws one planar 4:2:0 YUV frame as a textured quad: a full-size Y plane followed by
 * quarter-size U and V planes, which the shader converts to RGB using the range flag and matrix
 * from setColorConversion. render runs init lazily to get the YUV program, three textures and a
 * vertex buffer object. On any size change, render rebuilds the quad with texture coordinates
 * cropped to the frame-to-plane ratio, drops planeBuffers and sets needsRealloc. setupTextureData3
 * copies each plane into its own direct buffer and uploads them to units 0, 1 and 2. release frees
 * the GL objects so all of this runs again.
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
public class YuvRenderer extends GLRenderer
{
	public static final String TAG = "h";

    /**
     * Y, U and V textures at indices 0, 1 and 2, sampled from units 0, 1 and 2.
     */
    public BitmapTexture[] textures = new BitmapTexture[3];

    public int vertexBufferId = -1;
    /**
     * Sixteen floats (64 bytes) forming four x, y, s, t vertices, read with a 16-byte stride.
     */
    public FloatBuffer vertexBuffer = null;

    /**
     * Sizes from the last render; any difference on the next call rebuilds the vertices and
     * textures.
     */
    public int frameWidth = 0;
    public int frameHeight = 0;
    public int planeWidth = 0;
    public int planeHeight = 0;

    public int fullRange = 0;
    public float[] colorMatrix = new float[9];

    /**
     * Direct copies of the Y, U and V planes, allocated on the first upload after each size
     * change.
     */
    public ByteBuffer[] planeBuffers = null;

    public boolean initialized = false;
    /**
     * When true, uploads allocate storage with glTexImage2D; otherwise they update in place.
     */
    public boolean needsRealloc = false;

    public YuvRenderer()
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
        initialized = false;
        needsRealloc = true;
    }

    /**
     * Writes texture coordinates into the s, t slots (2-3, 6-7, 10-11, 14-15) of the interleaved
     * vertex array, so sampling covers only the frame's share of a larger plane.
     */
    public void computeTextureMatrix(float[] transformMatrix) {
        float textureWidth = (float)frameWidth / planeWidth;
        float textureHeight = (float)frameHeight / planeHeight;

        // Truncates to two decimals: 1280/1344 = 0.95238, and floor(95.238)/100 gives 0.95; a
        // plane equal to the frame gives exactly 1.
        textureWidth = (float)Math.floor(textureWidth * 100.0) / 100f;
        textureHeight = (float)Math.floor(textureHeight * 100.0) / 100f;
        // Per vertex this yields (0,0), (w,0), (0,h) and (w,h), matching the order used by
        // setVertexCoords.
        transformMatrix[2] = 0f;
        transformMatrix[3] = 0f;
        transformMatrix[6] = textureWidth;
        transformMatrix[7] = 0f;
        transformMatrix[10] = 0f;
        transformMatrix[11] = textureHeight;
        transformMatrix[14] = textureWidth;
        transformMatrix[15] = textureHeight;
    }

    /**
     * Fills the x, y slots with a side-1 square centred on the origin, in strip order:
     * bottom-left, bottom-right, top-left, top-right.
     */
    public void setVertexCoords(float[] vertexCoords) {
        vertexCoords[0] = -0.5f;
        vertexCoords[1] = -0.5f;
        vertexCoords[4] = 0.5f;
        vertexCoords[5] = -0.5f;
        vertexCoords[8] = -0.5f;
        vertexCoords[9] = 0.5f;
        vertexCoords[12] = 0.5f;
        vertexCoords[13] = 0.5f;
    }

    public final void createVertexBuffer()
    {
        int[] vboIds = new int[1];
        GLES20.glGenBuffers(vboIds.length, vboIds, 0);
        vertexBufferId = vboIds[0];

        GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, vertexBufferId);
        GLES20.glBufferData(GLES20.GL_ARRAY_BUFFER, 64, vertexBuffer, GLES20.GL_STATIC_DRAW);
        DebugTrace.checkGlError("glBufferData()");

        GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, 0);
    }

    public final void createTextures()
    {
        int[] texIds = new int[3];
		texIds[0] = GLES20.GL_TEXTURE0;
		texIds[1] = GLES20.GL_TEXTURE1;
		texIds[2] = GLES20.GL_TEXTURE2;
        // Three textures here, so units 0, 1 and 2 are each activated before their texture is
        // constructed.
        for (int i=0; i<textures.length; ++i) {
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
        for (int i=0; i<textures.length; i++) {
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

        if (programManager == null) {
            programManager = new GLProgramManager();
            // Creates its own manager only when none was supplied, and records that through
            // ownsProgramManager.
            ownsProgramManager = true;
        }

        if (program == null) {
            program = programManager.getProgram(GLProgramManager.ProgramType.YUV_PROGRAM);
            // On failure initialized stays false, so render returns without drawing and retries on
            // its next call.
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
            int textureId, String program_param, int param_index, int gen_texture_id)
    {
        GLES20.glActiveTexture(textureId);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, gen_texture_id);

        if (needsRealloc) {

            // A width not divisible by 4 uses 1-byte row alignment; for example, a 322-wide chroma
            // plane gives 322&3 = 2, so alignment 1.
            if ((textureWidth & 3) != 0)
                GLES20.glPixelStorei(GLES20.GL_UNPACK_ALIGNMENT, 1);
            else
                GLES20.glPixelStorei(GLES20.GL_UNPACK_ALIGNMENT, 4);

            // Every plane is one byte per texel, stored as luminance.
            GLES20.glTexImage2D(GLES20.GL_TEXTURE_2D, 0, GLES20.GL_LUMINANCE, textureWidth, textureHeight, 0, GLES20.GL_LUMINANCE, GLES20.GL_UNSIGNED_BYTE, textureBuffer);
        } else {
            GLES20.glTexSubImage2D(GLES20.GL_TEXTURE_2D, 0, 0, 0, textureWidth, textureHeight, GLES20.GL_LUMINANCE, GLES20.GL_UNSIGNED_BYTE, textureBuffer);
        }
        program.setUniform1i(program_param, param_index);
    }

    public void render(int frameWidth, int frameHeight, int planeWidth, int planeHeight, ByteBuffer yuvFrame)
    {
        init();
        if (!initialized) {
            return;
        }

		// A plane size of 0 means the plane is the same size as the frame.
		if (planeWidth == 0) {
			planeWidth = frameWidth;
		}
		if (planeHeight == 0) {
			planeHeight = frameHeight;
		}

        if (frameWidth != this.frameWidth || frameHeight != this.frameHeight ||
				planeWidth != this.planeWidth || planeHeight != this.planeHeight) {
            this.frameWidth = frameWidth;
            this.frameHeight = frameHeight;
            this.planeWidth = planeWidth;
            this.planeHeight = planeHeight;
            // plane buffers are sized for the old planes; reallocate them on the next upload
            planeBuffers = null;
            Logger.debug(this, " GLYuvToRgbRenderer mWidth:"+frameWidth+", mHeight:" + frameHeight + ", mPlanWidth:" + planeWidth + ", mPlanHeight:" + planeHeight);
            // Runs after the stored sizes change, because computeTextureMatrix reads them;
            // vertexBufferId is valid because init has already succeeded.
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
        // with a 16-byte stride.
        GLES20.glVertexAttribPointer(GLShaders.AttributeType.ATTRIBUTE_POSITION.getValue(), 2, GLES20.GL_FLOAT, false, 16, 0);
        GLES20.glEnableVertexAttribArray(GLShaders.AttributeType.ATTRIBUTE_POSITION.getValue());
        DebugTrace.checkGlError("glEnableVertexAttribArray()");
        GLES20.glVertexAttribPointer(GLShaders.AttributeType.ATTRIBUTE_TEXTURECOORDINATE.getValue(), 2, GLES20.GL_FLOAT, false, 16, 8);
        GLES20.glEnableVertexAttribArray(GLShaders.AttributeType.ATTRIBUTE_TEXTURECOORDINATE.getValue());
        DebugTrace.checkGlError("glEnableVertexAttribArray()");

        // Runs after program.use(), so the sampler uniforms set during upload apply to this
        // program.
        setupTextureData3(this.planeWidth, this.planeHeight, yuvFrame);
        DebugTrace.checkGlError("setupTextureData()");

        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
        DebugTrace.checkGlError("glDrawArrays()");

        GLES20.glDisableVertexAttribArray(GLShaders.AttributeType.ATTRIBUTE_POSITION.getValue());
        GLES20.glDisableVertexAttribArray(GLShaders.AttributeType.ATTRIBUTE_TEXTURECOORDINATE.getValue());
        GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, 0);
		program.unuse();
		// Leaves units 1, 2 and 0 unbound with unit 0 active.
		GLES20.glActiveTexture(GLES20.GL_TEXTURE1);
		GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0);
		GLES20.glActiveTexture(GLES20.GL_TEXTURE2);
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

    public final void setupTextureData3(int textureWidth, int textureHeight, ByteBuffer data)
    {
		// For 640x480: sz = 307200, szUv = 76800, and a full frame is 460800 bytes.
		int sz = textureWidth*textureHeight;
		int szUv = sz>>2;
        try {
            // If the limit is below 1.5 times the Y size, the frame is skipped silently: nothing
            // is uploaded and needsRealloc stays as it was.
            if (data.limit() >= sz*3/2) {
                int sc = 3;
                int scIdx = 0;
                int sz0 = sz;
                int pos0 = data.position();
                // Plane bounds are measured from data's current position, and the limit is
                // narrowed to each plane's end so each put copies exactly one plane. data is left
                // with both position and limit at the end of the V plane.
                int lmt0 = pos0 + sz0;
                data.limit(lmt0);
                // render nulls these buffers on a size change, so each new size gets buffers of
                // the matching capacity.
                if (planeBuffers == null) {
                    planeBuffers = new ByteBuffer[sc];
                    planeBuffers[0] = ByteBuffer.allocateDirect(sz).order(ByteOrder.nativeOrder());
                    planeBuffers[1] = ByteBuffer.allocateDirect(szUv).order(ByteOrder.nativeOrder());
                    planeBuffers[2] = ByteBuffer.allocateDirect(szUv).order(ByteOrder.nativeOrder());
                }

                planeBuffers[scIdx+0].clear();
                // clear() resets the buffer before the copy, and rewind() returns it to position 0
                // so the upload reads from the start.
                planeBuffers[scIdx+0].put(data).rewind();

                int sz1 = szUv;
                int pos1 = lmt0;
                int lmt1 = pos1 + sz1;
                data.limit(lmt1);
                planeBuffers[scIdx+1].clear();
                planeBuffers[scIdx+1].put(data).rewind();

                int sz2 = szUv;
                int pos2 = lmt1;
                int lmt2 = pos2 + sz2;
                data.limit(lmt2);
                planeBuffers[scIdx+2].clear();
                planeBuffers[scIdx+2].put(data).rewind();

                uploadTexture(textureWidth, textureHeight, planeBuffers[scIdx+0], GLES20.GL_TEXTURE0, "uInputTextureY", 0, textures[0].getTextureId());
				// The shift halves each side: 640x480 gives 320x240 = 76800 bytes, equal to szUv.
				int sampleWidth = textureWidth>>1;
				int sampleHeight = textureHeight>>1;
                uploadTexture(sampleWidth, sampleHeight, planeBuffers[scIdx+1], GLES20.GL_TEXTURE1, "uInputTextureU", 1, textures[1].getTextureId());
				uploadTexture(sampleWidth, sampleHeight, planeBuffers[scIdx+2], GLES20.GL_TEXTURE2, "uInputTextureV", 2, textures[2].getTextureId());
				// Cleared only after all three uploads succeed.
				needsRealloc = false;
            }
        } catch (Exception e) {
            Logger.info(TAG, "setupTextureData error:" + e.getMessage());
        }
    }

    public final void updateVertices()
    {
        float[] vertex = DrawBuffers.QUAD_COORDS;
        float[] newLogVertex = new float[vertex.length];
        vertexBuffer.put(vertex).rewind();

        // Together these two calls fill all 16 slots, so the uploaded array is the cropped quad
        // built here.
        computeTextureMatrix(newLogVertex);
        setVertexCoords(newLogVertex);
        vertexBuffer.put(newLogVertex).rewind();
        GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, vertexBufferId);
        GLES20.glBufferData(GLES20.GL_ARRAY_BUFFER, 64, vertexBuffer, GLES20.GL_STATIC_DRAW);
        DebugTrace.checkGlError("glBufferData()");

        GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, 0);
        logVertex(newLogVertex);
    }
}
