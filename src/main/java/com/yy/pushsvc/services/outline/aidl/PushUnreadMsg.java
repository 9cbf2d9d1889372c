/*
 * Carries one pull's offline messages between processes as a Parcelable. writeToParcel writes the
 * two strings in a fixed order, and CREATOR rebuilds the object through the Parcel constructor,
 * which reads them back in that same order.
 */
package com.yy.pushsvc.services.outline.aidl;

import android.os.Parcel;
import android.os.Parcelable;

/** The offline messages of one pull, handed across processes: the channel type and the messages' JSON array. */
public class PushUnreadMsg implements Parcelable {
    public final String type;
    public final String jsonString;

    public PushUnreadMsg(String type, String jsonString) {
        this.type = type;
        this.jsonString = jsonString;
    }

    /**
     * Must read in exactly the order writeToParcel writes. If either side swapped the two reads or
     * writes, the JSON would land in type.
     */
    protected PushUnreadMsg(Parcel in) {
        type = in.readString();
        jsonString = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(type);
        dest.writeString(jsonString);
    }

    @Override
    public int describeContents() {
        // The object holds only two strings and no file descriptors, so no content flags are set.
        return 0;
    }

    @Override
    public String toString() {
        return "PushUnreadMsg{type=" + type + ", msgs=" + jsonString + "}";
    }

    public static final Creator<PushUnreadMsg> CREATOR = new Creator<PushUnreadMsg>() {
        @Override
        public PushUnreadMsg createFromParcel(Parcel in) {
            return new PushUnreadMsg(in);
        }

        @Override
        public PushUnreadMsg[] newArray(int size) {
            return new PushUnreadMsg[size];
        }
    };
}
