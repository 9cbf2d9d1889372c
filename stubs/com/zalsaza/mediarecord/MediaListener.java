// Stand-in for the maker's media SDK progress callback (com.zalsaza.mediarecord, the listener that
// MediaBase.setMediaListener takes), which no registry serves. The app imports it under many invented
// package names; this is the one class.
package com.zalsaza.mediarecord;

public interface MediaListener {
    void onProgress(float progress);

    void onError(int code, String message);

    void onEnd();

    void onExtraInfo(int what, String message);
}
