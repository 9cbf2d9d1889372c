package com.bi.minivideo.data.bean;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import java.io.File;

import app.core.util.TextLimitUtils;

/**
 * A video the user is about to publish: its file (url, or mExportUrl for an exported one), cover
 * screenshot and its SHA-1, duration in seconds, size in bytes, resolution as "width*height" (dpi),
 * the kind of source (videoType "4" = picked from the album; resourceType picks the snapshot
 * folder) and the folder its record snapshots go to.
 */
public class VideoInfo implements Parcelable {
    private static final String SNAPSHOTDIR_RECORD = "recordsnapshot";

    public String videoId;
    public String url;
    public String mExportUrl;
    public String screenShot;
    public String imageSha1;
    public int duration;
    public int bitrate;
    public long size;
    public String dpi;
    public String videoType;
    public String resourceType;
    public String recordSnapshotDir;
    public String yyVersion;
    public boolean shouldDelete;

    public VideoInfo() {
    }

    /** Kept across a recreated picker screen (its saved state). */
    protected VideoInfo(Parcel in) {
        videoId = in.readString();
        url = in.readString();
        mExportUrl = in.readString();
        screenShot = in.readString();
        imageSha1 = in.readString();
        duration = in.readInt();
        bitrate = in.readInt();
        size = in.readLong();
        dpi = in.readString();
        videoType = in.readString();
        resourceType = in.readString();
        recordSnapshotDir = in.readString();
        yyVersion = in.readString();
        shouldDelete = in.readInt() != 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(videoId);
        dest.writeString(url);
        dest.writeString(mExportUrl);
        dest.writeString(screenShot);
        dest.writeString(imageSha1);
        dest.writeInt(duration);
        dest.writeInt(bitrate);
        dest.writeLong(size);
        dest.writeString(dpi);
        dest.writeString(videoType);
        dest.writeString(resourceType);
        dest.writeString(recordSnapshotDir);
        dest.writeString(yyVersion);
        dest.writeInt(shouldDelete ? 1 : 0);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<VideoInfo> CREATOR = new Creator<VideoInfo>() {
        @Override
        public VideoInfo createFromParcel(Parcel in) {
            return new VideoInfo(in);
        }

        @Override
        public VideoInfo[] newArray(int size) {
            return new VideoInfo[size];
        }
    };

    /** The folder record snapshots are written to; created when missing. */
    public static String getRecordSnapshotDir() {
        File file = new File(TextLimitUtils.getRootDir() + File.separator + SNAPSHOTDIR_RECORD);
        if (!file.exists()) {
            file.mkdirs();
        }
        return file.getAbsolutePath();
    }

    /** True for a resolution of the form "width*height" with both sides positive. */
    public static boolean checkDPI(String dpi) {
        if (TextUtils.isEmpty(dpi)) {
            return false;
        }
        String[] parts = dpi.split("\\*");
        if (parts.length != 2) {
            return false;
        }
        try {
            return Integer.parseInt(parts[0].trim()) > 0 && Integer.parseInt(parts[1].trim()) > 0;
        } catch (NumberFormatException e) {
            return false;
        }
    }

    @Override
    public String toString() {
        return "VideoInfo{videoId=" + videoId + ", url=" + url + ", screenShot=" + screenShot
                + ", duration=" + duration + ", size=" + size + ", dpi=" + dpi
                + ", videoType=" + videoType + ", resourceType=" + resourceType + "}";
    }
}
