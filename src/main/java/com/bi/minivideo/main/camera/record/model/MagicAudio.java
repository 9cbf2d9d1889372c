package com.bi.minivideo.main.camera.record.model;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

/**
 * One effect ("magic") sound recorded with a draft: its audio file, where it starts on the video's
 * time line and how long it plays (ms). A draft keeps its list as JSON (mMagicAudioListJson).
 */
public class MagicAudio implements Parcelable {

    public static final Creator<MagicAudio> CREATOR = new Creator<MagicAudio>() {
        @Override
        public MagicAudio createFromParcel(Parcel in) {
            return new MagicAudio(in.readString(), in.readLong(), in.readLong());
        }

        @Override
        public MagicAudio[] newArray(int size) {
            return new MagicAudio[size];
        }
    };

    public String mMagicAudioPath = "";
    public long mStartTime;
    public long mDuration;

    public MagicAudio() {
    }

    public MagicAudio(String path, long startTime, long duration) {
        mMagicAudioPath = path;
        mStartTime = startTime;
        mDuration = duration;
    }

    /** The list as stored in a draft. */
    public static String convertMagicAudioListToJson(List<MagicAudio> list) {
        return new Gson().toJson(list == null ? new ArrayList<MagicAudio>() : list);
    }

    /** Reads a draft's JSON list; empty, null or unreadable text gives an empty list. */
    public static List<MagicAudio> convertJsonToMagicAudioList(String json) {
        if (TextUtils.isEmpty(json)) {
            return new ArrayList<>();
        }
        try {
            List<MagicAudio> list = new Gson().fromJson(json, new TypeToken<List<MagicAudio>>() {
            }.getType());
            return list == null ? new ArrayList<MagicAudio>() : list;
        } catch (RuntimeException e) {
            return new ArrayList<>();
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(mMagicAudioPath);
        dest.writeLong(mStartTime);
        dest.writeLong(mDuration);
    }
}
