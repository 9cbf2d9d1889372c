/*
 * Transcodes a video with an optional time range, crop, output size and muted audio, retrying once
 * with another method on failure. Settings come through the setters or Builder; transcode2 then
 * creates a MediaTranscoder, hardware unless softwareEncode is set, and returns an Observable that
 * starts it on subscribe. If a hardware attempt fails, a software MediaTranscoder is tried. If a
 * software attempt fails, an ffmpeg command runs through MediaSyncRunner. The retry blocks until
 * it finishes and its result is emitted; plain success emits true.
 */
package app.video.editor;

import android.graphics.Rect;

import app.media.util.AppUtil;
import app.media.util.VideoSize;

import com.zalsaza.mediarecord.MediaListener;
import com.zalsaza.mediarecord.MediaTranscoder;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;

import java.util.concurrent.CountDownLatch;

import app.log.Logger;

public class TranscodeHelper {
    /**
     * Unset defaults are empty paths, no crop or resize, and -1 for startTime and duration, which
     * the ffmpeg retry treats as no time range.
     */
    public String inputPath = "";
    public String outputPath = "";
    public Rect cropRect = null;
    public VideoSize targetSize = null;
    public boolean softwareEncode = false;
    public float startTime = -1;
    public float duration = -1;
    public boolean audioMuted = false;

    public void setAudioMuted(boolean audioMuted) {
        this.audioMuted = audioMuted;
    }

    public void setTargetSize(VideoSize targetSize) {
        this.targetSize = targetSize;
    }

    public void setCropRect(Rect cropRect) {
        this.cropRect = cropRect;
    }

    public void setSoftwareEncode(boolean softwareEncode) {
        this.softwareEncode = softwareEncode;
    }

    public void setPaths(String inputPath, String outputPath) {
        this.inputPath = inputPath;
        this.outputPath = outputPath;
    }

    public void setTimeRange(float start, float duration) {
        this.startTime = start;
        this.duration = duration;
    }

    /**
     * 转码
     *
     */
    public Observable<Boolean> transcode2() {
        Logger.info("VeMediaTranscodeHelper", "transcode(" + softwareEncode + ")" + ", audio(" + audioMuted + ")");
        // The constructor flag selects hardware encoding, so it is the inverse of softwareEncode.
        final MediaTranscoder vt = new MediaTranscoder(!softwareEncode);
        vt.setPath(inputPath, outputPath);
        vt.setMediaTime(startTime, duration);
        vt.setAudioMuted(audioMuted); //设置视频是否静音

        if (targetSize != null) {
            vt.setOutputSize(targetSize.getWidth(), targetSize.getHeight());
        }
        if (cropRect != null) {
            // Crop is passed as width, height, left, top; Rect(100, 0, 740, 640) gives 640, 640,
            // 100, 0.
            vt.setCropArea(cropRect.width(), cropRect.height(), cropRect.left, cropRect.top);
        }
        // Nothing runs until the Observable is subscribed; runTranscode then attaches the listener
        // and starts vt.
        return Observable.create(emitter -> runTranscode(vt, emitter));
    }


    /**
     * 运行转码
     *
     */
    private void runTranscode(MediaTranscoder mTrans, ObservableEmitter emitter) throws Exception {
        mTrans.setMediaListener(new MediaListener() {
            @Override
            public void onError(int type, String error) {
                Logger.error("VeMediaTranscodeHelper", "type:" + type + ", error:" + error);
                // The failed transcoder is released before a retry creates a new one. The retry
                // runs inside this callback, so onError returns only after the retry ends.
                mTrans.release();
                boolean retry;
                if (!softwareEncode) {
                    retry = retryWithSoftwareTranscode();
                } else {
                    retry = retryWithFfmpeg();
                }
                emitter.onNext(retry);
            }

            @Override
            public void onProgress(float process) {
            }

            @Override
            public void onEnd() {
                mTrans.release();
                emitter.onNext(true);
            }

            @Override
            public void onExtraInfo(int type, String extraInfo) {

            }
        });
        mTrans.transcode();
    }

    /**
     * transcode failed, retry with software transcode
     */
    public boolean retryWithSoftwareTranscode() {
        Logger.info("VeMediaTranscodeHelper", "tryagainTranscodeSoft(false), audio("+audioMuted+")");
        final MediaTranscoder vt = new MediaTranscoder(false);
        vt.setAppVersion(AppUtil.appVersionName());
        vt.setPath(inputPath, outputPath);
        vt.setMediaTime(startTime, duration);
        vt.setAudioMuted(audioMuted); //设置视频是否静音

        if (targetSize != null) {
            vt.setOutputSize(targetSize.getWidth(), targetSize.getHeight());
        }
        if (cropRect != null) {
            vt.setCropArea(cropRect.width(), cropRect.height(), cropRect.left, cropRect.top);
        }

        boolean[] result = {false};
        CountDownLatch mCountDownLatch = new CountDownLatch(1);

        vt.setMediaListener(new MediaListener() {
            @Override
            public void onError(int type, String message) {
                Logger.error("VeMediaTranscodeHelper", "secondMediaTranscode type:" + type + ", error:" + message);
                result[0] = false;
                mCountDownLatch.countDown();
            }

            @Override
            public void onProgress(float process) {
            }

            @Override
            public void onEnd() {
                result[0] = true;
                mCountDownLatch.countDown();
            }

            @Override
            public void onExtraInfo(int type, String extraInfo) {

            }
        });
        vt.transcode();
        try {
            mCountDownLatch.await();
        } catch (InterruptedException e) {
            e.printStackTrace();
            Thread.currentThread().interrupt();
        }
        vt.release();
        return result[0];
    }

    /**
     * transcode failed, retry with ffmpeg
     */
    public boolean retryWithFfmpeg() {
        Logger.info("VeMediaTranscodeHelper", "tryagainFFmpeg");
        MediaSyncRunner ffmpegHelper = new MediaSyncRunner();
        StringBuilder sb = new StringBuilder();
        sb.append("ffmpeg -y ");
        if (startTime != -1 && duration != -1) {
            sb.append("-ss " + startTime + " ");
        }
        sb.append("-i \"" + inputPath + "\" ");
        sb.append("-profile:v high ");

        if (cropRect != null) {
            // With a crop, the filter crops first and then scales to targetSize when one is set,
            // so the output has exactly that size even if the crop's aspect ratio differs.
            sb.append("-filter_complex \"crop=" + cropRect.width() + ":" + cropRect.height() + ":" + cropRect.left + ":" + cropRect.top);
            if (targetSize != null) {
                sb.append(",scale=" + targetSize.getWidth() + ":" + targetSize.getHeight() + "\" ");
            } else {
                sb.append("\" ");
            }
        } else if (targetSize != null) {
            // Without a crop, the video is scaled to fit inside targetSize keeping its aspect
            // ratio, then centered on black padding. For example, 1920x1080 into 720x1280 scales
            // to 720x405, with bands above and below.
            sb.append("-filter_complex \"scale=" + targetSize.getWidth() + ":" + targetSize.getHeight() + ":force_original_aspect_ratio=1" +
                    ",pad=" + targetSize.getWidth() + ":" + targetSize.getHeight() + ":(ow-iw)/2:(oh-ih)/2:color=black\" ");
        }

        sb.append("-c:a libfdk_aac -strict -2 -vcodec libx264 ");

        // -an drops the audio stream when audioMuted is set.
        if (audioMuted){
            sb.append("-an ");
        }
        sb.append("-preset ultrafast ");

        sb.append("-crf 21 ");

        sb.append("-max_muxing_queue_size 1024 ");
        if (startTime != -1 && duration != -1) {
            sb.append("-t " + duration + " ");
        }

        sb.append("\"" + outputPath + "\"");
        String v_cmd = sb.toString();

        return ffmpegHelper.executeSync(v_cmd);
    }

    /**
     * Builder mirrors the fields, but softwareEncode defaults to true and has no setter. Helpers
     * from build() therefore start with software encoding and go straight to the ffmpeg retry on
     * error. Crop and target size are copied only when non-null.
     */
    public static class Builder {
        public String inputPath = "";
        public String outputPath = "";
        public Rect cropRect = null;
        public VideoSize targetSize = null;
        public boolean softwareEncode = true;
        public float startTime = -1;
        public float duration = -1;
        public boolean audioMuted = false;

        public static Builder create() {
            return new Builder();
        }

        public Builder paths(String inputPath, String outputPath) {
            this.inputPath = inputPath;
            this.outputPath = outputPath;
            return this;
        }

        public Builder cropRect(Rect cropRect) {
            this.cropRect = cropRect;
            return this;
        }

        public Builder targetSize(VideoSize targetSize) {
            this.targetSize = targetSize;
            return this;
        }

        public Builder timeRange(float start, float duration) {
            this.startTime = start;
            this.duration = duration;
            return this;
        }
        public Builder audioMuted(boolean audioMuted) {
            this.audioMuted = audioMuted;
            return this;
        }

        public TranscodeHelper build() {
            TranscodeHelper mVideoCropTransHelper = new TranscodeHelper();
            mVideoCropTransHelper.setAudioMuted(audioMuted);
            mVideoCropTransHelper.setTimeRange(startTime, duration);
            mVideoCropTransHelper.setSoftwareEncode(softwareEncode);
            mVideoCropTransHelper.setPaths(inputPath,outputPath);
            if (cropRect != null) {
                mVideoCropTransHelper.setCropRect(cropRect);
            }
            if (targetSize != null) {
                mVideoCropTransHelper.setTargetSize(targetSize);
            }
            return mVideoCropTransHelper;
        }
    }
}
