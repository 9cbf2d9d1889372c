/*
 * Decodes one video track frame by frame into a GL surface texture through a wrapped hardware
 * codec. The usual order is selectVideoTrack, which records extractor, format, MIME type and size,
 * then createCodec, which builds the codec, sets up a fresh InputSurface, configures and starts
 * it. decodeFrame and seekTo refuse to run until inited is true, which none of these methods sets.
 * Each decodeFrame call feeds extractor samples and renders one output buffer to the surface.
 * decodeAndUpdateTexture also latches that frame and its transform, and destroy releases
 * extractor, codec, surface and texture.
 */
package app.video.decode;

import android.annotation.TargetApi;
import android.media.MediaCodec;
import android.media.MediaFormat;
import android.os.Build;

import com.zalsaza.svplayer.CodecBufferCompatWrapper;
import com.zalsaza.svplayer.ICodec;
import com.zalsaza.svplayer.MediaCodecWrapperCompositor;
import com.zalsaza.svplayer.MediaDecoder;
import com.zalsaza.svplayer.MediaExtractor;
import com.zalsaza.svplayer.MediaExtractorCompositor;
import com.zalsaza.svplayer.MediaExtractorCompositorListener;
import com.zalsaza.svplayer.surface.InputSurface;

import app.media.common.debug.trace.DebugTrace;
import app.video.media.render.gl.FrameBuffer;
import app.log.Logger;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.concurrent.atomic.AtomicBoolean;

public class VideoDecoder {

    public MediaExtractor extractor;
    public ICodec codec;
    public CodecBufferCompatWrapper bufferWrapper;

    public String mime;
    public MediaFormat format;
    public MediaCodec.BufferInfo bufferInfo;

    public InputSurface inputSurface;
    public FrameBuffer videoTexture;

    public ByteBuffer inputBuffer;
    public int height;
    public int width;

    /**
     * 4x4 texture transform, refreshed only by updateTexture from the SurfaceTexture.
     */
    public float[] transformMatrix = new float[16];
    /**
     * Set when the extractor runs out of samples (or returns no timestamp); seekTo clears both
     * flags.
     */
    public boolean endOfInputStream = false;
    public boolean endOfOutputStream = false;
    /**
     * Gate checked by decodeFrame, seekTo and isFinished.
     */
    public AtomicBoolean inited = new AtomicBoolean(false);
    public String name = "";

    //hw decode
    @TargetApi(16)
    public int decodeFrame() {
        if (!inited.get() || endOfOutputStream) {
            Logger.error("TransitionVideoDecoder", "Not inited yet." + "mInited " + inited + " mEndOfOutputStream " + endOfOutputStream);
            return -1;
        }
        // Counts INFO_TRY_AGAIN_LATER results within one call; each loop waits at most 100 µs for
        // input and 100 µs for output, so 20 retries cost about 4 ms of codec waiting.
        int tryAgainTime = 0;
        while (!endOfOutputStream) {
            try {
                if (!endOfInputStream) {
                    // A negative index means no free input buffer this round, so the loop goes
                    // straight to draining output.
                    int inputIndex = codec.dequeueInputBuffer(100); //time out is us, 100us.
                    if (inputIndex >= 0) {
                        inputBuffer = bufferWrapper.getInputBuffer(inputIndex);
                        int sampleSize = this.extractor.readSampleData(inputBuffer, 0);
                        long pts = extractor.getSampleTime();
                        int type = this.extractor.videoChangedType();
                        // 1: source changed, feed codec config; 2: source ended
                        if (type == 1) {
                            // Config data is queued with pts 0, and the extractor is not advanced
                            // on this branch or the end branch below.
                            codec.queueInputBuffer(inputIndex, 0, sampleSize, 0, MediaCodec.BUFFER_FLAG_CODEC_CONFIG);
                        } else if (type == 2){
                            // An empty end-of-stream buffer is queued, but endOfInputStream stays
                            // false, so later iterations keep dequeuing input.
                            codec.queueInputBuffer(inputIndex, 0, 0, 0, MediaCodec.BUFFER_FLAG_END_OF_STREAM);
                            // Below API 21 the buffer wrapper is rebuilt from the codec after this
                            // queue.
                            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                                bufferWrapper = new CodecBufferCompatWrapper(codec);
                            }
                        } else {
                            int flag;
                            // A negative size or a pts of -1 means the extractor is exhausted. For
                            // example, sampleSize -1 is queued as size 0 with the end-of-stream
                            // flag, and no further input is dequeued.
                            if (sampleSize >= 0 && pts != -1) {
                                flag = 0;
                            } else {
                                endOfInputStream = true;
                                Logger.info("TransitionVideoDecoder", "TransitionVideoDecoder mEndOfInputStream true.");
                                sampleSize = 0;
                                flag = MediaCodec.BUFFER_FLAG_END_OF_STREAM;
                            }
                            codec.queueInputBuffer(inputIndex, 0, sampleSize, pts, flag);
                            // Advancing after the queue makes the next call read the following
                            // sample; it also runs after the end-of-stream queue.
                            extractor.advance();
                        }
                    }
                }
                //解码
                int outputIndex = codec.dequeueOutputBuffer(bufferInfo, 100);
                // A non-negative index is a decoded frame, and the method returns after this
                // single frame even when input remains.
                if (outputIndex >= 0) {
                    // The final buffer is still rendered and its texture id returned; only later
                    // calls are stopped by the guard at the top.
                    if ((bufferInfo.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
                        endOfOutputStream = true;
                        Logger.info("TransitionVideoDecoder", "TransitionVideoDecoder mEndOfOutputStream true. ");
                    }
                    // Passing true renders the frame to the input surface; the frame is not
                    // latched into the texture until updateTexImage runs (see
                    // decodeAndUpdateTexture).
                    codec.releaseOutputBuffer(outputIndex, true);
                    int texture = getTextureId2();
                    // -1 here means no input surface exists; it is logged and still returned to
                    // the caller.
                    if(texture == -1){
                        Logger.error("TransitionVideoDecoder","TransitionVideoDecoder decodeFrame: getTextureId() -1 ");
                    }
                    return texture;
                } else if(outputIndex == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED){
                    // take the cropped size when the output format reports one
                    MediaFormat oformat = codec.getOutputFormat();
                    // Crop edges are inclusive. For example, crop-left 0 and crop-right 1919 give
                    // 1920, and crop-top 0 with crop-bottom 1079 turns a height of 1088 into 1080;
                    // the loop then continues without returning.
                    width = oformat.getInteger("width");
                    if (oformat.containsKey("crop-left") && oformat.containsKey("crop-right"))
                        width = oformat.getInteger("crop-right") + 1 - oformat.getInteger("crop-left");

                    height = oformat.getInteger("height");
                    if (oformat.containsKey("crop-top") && oformat.containsKey("crop-bottom"))
                        height = oformat.getInteger("crop-bottom") + 1 - oformat.getInteger("crop-top");
                    Logger.info("TransitionVideoDecoder", "TransitionVideoDecoder INFO_OUTPUT_FORMAT_CHANGED . " + "width " + width + " height " + height);
                }else if (outputIndex == MediaCodec.INFO_OUTPUT_BUFFERS_CHANGED) {
                    Logger.info("TransitionVideoDecoder", "TransitionVideoDecoder INFO_OUTPUT_BUFFERS_CHANGED .");
                    // The wrapper is rebuilt from the codec so later getInputBuffer calls go
                    // through a wrapper created after this change.
                    bufferWrapper = new CodecBufferCompatWrapper(codec);
                } else if (outputIndex == MediaCodec.INFO_TRY_AGAIN_LATER) {
                    //no output available yet
                    tryAgainTime++;
                    // The twentieth consecutive empty poll in this call gives up with -1.
                    if (tryAgainTime == 20) {
                        return -1;
                    } else {
                        // Once input has ended, the first empty poll returns -1 instead of
                        // waiting.
                        if (endOfInputStream) {
                            return -1;
                        }
                        Logger.info("TransitionVideoDecoder", "TransitionVideoDecoder INFO_TRY_AGAIN_LATER .tryAgainTime ");
                        continue;
                    }
                } else {
                    // Other negative codes are only logged, and the loop polls again.
                    Logger.info("TransitionVideoDecoder", "TransitionVideoDecoder Unknown " + " outputIndex " + outputIndex);
                }
            } catch (Exception e) {
                // Exceptions are logged and the call returns -1.
                Logger.error("TransitionVideoDecoder", "error Exception: " + e + ", Message "+e.toString());
                // Any exception, including one from the extractor, ends the call with -1 and
                // leaves both end flags unchanged.
                return -1;
            }
        }
        Logger.error("TransitionVideoDecoder", "TransitionVideoDecoder decodeFrame: return -1 ");
        return -1;
    }

    @TargetApi(16)
    public int decodeAndUpdateTexture() {
        // Only the sign of decodeFrame's result is used; the id is fetched again after updating.
        int textureId = decodeFrame();
        if (textureId >= 0) {
            // updateTexImage needs the GL context that owns the texture to be current on the
            // calling thread.
            updateTexture();
            return getTextureId2();
        }
        return -1;
    }

    @TargetApi(16)
    public void destroy() {
        // The extractor is released first and nulled, so a repeated destroy skips it.
        if (extractor != null) {
            extractor.release();
            extractor = null;
        }
        try{
            // The codec is stopped before it is released, and the field is nulled only when both
            // calls succeed.
            if (codec != null) {
                codec.stop();
                codec.release();
                codec = null;
            }
        } catch (IllegalArgumentException illegalArgumentException) {
            // Releases the codec and rethrows; the surface, the texture and the codec field are
            // left as they are in this branch.
            codec.release();
            Logger.error("TransitionVideoDecoder", "destroy: invalid surface or format:" + illegalArgumentException.getMessage());
            throw illegalArgumentException;
        } catch (IllegalStateException illegalStateException) {
            // Also releases the surface and the texture before rethrowing.
            codec.release();
            Logger.error("TransitionVideoDecoder", "destroy: illegal state:" + illegalStateException.getMessage());
            releaseInputSurface();
            releaseVideoTexture();
            throw illegalStateException;
        }

        // releaseInputSurface skips the release when inputSurface is null.
        releaseInputSurface();

        inputBuffer = null;
        releaseVideoTexture();
        if (bufferWrapper != null) {
            bufferWrapper = null;
        }
    }

    public void releaseVideoTexture() {
        if (videoTexture != null) {
            videoTexture.release();
            videoTexture = null;
        }
    }

    public void disableCodecCache(boolean b){
        // Only the compositor wrapper supports this; any other codec makes the call a no-op.
        if(this.codec instanceof MediaCodecWrapperCompositor){
            ((MediaCodecWrapperCompositor)this.codec).disableCacheCodec(b);
        }
    }

    public String getName() {
        return name;
    }


    public int getTextureId2() {
        // Returns -1 whenever no input surface is set, for example after destroy or
        // releaseInputSurface.
        return inputSurface == null ? -1 : inputSurface.getTextureId();
    }

    @TargetApi(16)
    public boolean createCodec() {
        MediaCodecWrapperCompositor codec = null;
        try {
            // An existing codec is kept without being reconfigured, and the method returns true.
            if (this.codec == null) {
                if (mime != null) {
                    codec = new MediaCodecWrapperCompositor(mime, MediaDecoder.CodecType.VIDEO);
                } else {
                    // With no MIME type recorded, the wrapper is built with its no-argument
                    // constructor.
                    codec = new MediaCodecWrapperCompositor();
                }
                if (!configureCodec(codec)) {
                    return false;
                }
            }
        } catch (IOException e) {
            // A codec construction failure is printed and reported as false.
            e.printStackTrace();
            return false;
        }
        return true;
    }

    public boolean configureCodec(MediaCodecWrapperCompositor codec) {
        // The surface is replaced before the null checks, so a false return still leaves a new
        // surface set up.
        setupInputSurface();
        if (codec == null || format == null)
            return false;

        this.codec = codec;

        // getName needs API 18, so older devices log toString instead.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            Logger.info("TransitionVideoDecoder", "Create MIME " + mime + ", Decoder : " + this.codec.getName());
        } else {
            Logger.info("TransitionVideoDecoder", "Create MIME " + mime + ", Decoder : " + this.codec.toString());
        }
        // Compositor path: initCodecs with the extractor, then select by the format's MIME type
        // and configure with the InputSurface object. The codec is then registered as the
        // extractor's listener; other extractors get the plain Surface.
        if (this.extractor instanceof MediaExtractorCompositor && codec instanceof MediaCodecWrapperCompositor) {
            try {
                codec.initCodecs((MediaExtractorCompositor) this.extractor);
            } catch (IOException e) {
                // An initCodecs failure releases the codec and reports failure.
                e.printStackTrace();
                codec.release();
                this.codec = null;
                return false;
            }
            codec.makeCurrent(format.getString(MediaFormat.KEY_MIME));
            codec.configure(format, inputSurface, null, 0);
            ((MediaExtractorCompositor) this.extractor).setListener(codec);
        } else {
            this.codec.configure(format, inputSurface.getSurface(), null, 0);
        }
        this.codec.start();

        // decodeFrame relies on this BufferInfo and wrapper, both created after start.
        bufferInfo = new MediaCodec.BufferInfo();
        bufferWrapper = new CodecBufferCompatWrapper(this.codec);
        return true;
    }

    public void initVideoTexture() {
        DebugTrace.trace("initVideoTexture begin");
        // Uses the current width and height, so call it after selectVideoTrack or after a format
        // change has updated the size.
        videoTexture = new FrameBuffer(width, height);
        DebugTrace.trace("initVideoTexture end");
    }

    /**
     * Does nothing to the surface if inputSurface is null, so a second call after destroy is safe.
     */
    public final void releaseInputSurface() {
        if (inputSurface != null)
            inputSurface.release();
        inputSurface = null;
        Logger.info("TransitionVideoDecoder", "inputSurfaceRelease  ");
    }

    public final void setupInputSurface() {
        if (inputSurface != null)
            inputSurface.release();
        // The previous surface, if any, is released before its replacement is created and set up.
        inputSurface = new InputSurface();
        inputSurface.setup();
    }

    public boolean isFinished() {
        // An uninitialised decoder also counts as finished.
        return (endOfOutputStream || !inited.get());
    }

    @TargetApi(16)
    public int seekTo(long time, int mode) {
        if (!inited.get()) {
            Logger.error("TransitionVideoDecoder", "TransitionVideoDecoder seek To not init yet");
            return -1;
        }

        // The mode is passed unchanged to the extractor, and flush discards buffers already queued
        // in the codec.
        extractor.seekTo(time, mode);
        codec.flush();
        endOfInputStream = false;
        endOfOutputStream = false;
        // Returns the texture id of the first frame after the seek without latching it; call
        // updateTexture to apply it.
        return decodeFrame();
    }

    public void setEndOfOutputStream(boolean e) {
        // Passing true makes decodeFrame refuse to run until seekTo clears the flag.
        endOfOutputStream = e;
    }

    @TargetApi(16)
    public boolean selectVideoTrack(MediaExtractor extractor) {
        this.extractor = extractor;
        // Picks the first track whose MIME type starts with "video".
        for (int i = 0; i < this.extractor.getTrackCount(); i++) {
            MediaFormat format = this.extractor.getTrackFormat(i);
            String mime = format.getString(MediaFormat.KEY_MIME);
            if (mime != null && mime.startsWith("video")) {
                this.extractor.selectTrack(i);
                this.format = format;
                width = format.getInteger(MediaFormat.KEY_WIDTH);
                height = format.getInteger(MediaFormat.KEY_HEIGHT);
                this.mime = mime;
                long duration = format.getLong(MediaFormat.KEY_DURATION);//us
                // Allocates four bytes per pixel, for example 1920x1080 gives 8,294,400 bytes;
                // decodeFrame later replaces this with the codec's own input buffers.
                inputBuffer = ByteBuffer.allocate(width * height * 4);
                return true;
            }
        }
        // Reached only when no video track matched.
        if (extractor instanceof MediaExtractorCompositor && codec instanceof MediaExtractorCompositorListener) {
            ((MediaExtractorCompositor) extractor).setListener((MediaExtractorCompositorListener) codec);
        }
        return false;
    }

    public void updateTexture() {
        // Latches the newest rendered frame into the texture, then copies its transform into
        // transformMatrix.
        inputSurface.getSurfaceTexture().updateTexImage();
        inputSurface.getSurfaceTexture().getTransformMatrix(transformMatrix);
    }
}
