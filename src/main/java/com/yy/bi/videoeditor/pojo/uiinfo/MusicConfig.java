package com.yy.bi.videoeditor.pojo.uiinfo;

import androidx.annotation.Keep;

import java.io.Serializable;
import java.util.List;

/** Sound effects a template plays (uiinfo.conf "musicConfig"). */
@Keep
public class MusicConfig implements Serializable {
    public List<MusicEffectConfig> musics;

    /** One sound: file name in the template folder and where it starts, in milliseconds. */
    @Keep
    public static class MusicEffectConfig implements Serializable {
        public String name;
        public long beginTime;
    }
}
