package com.zalsaza.toolbox.gles.shaders;

/*
 * Stand-in for the media SDK's GL toolbox shader table (com.zalsaza.toolbox.gles.shaders.GLShaders),
 * which no registry serves: the fixed attribute locations its programs bind ("aPosition" 0,
 * "aTextureCoordinate" 1) and the shader sources of each GLProgramManager.ProgramType.
 */
public final class GLShaders {
    private GLShaders() {
    }

    public enum AttributeType {
        ATTRIBUTE_POSITION(0, "aPosition"),
        ATTRIBUTE_TEXTURECOORDINATE(1, "aTextureCoordinate");

        private final int value;
        private final String name;

        AttributeType(int value, String name) {
            this.value = value;
            this.name = name;
        }

        public int getValue() {
            return value;
        }

        public String getName() {
            return name;
        }
    }

    static final String VERTEX =
            "uniform mat4 uModelViewProjMatrix;\n"
            + "uniform mat4 uTextureMatrix;\n"
            + "attribute vec4 aPosition;\n"
            + "attribute vec4 aTextureCoordinate;\n"
            + "varying vec2 vTextureCoord;\n"
            + "void main() {\n"
            + "  gl_Position = uModelViewProjMatrix * aPosition;\n"
            + "  vTextureCoord = (uTextureMatrix * aTextureCoordinate).xy;\n"
            + "}\n";

    /** The YUV programs draw with the texture matrix left out (identity). */
    static final String VERTEX_PLAIN =
            "uniform mat4 uModelViewProjMatrix;\n"
            + "attribute vec4 aPosition;\n"
            + "attribute vec4 aTextureCoordinate;\n"
            + "varying vec2 vTextureCoord;\n"
            + "void main() {\n"
            + "  gl_Position = uModelViewProjMatrix * aPosition;\n"
            + "  vTextureCoord = aTextureCoordinate.xy;\n"
            + "}\n";

    static final String TEXTURE =
            "precision mediump float;\n"
            + "varying vec2 vTextureCoord;\n"
            + "uniform sampler2D uInputImageTexture;\n"
            + "void main() { gl_FragColor = texture2D(uInputImageTexture, vTextureCoord); }\n";

    static final String TEXTURE_EXT =
            "#extension GL_OES_EGL_image_external : require\n"
            + "precision mediump float;\n"
            + "varying vec2 vTextureCoord;\n"
            + "uniform samplerExternalOES uInputImageTexture;\n"
            + "void main() { gl_FragColor = texture2D(uInputImageTexture, vTextureCoord); }\n";

    /** Y, U and V planes (I420) through the 3x3 conversion matrix; video range unless uIsFullRange. */
    static final String YUV =
            "precision mediump float;\n"
            + "varying vec2 vTextureCoord;\n"
            + "uniform sampler2D uInputTextureY;\n"
            + "uniform sampler2D uInputTextureU;\n"
            + "uniform sampler2D uInputTextureV;\n"
            + "uniform int uIsFullRange;\n"
            + "uniform mat3 uColorConversionMatrix;\n"
            + "void main() {\n"
            + "  vec3 yuv = vec3(texture2D(uInputTextureY, vTextureCoord).r, texture2D(uInputTextureU, vTextureCoord).r,\n"
            + "                  texture2D(uInputTextureV, vTextureCoord).r);\n"
            + "  yuv -= vec3(uIsFullRange == 1 ? 0.0 : 16.0 / 255.0, 0.5, 0.5);\n"
            + "  gl_FragColor = vec4(uColorConversionMatrix * yuv, 1.0);\n"
            + "}\n";

    /** A Y plane and an interleaved UV plane (NV12, luminance-alpha). */
    static final String NV12 =
            "precision mediump float;\n"
            + "varying vec2 vTextureCoord;\n"
            + "uniform sampler2D uInputTextureY;\n"
            + "uniform sampler2D uInputTextureUV;\n"
            + "uniform int uIsFullRange;\n"
            + "uniform mat3 uColorConversionMatrix;\n"
            + "void main() {\n"
            + "  vec4 uv = texture2D(uInputTextureUV, vTextureCoord);\n"
            + "  vec3 yuv = vec3(texture2D(uInputTextureY, vTextureCoord).r, uv.r, uv.a);\n"
            + "  yuv -= vec3(uIsFullRange == 1 ? 0.0 : 16.0 / 255.0, 0.5, 0.5);\n"
            + "  gl_FragColor = vec4(uColorConversionMatrix * yuv, 1.0);\n"
            + "}\n";
}
