/*
 * Holds one music track's id, name, play path, cover and lyric URLs, plus clipping data and a
 * local-music flag. It is what IMediaPicker.parseMusicResult returns. Being Serializable, it can
 * be written through Java serialization. Three constructors fill progressively fewer fields, and
 * any field a constructor skips keeps its Java default.
 */
package com.yy.bi.videoeditor.mediapicker;

import java.io.Serializable;

import org.jetbrains.annotations.NotNull;

public class MusicBean implements Serializable{
    /**
     * 音乐id
     */
    public long musicId;
    /**
     * 音乐名称
     */
    public String name;
    /**
     * 音乐播放地址
     */
    public String path;
    /**
     * 封面URL
     */
    public String imgUrl;
    /**
     * 歌词URL
     */
    public String lyricUrl;

    /**
     * 音乐裁剪之后的音乐路径
     */
    public String clipPath;

    /**
     * 音乐裁剪开始时间
     */
    public int clipStartTime;

    /**
     * 0: 不是本地的音乐
     * 1:是本地的音乐
     */
    public int isLocalMusic;

    public MusicBean(long musicId, String name, String path, String imgUrl, String lyricUrl, String clipPath, int clipStartTime, int isLocalMusic) {
        this.musicId = musicId;
        this.name = name;
        this.path = path;
        this.imgUrl = imgUrl;
        this.lyricUrl = lyricUrl;
        this.clipPath = clipPath;
        this.clipStartTime = clipStartTime;
        this.isLocalMusic = isLocalMusic;
    }

    /**
     * isLocalMusic stays 0, which by its field comment means not local music.
     */
    public MusicBean(long musicId, String name, String path, String imgUrl, String lyricUrl, String clipPath, int clipStartTime) {
        this.musicId = musicId;
        this.name = name;
        this.path = path;
        this.imgUrl = imgUrl;
        this.lyricUrl = lyricUrl;
        this.clipPath = clipPath;
        this.clipStartTime = clipStartTime;
    }

    /**
     * clipPath stays null, and clipStartTime and isLocalMusic stay 0, so the track counts as
     * unclipped and not local.
     */
    public MusicBean(long musicId, String name, String path, String imgUrl, String lyricUrl) {
        this.musicId = musicId;
        this.name = name;
        this.path = path;
        this.imgUrl = imgUrl;
        this.lyricUrl = lyricUrl;
    }

    @Override
    @NotNull
    public String toString() {
        // Lists all eight fields, with string fields wrapped in single quotes; a null string
        // prints as 'null'.
        return "MusicBean{" +
                "musicId=" + musicId +
                ", name='" + name + '\'' +
                ", path='" + path + '\'' +
                ", imgUrl='" + imgUrl + '\'' +
                ", lyricUrl='" + lyricUrl + '\'' +
                ", clipPath='" + clipPath + '\'' +
                ", clipStartTime=" + clipStartTime +
                ", isLocalMusic=" + isLocalMusic +
                '}';
    }
}
