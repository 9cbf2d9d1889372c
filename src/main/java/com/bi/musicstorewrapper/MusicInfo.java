/*
 * Holds one music entry as public mutable fields and converts it to and from the store's
 * MusicItem. createFrom copies a MusicItem and folds its play and download states into a single
 * state code. toMusicItem copies back only a subset: duration, user flag, author, collection flag,
 * state, selection, start time and position are not carried over. toString prints every field
 * except position.
 */
package com.bi.musicstorewrapper;

import androidx.annotation.Keep;

import com.bi.musicstore.music.MusicItem;
import com.bi.musicstore.music.MusicStoreAPI;

import org.jetbrains.annotations.NotNull;

@Keep
public class MusicInfo {

    /**
     * The state codes are 0, 2 and 3; no constant uses 1.
     */
    public static final int STATE_NORMAL = 0;
    public static final int STATE_PLAY = 2;
    public static final int STATE_DOWNLOADING = 3;


    public int id;                          // 音乐id
    public String name;                     // 音乐名字
    public String singer;                   // 演唱者
    public String musicUrl;                 // 音乐下载URL
    public int musicSize;                   // 音乐大小
    public String musicMd5;                 // 音乐md5
    public String imgUrl;                   // 音乐配图URL(缩略图)
    public long musicDuration;              // 音乐时长
    public String beatConfigUrl;            // 卡点配置文件url
    public String beatConfigMd5;            // 卡点配置文件的MD5，  beatConfigMd5
    public String lyricUrl;                 // 歌词URL
    public int isUserMusic;                 // 是否是用户音乐
    public long authorUid;                  // 作者Uid
    public int isCollected;                 // 是否是用户收藏的音乐
    public int isLocalMusic;                // 是否是本地音乐， 1为本地音乐 0为线上(在线)音乐
    public int state;                       // 下载状态 或 播放状态.  STATE_NORMAL|STATE_PLAY|STATE_DOWNLOADING
    public boolean selected;                // 是否选中
    public int musicStartTime;              // 开始时间，  额外消息
    public String musicPath;                // 本地路径，  额外消息
    public String beatConfigPath;           // 卡点配置文件本地路径， 额外消息

    /**
     * Not set by createFrom, not copied by toMusicItem, and not printed by toString.
     */
    public int position;

    // 通过basic和额外的音乐消息， 创造一个完整的MusicInfo数据
    public static MusicInfo createFrom(MusicItem basic, int startTime) {
        // Fields not assigned below (isUserMusic, authorUid, isCollected, selected, position) keep
        // their Java defaults of 0 or false.
        MusicInfo info = new MusicInfo();
        info.beatConfigMd5 = basic.beatConfigMd5;
        info.lyricUrl = basic.lyricUrl;
        info.beatConfigPath = basic.beatConfigPath;
        info.beatConfigUrl = basic.beatConfigUrl;
        // The int cast narrows the store id, so an id outside the int range does not survive the
        // cast.
        info.id = (int)basic.id;
        info.imgUrl = basic.imgUrl;
        info.isLocalMusic = basic.isLocalMusic;
        info.musicDuration = basic.musicDuration;
        info.musicMd5 = basic.musicMd5;
        info.musicPath = basic.musicPath;
        info.musicSize = basic.musicSize;
        info.musicStartTime = startTime;
        info.musicUrl = basic.musicUrl;
        info.name = basic.name;
        info.singer = basic.singer;
        // Playing takes precedence over downloading, so an item that is both playing and
        // downloading gets STATE_PLAY. Every other combination falls to STATE_NORMAL.
        if (basic.playState == MusicStoreAPI.PlayState.PLAY) {
            info.state = MusicInfo.STATE_PLAY;
        } else if (basic.state == MusicStoreAPI.DownLoadState.DOWNLOADING) {
            info.state = MusicInfo.STATE_DOWNLOADING;
        } else {
            info.state = MusicInfo.STATE_NORMAL;
        }
        return info;
    }

    public boolean isLocalMusic() {
        // Only the value 1 counts as local; 0 and any other value are treated as online.
        return isLocalMusic == 1;
    }

    /**
     * Builds a new MusicItem from the fields the store type shares. The start time, state and
     * duration are lost, so a round trip through createFrom and back does not restore them.
     */
    public MusicItem toMusicItem() {
        MusicItem res = new MusicItem();
        res.id = id;
        res.name = name;
        res.singer = singer;
        res.musicUrl = musicUrl;
        res.musicSize = musicSize;
        res.musicMd5 = musicMd5;
        res.imgUrl = imgUrl;
        res.beatConfigMd5 = beatConfigMd5;
        res.beatConfigUrl = beatConfigUrl;
        res.lyricUrl = lyricUrl;
        res.musicPath = musicPath;
        res.beatConfigPath = beatConfigPath;
        res.isLocalMusic = isLocalMusic;
        return res;
    }


    @Override
    public @NotNull String toString() {
        // Keeps the order in which the fields are declared but leaves out position.
        StringBuilder sb = new StringBuilder("MusicInfo { id = " + id);
        sb.append(" name = " + name);
        sb.append(" singer = " + singer);
        sb.append(" musicUrl = " + musicUrl);
        sb.append(" musicSize = " + musicSize);
        sb.append(" musicMd5 = " + musicMd5);
        sb.append(" imgUrl = " + imgUrl);
        sb.append(" musicDuration = " + musicDuration);
        sb.append(" beatConfigUrl = " + beatConfigUrl);
        sb.append(" beatConfigMd5 = " + beatConfigMd5);
        sb.append(" lyricUrl = " + lyricUrl);
        sb.append(" isUserMusic = " + isUserMusic);
        sb.append(" authorUid = " + authorUid);
        sb.append(" isCollected = " + isCollected);
        sb.append(" isLocalMusic = " + isLocalMusic);
        sb.append(" state = " + state);
        sb.append(" selected = " + selected);
        sb.append(" musicStartTime = " + musicStartTime);
        sb.append(" musicPath = " + musicPath);
        sb.append(" beatConfigPath = " + beatConfigPath + " }");
        return sb.toString();
    }
}
