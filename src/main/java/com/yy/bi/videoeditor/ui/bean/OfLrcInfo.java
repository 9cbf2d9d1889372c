package com.yy.bi.videoeditor.ui.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One lyric line of a template: its text and its start and finish times in ms. Parcelable so the
 * lyric editor can take and return whole lists through intents; Gson reads it from the template's
 * lyric json.
 */
public class OfLrcInfo implements Parcelable {
    public long start;
    public long finish;
    public String text;

    public OfLrcInfo() {
    }

    protected OfLrcInfo(Parcel in) {
        start = in.readLong();
        finish = in.readLong();
        text = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(start);
        dest.writeLong(finish);
        dest.writeString(text);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<OfLrcInfo> CREATOR = new Creator<OfLrcInfo>() {
        @Override
        public OfLrcInfo createFromParcel(Parcel in) {
            return new OfLrcInfo(in);
        }

        @Override
        public OfLrcInfo[] newArray(int size) {
            return new OfLrcInfo[size];
        }
    };

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    @Override
    public String toString() {
        return "OfLrcInfo{" + start + ".." + finish + ", '" + text + "'}";
    }
}
