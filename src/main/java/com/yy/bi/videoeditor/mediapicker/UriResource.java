package com.yy.bi.videoeditor.mediapicker;

import android.net.Uri;

import androidx.annotation.Keep;

import java.io.Serializable;

/**
 * A picked media file: its uri, how long it is shown or played (ms) and its kind (1 image, 2 video,
 * 0 unknown). thirdPartyAvatar marks a result that came from a third-party avatar instead of the
 * gallery.
 */
@Keep
public class UriResource implements Serializable {
    public static final int TYPE_UNKNOWN = 0;
    public static final int TYPE_IMAGE = 1;
    public static final int TYPE_VIDEO = 2;

    private transient Uri uri;
    private final String uriString;
    private final long duration;
    private final int type;
    private boolean thirdPartyAvatar;

    public UriResource(Uri uri, long duration) {
        this(uri, duration, TYPE_UNKNOWN);
    }

    public UriResource(Uri uri, long duration, int type) {
        this.uri = uri;
        this.uriString = uri == null ? null : uri.toString();
        this.duration = duration;
        this.type = type;
    }

    public Uri getUri() {
        if (uri == null && uriString != null) {
            uri = Uri.parse(uriString);
        }
        return uri;
    }

    public long getDuration() {
        return duration;
    }

    public int getType() {
        return type;
    }

    public boolean isThirdPartyAvatar() {
        return thirdPartyAvatar;
    }

    public void setThirdPartyAvatar(boolean thirdPartyAvatar) {
        this.thirdPartyAvatar = thirdPartyAvatar;
    }
}
