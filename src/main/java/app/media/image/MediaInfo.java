/*
 * Media metadata that Gson can fill from JSON: annotated fields map to snake_case keys, and the
 * rest map by their own names, such as "filename", "duration" and "width". Keys missing from the
 * JSON leave the initial null or zero. The ZalsaZaMediaInfo getters do not all match their names.
 * getFilePath returns comment, getCodec returns the audio codec, getTags returns formatName and
 * getContainer returns the video codec name.
 */
package app.media.image;

import com.google.gson.annotations.SerializedName;

import app.model.ZalsaZaMediaInfo;

public class MediaInfo  implements ZalsaZaMediaInfo{
    public String filename = null;
    @SerializedName("format_name")
    public String formatName = null;
    @SerializedName("creation_time")
    public String creationTime = null;
    @SerializedName("nb_streams")
    public int streamCount = 0;
    public double duration = 0;
    public long size = 0;
    @SerializedName("bit_rate")
    public long bitRate = 0;
    public String comment = null;
    @SerializedName("v_codec_name")
    public String videoCodecName = null;
    public int width = 0;
    public int height = 0;
    @SerializedName("frame_rate")
    public double frameRate = 0;
    @SerializedName("total_frame")
    public int totalFrame = 0;
    @SerializedName("v_rotate")
    public double videoRotate = 0;
    @SerializedName("video_duration")
    public double videoDuration = 0;
    @SerializedName("audio_codec_name")
    public String audioCodecName = null;
    @SerializedName("audio_duration")
    public double audioDuration = 0;

    /**
     * Returns the comment field; filename is not used by any getter.
     */
    @Override public String getFilePath() {
        return comment;
    }

    /**
     * Returns only the audio codec; the video codec comes from getContainer.
     */
    @Override public String getCodec() {
        return audioCodecName;
    }

    @Override public long getBitrate() {
        return bitRate;
    }

    /**
     * Returns the container format name.
     */
    @Override public String getTags() {
        return formatName;
    }

    @Override public double getVRotate() {
        return videoRotate;
    }

    /**
     * Returns the video codec name, not the format name.
     */
    @Override public String getContainer() {
        return videoCodecName;
    }

    @Override
    public double getDuration() {
        return duration;
    }

    @Override
    public int getHeight() {
        return height;
    }

    @Override
    public long getSize() {
        return size;
    }

    @Override
    public int getWidth() {
        return width;
    }

    /**
     * Some labels differ from both the field and the JSON key, for example streamCount is printed
     * as nbStreams and videoCodecName as vCodecName.
     */
    @Override public String toString() {
        return "MediaInfo{" +
                "filename='" + filename + '\'' +
                ", formatName='" + formatName + '\'' +
                ", creationTime='" + creationTime + '\'' +
                ", nbStreams=" + streamCount +
                ", duration=" + duration +
                ", size=" + size +
                ", bitRate=" + bitRate +
                ", comment='" + comment + '\'' +
                ", vCodecName='" + videoCodecName + '\'' +
                ", width=" + width +
                ", height=" + height +
                ", frameRate=" + frameRate +
                ", totalFrame=" + totalFrame +
                ", vRotate=" + videoRotate +
                ", videoDuration=" + videoDuration +
                ", audioCodecName='" + audioCodecName + '\'' +
                ", audioDuration=" + audioDuration +
                '}';
    }
}
