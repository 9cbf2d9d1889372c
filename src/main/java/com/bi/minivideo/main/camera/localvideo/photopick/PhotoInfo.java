package com.bi.minivideo.main.camera.localvideo.photopick;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One picture of the device: its file path, an optional thumbnail path and whether the user has
 * it selected. Parcelable, so pickers hand the list on in results.
 */
public class PhotoInfo implements Parcelable {
    public String image;
    public String thumb;
    public boolean selected;

    public PhotoInfo() {
    }

    protected PhotoInfo(Parcel in) {
        image = in.readString();
        thumb = in.readString();
        selected = in.readByte() != 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(image);
        dest.writeString(thumb);
        dest.writeByte((byte) (selected ? 1 : 0));
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<PhotoInfo> CREATOR = new Creator<PhotoInfo>() {
        @Override
        public PhotoInfo createFromParcel(Parcel in) {
            return new PhotoInfo(in);
        }

        @Override
        public PhotoInfo[] newArray(int size) {
            return new PhotoInfo[size];
        }
    };
}
