/*
 * RxJava Function that hands each UploadResult to VideoServiceImpl.cacheUploadedFileQuietly and
 * then passes it on.
 */
package app.video;

import com.ai.fly.video.VideoServiceImpl;

import io.reactivex.functions.Function;

import app.upload.log.UploadResult;

public final class VideoServiceMapper implements Function {
    public final VideoServiceImpl service;

    public VideoServiceMapper(VideoServiceImpl impl) {
        this.service = impl;
    }

    @Override
    public final Object apply(Object obj) {
        VideoServiceImpl impl = this.service;
        // Any input that is not an UploadResult fails this cast with ClassCastException.
        UploadResult result = (UploadResult) obj;
        impl.cacheUploadedFileQuietly(result);
        // The same object is returned, so downstream stages see the result unchanged.
        return result;
    }
}
