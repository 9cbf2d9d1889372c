// Stand-in for com.zalsaza.mediarecord.VideoRecordException of the maker's media (recorder) SDK,
// which no registry serves: thrown when the recorder rejects a setting.
package com.zalsaza.mediarecord;

public class VideoRecordException extends Exception {
    public VideoRecordException(String message) {
        super(message);
    }
}
