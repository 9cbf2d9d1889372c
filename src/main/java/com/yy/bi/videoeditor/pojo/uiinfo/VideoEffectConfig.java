package com.yy.bi.videoeditor.pojo.uiinfo;

import androidx.annotation.Keep;

import java.io.Serializable;

/**
 * One effect video of a template (uiinfo.conf "videoConfig.videos"): filePath relative to the
 * template folder (videoPath, when set, takes precedence), the trimmed range in milliseconds and
 * whether its sound is kept.
 */
@Keep
public class VideoEffectConfig implements Serializable {
    public String filePath;
    public String videoPath;
    public long beginTime;
    public long startTime;
    public long endTime;
    public boolean audioEnable;
}
