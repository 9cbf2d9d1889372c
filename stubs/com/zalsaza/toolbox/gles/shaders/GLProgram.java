package com.zalsaza.toolbox.gles.shaders;

import android.opengl.GLES20;

import java.util.HashMap;
import java.util.Map;

/*
 * Stand-in for the media SDK's GL toolbox program (com.zalsaza.toolbox.gles.shaders), which no
 * registry serves: one linked GLES 2 program with the fixed attribute locations of GLShaders, and
 * uniform setters by name (locations looked up once).
 */
public class GLProgram {
    private int programId;
    private final Map<String, Integer> uniforms = new HashMap<>();

    GLProgram(String vertexSource, String fragmentSource) {
        int vs = compile(GLES20.GL_VERTEX_SHADER, vertexSource);
        int fs = compile(GLES20.GL_FRAGMENT_SHADER, fragmentSource);
        programId = GLES20.glCreateProgram();
        GLES20.glAttachShader(programId, vs);
        GLES20.glAttachShader(programId, fs);
        for (GLShaders.AttributeType a : GLShaders.AttributeType.values()) {
            GLES20.glBindAttribLocation(programId, a.getValue(), a.getName());
        }
        GLES20.glLinkProgram(programId);
        GLES20.glDeleteShader(vs);
        GLES20.glDeleteShader(fs);
    }

    private static int compile(int type, String source) {
        int shader = GLES20.glCreateShader(type);
        GLES20.glShaderSource(shader, source);
        GLES20.glCompileShader(shader);
        return shader;
    }

    public void use() {
        GLES20.glUseProgram(programId);
    }

    public void unuse() {
        GLES20.glUseProgram(0);
    }

    private int location(String name) {
        Integer loc = uniforms.get(name);
        if (loc == null) {
            loc = GLES20.glGetUniformLocation(programId, name);
            uniforms.put(name, loc);
        }
        return loc;
    }

    public void setUniform1i(String name, int value) {
        GLES20.glUniform1i(location(name), value);
    }

    public void setUniformMatrix3fv(String name, int count, boolean transpose, float[] matrix) {
        GLES20.glUniformMatrix3fv(location(name), count, transpose, matrix, 0);
    }

    public void setUniformMatrix4fv(String name, int count, boolean transpose, float[] matrix) {
        GLES20.glUniformMatrix4fv(location(name), count, transpose, matrix, 0);
    }

    public void release() {
        if (programId != 0) {
            GLES20.glDeleteProgram(programId);
            programId = 0;
        }
    }
}
