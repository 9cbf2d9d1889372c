package com.yy.bi.videoeditor.pojo;

import androidx.annotation.Keep;

import java.io.Serializable;
import java.util.List;

/**
 * The "video_input" block of a template: the background video, its effect file(s) and music.
 * Paths are relative to the template's resource directory.
 */
@Keep
public class VideoInputBean implements Serializable {
    public String videoPath;
    public String videoEffect;
    public List<String> multiVideoEffect;
    public VideoMusicBean videoMusic;

    @Keep
    public static class VideoMusicBean implements Serializable {
        public BgMusicBean bgMusic;
        public OriginalMusicBean originalMusic;
    }

    /** Background music; vol is a percentage (0-100). */
    @Keep
    public static class BgMusicBean implements Serializable {
        public String path;
        public int vol = 100;
    }

    /** Sound of the background video itself; vol is a percentage (0-100). */
    @Keep
    public static class OriginalMusicBean implements Serializable {
        public int vol = 100;
    }
}
