package com.zalsaza.toolbox.gles.shaders;

import java.util.EnumMap;
import java.util.Map;

/*
 * Stand-in for the media SDK's GL toolbox program cache (com.zalsaza.toolbox.gles.shaders), which no
 * registry serves: builds each program type once on the current GL context.
 */
public class GLProgramManager {
    public enum ProgramType {
        YUV_PROGRAM, NV12_PROGRAM, ORIGIN_TEXTURE_PROGRAM, ORIGIN_TEXTURE_EXT_PROGRAM
    }

    private final Map<ProgramType, GLProgram> programs = new EnumMap<>(ProgramType.class);

    public GLProgram getProgram(ProgramType type) {
        GLProgram program = programs.get(type);
        if (program == null) {
            switch (type) {
                case YUV_PROGRAM: program = new GLProgram(GLShaders.VERTEX_PLAIN, GLShaders.YUV); break;
                case NV12_PROGRAM: program = new GLProgram(GLShaders.VERTEX_PLAIN, GLShaders.NV12); break;
                case ORIGIN_TEXTURE_EXT_PROGRAM: program = new GLProgram(GLShaders.VERTEX, GLShaders.TEXTURE_EXT); break;
                default: program = new GLProgram(GLShaders.VERTEX, GLShaders.TEXTURE); break;
            }
            programs.put(type, program);
        }
        return program;
    }

    public void release() {
        for (GLProgram p : programs.values()) p.release();
        programs.clear();
    }
}
