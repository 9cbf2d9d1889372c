package app.video;

import com.ai.fly.video.VideoServiceImpl;

import h.b.v0.o_2;

import app.upload.log.UploadResult;

public final class VideoServiceMapper implements o_2 {
    public final VideoServiceImpl service;

    public VideoServiceMapper(VideoServiceImpl impl) {
        this.service = impl;
    }

    @Override
    public final Object apply(Object obj) {
        VideoServiceImpl impl = this.service;
        UploadResult result = (UploadResult) obj;
        impl.onUploadResult(result);
        return result;
    }
}
