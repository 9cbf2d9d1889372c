/*
 * Decodes the video track of a file with MediaCodec into a SurfaceTexture, so each decoded frame
 * lands in an external OES texture whose id is returned to the caller. Callers run
 * initVideoExtractor first, which picks the first video track, records its size, rotation and
 * duration, and starts a HandlerThread. initVideoDecoder then creates the OES texture, has that
 * thread build the SurfaceTexture and Surface, and configures the decoder to render into that
 * Surface. decodeVideoFrame and seekToVideoFrame feed samples into the decoder and block on a
 * monitor until the frame callback, run on the handler thread, reports a new image.
 */
package com.zalsaza.gpuimagefilter.utils;

import android.annotation.TargetApi;
import android.graphics.SurfaceTexture;
import android.media.MediaCodec;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.view.Surface;

import com.zalsaza.svplayer.CodecBufferCompatWrapper;
import com.zalsaza.svplayer.MediaCodecWrapper;

import app.media.common.debug.trace.DebugTrace;
import sdk.engine.media.render.gles.FrameBuffer;
import sdk.engine.media.render.gles.BitmapTexture;
import app.log.Logger;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * 读取视频文件转换成纹理图片
 */

public class DecodeVideoWrapper implements SurfaceTexture.OnFrameAvailableListener {
    private static final String TAG = "DecodeVideoWrapper";
    /**
     * Passed as the wait limit to every dequeueInputBuffer and dequeueOutputBuffer call in
     * decodeVideoFrame.
     */
    private static final long timeout = 1000L;

    //在独立的线程中完成SurfaceTexture的构建，保证onFrameAvailable回调的线程与解码线程分开
    private static final int MESSAGE_SETUP_SURFACE = 100;
    private static final int MESSAGE_DESTROY_SURFACE = 101;

    public boolean mLoop = false;
    public FrameBuffer mVideoFrameBuffer;
    public int mVideoWidth;
    public int mVideoHeight;
    /**
     * Read from the track's rotation-degrees key when present; otherwise it stays 0.
     */
    public int mRotation = 0;
    /**
     * Filled by awaitNewImage from SurfaceTexture.getTransformMatrix after each latch, as a 4x4
     * column-major matrix for sampling the OES texture.
     */
    public float[] mMatrix = new float[16];

    private MediaCodecWrapper mVideoDecoder;
    private SurfaceTexture mSurfaceTexture;
    private Surface mInputSurface;

    private ByteBuffer mSampleBuffer;
    private BitmapTexture mOESTexture;

    private MediaExtractor mVideoExtractor;
    private MediaFormat mVideoFormat;
    private String mCodecMime;

    /**
     * Track duration as read from KEY_DURATION, in microseconds per the MediaFormat convention.
     */
    public long mVideoDuration;
    /**
     * Set as mStartTime2Background plus the duration in milliseconds; mStartTime2Background must
     * be set before initVideoExtractor for this sum to include it.
     */
    public long mEndTime2Background;
    public long mStartTime2Background;
    //CodecBufferWrapper(To be compatible with API < 21).
    public CodecBufferCompatWrapper mCodecBufferCompatWrapper;
    public MediaCodec.BufferInfo mBufferInfo;

    /**
     * Cleared again by seekToVideoFrame after a flush so decoding can resume from the new
     * position.
     */
    private boolean mEndOfInputStream = false;
    private boolean mEndOfOutputStream = false;

    /**
     * decodeVideoFrame and seekToVideoFrame return -1 until this holds true.
     */
    public AtomicBoolean mInited = new AtomicBoolean(false);

    private Object mFrameSyncObject = new Object();     // guards mFrameAvailable
    /**
     * Set by onFrameAvailable and consumed by awaitNewImage; the handshake that tells the decoding
     * thread a rendered frame is ready to latch.
     */
    private boolean mFrameAvailable = false;

    private Object mSurfaceSyncObject = new Object();     // guards mSurfaceAvailable
    /**
     * True while the handler thread holds a live SurfaceTexture and Surface; setup and release
     * block on this flag.
     */
    private boolean mSurfaceAvailable = false;

    private Handler mFrameAvailableHandler;
    private HandlerThread mFrameAvailableThread;

    /**
     * When true, awaitNewImage latches without waiting and onFrameAvailable does not signal.
     */
    private boolean mUseForPlayer = false;

    public DecodeVideoWrapper(boolean useForPlayer) {
        mUseForPlayer = useForPlayer;
    }

    /**
     * Releases the OES texture, asks the handler thread to destroy the Surface and SurfaceTexture,
     * waits until it reports them gone, then stops and joins the thread. If the wait lasts 2500 ms
     * without a change, the flag is forced false and an error logged, so the loop cannot block
     * forever.
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
    private void inputSurfaceRelease() {
        if (mOESTexture != null) {
            mOESTexture.release();
            mOESTexture = null;
        }

        if (mFrameAvailableHandler != null) {
            mFrameAvailableHandler.sendEmptyMessage(MESSAGE_DESTROY_SURFACE);
        }
        synchronized (mSurfaceSyncObject) {
            while (mSurfaceAvailable) {
                try {
                    mSurfaceSyncObject.wait(2500);
                    if (mSurfaceAvailable) {
                        mSurfaceAvailable = false;
                        Logger.error(TAG, "frame wait timed out");
                    }
                } catch (InterruptedException ie) {
                    mSurfaceAvailable = false;// shouldn't happen
                    Logger.error(TAG, "inputSurfaceRelease failed");
                }
            }
        }

        // Pending messages are dropped before quitSafely so nothing queued runs on objects already
        // released; join makes the thread's exit complete before the fields are cleared.
        if (mFrameAvailableHandler != null) {
            mFrameAvailableHandler.removeCallbacksAndMessages(null);
            mFrameAvailableThread.quitSafely();
            try {
                mFrameAvailableThread.join();
            } catch (InterruptedException e) {
                Logger.error(TAG, "inputSurfaceRelease:" + e.toString());
                e.printStackTrace();
            }

            mFrameAvailableHandler = null;
            mFrameAvailableThread = null;
        }
    }

    /**
     * Creates the OES texture on the calling thread, then posts the setup message and blocks until
     * the handler thread has wrapped that texture in a SurfaceTexture and Surface. The texture
     * must exist first because the handler reads its id; mFrameAvailableHandler must already
     * exist, which initVideoExtractor provides. After a 2500 ms timeout the flag is forced true
     * and setup continues.
     */
    private void inputSurfaceSetup() {
        mOESTexture = new BitmapTexture(true);
        if (mFrameAvailableHandler != null) {
            mFrameAvailableHandler.sendEmptyMessage(MESSAGE_SETUP_SURFACE);
        }
        synchronized (mSurfaceSyncObject) {
            while (!mSurfaceAvailable) {
                try {
                    mSurfaceSyncObject.wait(2500);
                    if (!mSurfaceAvailable) {
                        mSurfaceAvailable = true;
                        Logger.error(TAG, "frame wait timed out");
                    }
                } catch (InterruptedException ie) {
                    mSurfaceAvailable = true;// shouldn't happen
                    Logger.error(TAG, "inputSurfaceSetup failed");
                }
            }
        }
    }

    /**
     * Waits up to 2000 ms per round for onFrameAvailable, consumes the flag, then latches the
     * newest frame into the OES texture. updateTexImage works on the GL context current on the
     * calling thread, so this must run where the texture was created.
     */
    public void awaitNewImage() {
        if (!mUseForPlayer) {
            synchronized (mFrameSyncObject) {
                while (!mFrameAvailable) {
                    try {
                        mFrameSyncObject.wait(2000);
                        if (!mFrameAvailable) {
                            mFrameAvailable = true;
                            Logger.error(TAG, "awaitNewImage frame wait timed out");
                        }
                    } catch (InterruptedException ie) {
                        mFrameAvailable = true;// shouldn't happen
                        Logger.error(TAG, "awaitNewImage failed");
                    }
                }

                // Reset inside the lock so the next call waits for a new callback rather than
                // reusing this one.
                mFrameAvailable = false;

                // Latch the data.
            }
        }

        mSurfaceTexture.updateTexImage();
        mSurfaceTexture.getTransformMatrix(mMatrix);
    }

    /**
     * Pumps the extractor into the decoder until one output buffer comes out, renders it to the
     * Surface and returns the OES texture id; returns -1 when not ready, after output end, or on
     * any exception.
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    public int decodeVideoFrame() {
        if (!mInited.get() || mEndOfOutputStream) {
            Logger.error(TAG, "Not inited yet.");
            return -1;
        }

        if (mSampleBuffer == null) {
            Logger.error(TAG, "Not inited yet.");
            return -1;
        }

        int sampleSize;
        // Each pass queues at most one sample and tries one output dequeue; format and buffer
        // notices loop again until a real frame or end of stream arrives.
        while (!mEndOfOutputStream) {
            try { //Decode Frame To Render
                if (!mEndOfInputStream) { //Extract a sample and enqueue it.
                    final int inputIndex = mVideoDecoder.dequeueInputBuffer(timeout);
                    if (inputIndex >= 0) {
                        //To be compatible with MediaCodec of API < 21.
                        ByteBuffer inputBuffer = mCodecBufferCompatWrapper.getInputBuffer(inputIndex);
                        // When the extractor is past the last sample this returns a negative size,
                        // which is turned into an empty buffer flagged end-of-stream.
                        sampleSize = mVideoExtractor.readSampleData(inputBuffer, 0);

                        long presentationTimeUs = mVideoExtractor.getSampleTime();
                        if (sampleSize < 0) {
                            sampleSize = 0;
                            mEndOfInputStream = true;
                            Logger.info(TAG, " mEndOfInputStream true.");
                            mVideoDecoder.queueInputBuffer(inputIndex, 0, sampleSize, presentationTimeUs, MediaCodec.BUFFER_FLAG_END_OF_STREAM);
                        } else {
                            mVideoDecoder.queueInputBuffer(inputIndex, 0, sampleSize, presentationTimeUs, 0);
                        }

                        // Moves to the next sample only after the current one has been queued, so
                        // every sample read is submitted exactly once.
                        mVideoExtractor.advance();
                    }
                }

                final int outputIndex = mVideoDecoder.dequeueOutputBuffer(mBufferInfo, timeout);
                if (outputIndex >= 0) {
                    if ((mBufferInfo.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
                        mEndOfOutputStream = true;
                        Logger.info(TAG, " mEndOfOutputStream true. ");
                    }

                    // Passing true renders the buffer onto mInputSurface, which is what triggers
                    // onFrameAvailable on the SurfaceTexture.
                    mVideoDecoder.releaseOutputBuffer(outputIndex, true);

                    // The end-of-stream buffer is still released and its texture id returned, but
                    // no new frame is awaited; the next call then returns -1.
                    if (!mEndOfOutputStream) awaitNewImage();

                    return mOESTexture.getTextureId();
                } else if (outputIndex == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
                    // Width and height come from the crop rectangle when present, since KEY_WIDTH
                    // and KEY_HEIGHT may include padding.
                    MediaFormat mOutputFormat = mVideoDecoder.getOutputFormat();
                    mVideoWidth = mOutputFormat.getInteger(MediaFormat.KEY_WIDTH);
                    if (mOutputFormat.containsKey("crop-left") && mOutputFormat.containsKey("crop-right")) {
                        // Crop bounds are inclusive: crop-left 0 and crop-right 1919 give 1919 + 1
                        // - 0 = 1920.
                        mVideoWidth = mOutputFormat.getInteger("crop-right") + 1 - mOutputFormat.getInteger("crop-left");
                    }

                    mVideoHeight = mOutputFormat.getInteger(MediaFormat.KEY_HEIGHT);
                    if (mOutputFormat.containsKey("crop-top") && mOutputFormat.containsKey("crop-bottom")) {
                        // Same inclusive rule: crop-top 0 and crop-bottom 1079 give a height of
                        // 1080.
                        mVideoHeight = mOutputFormat.getInteger("crop-bottom") + 1 - mOutputFormat.getInteger("crop-top");
                    }
                    Logger.info(TAG, "INFO_OUTPUT_FORMAT_CHANGED . width " + mVideoWidth + " height " + mVideoHeight);

                } else if (outputIndex == MediaCodec.INFO_OUTPUT_BUFFERS_CHANGED) {
                    Logger.info(TAG, "INFO_OUTPUT_BUFFERS_CHANGED .");
                } else if (outputIndex == MediaCodec.INFO_TRY_AGAIN_LATER) {
                    Logger.info(TAG, "INFO_TRY_AGAIN_LATER");
                } else {
                    Logger.info(TAG, "outputIndex info:" + outputIndex);
                }
            } catch (Exception e1) {
                Logger.error(TAG, "Exception: " + e1 + ", Message " + e1.getMessage());
                // Any exception from the codec or extractor ends the loop and the call returns -1;
                // state is left as is.
                break;
            }
        }
        return -1;
    }

    /**
     * Releases everything in order: extractor, decoder, then surface thread, then frame buffer.
     * The decoder is stopped and released before the Surface so it no longer renders into a
     * Surface being destroyed.
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    public void destroy() {
        Logger.info(TAG, "DecodeVideoWrapper destroy");

        mVideoExtractor.release();
        mVideoExtractor = null;

        // If stop throws, mVideoDecoder is still released and cleared.
        try {
            if (mVideoDecoder != null) mVideoDecoder.stop();
        } catch (IllegalStateException e) {
            Logger.error(TAG, "Decode video wrapper ex:" + e.getMessage());
        }
        if (mVideoDecoder != null) mVideoDecoder.release();
        mVideoDecoder = null;

        // Needs the handler thread still alive, since the Surface and SurfaceTexture are released
        // by a message to it.
        inputSurfaceRelease();

        mSampleBuffer = null;
        destroyVideoTexture();
    }

    public void destroyVideoTexture() {
        if (mVideoFrameBuffer != null) {
            mVideoFrameBuffer.release();
            mVideoFrameBuffer = null;
        }
    }

    /**
     * Returns the id of the texture last filled, without decoding; mOESTexture must exist, so call
     * between initVideoDecoder and destroy.
     */
    public int getLastTextureId() {
        return mOESTexture.getTextureId();
    }

    /**
     * Reads the current sample into mSampleBuffer without advancing the extractor; the result is
     * its byte size or a negative value at the end.
     */
    public int getSampleSize() {
        return mVideoExtractor.readSampleData(mSampleBuffer, 0);
    }

    public long getSampleTime() {
        return mVideoExtractor.getSampleTime();
    }

    /**
     * Must follow initVideoExtractor, which supplies mVideoFormat, mCodecMime and the handler
     * thread. Returns true only when a new decoder was created, configured to the Surface and
     * started; any exception yields false.
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    public boolean initVideoDecoder() {
        // When a decoder already exists this returns false without running the surface setup
        // again.
        if (mVideoDecoder != null) {
            return false;
        }
        inputSurfaceSetup();// Setup mSurface/mSurfaceTexture first.

        if (mVideoDecoder == null) {
            try {
                mVideoDecoder = new MediaCodecWrapper(mCodecMime);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
                    Logger.info(TAG, "Create MIME " + mCodecMime + ", Decoder : " + mVideoDecoder.getName());
                } else {
                    Logger.info(TAG, "Create MIME " + mCodecMime + ", Decoder : " + mVideoDecoder.toString());
                }

                // mInputSurface exists here because inputSurfaceSetup has just waited for the
                // handler thread to create it.
                mVideoDecoder.configure(mVideoFormat, mInputSurface, null, 0);
                mVideoDecoder.start();
                // Shared with decodeVideoFrame, which reuses this one instance for every output
                // dequeue.
                mBufferInfo = new MediaCodec.BufferInfo();

                //Added to be compatible with API < 21.
                mCodecBufferCompatWrapper = new CodecBufferCompatWrapper(mVideoDecoder);

                return true;
            } catch (Exception e1) {
                Logger.error(TAG, "Exception :" + e1.getMessage());
            }
        }

        return false;
    }

    /**
     * Opens the file, selects the first track whose MIME starts with video, records its format
     * data, and always starts the frame-callback thread. Returns false on an IOException before
     * the thread is started, or when no video track is found.
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    public boolean initVideoExtractor(String videoPath) {
        // Create mVideoExtractor
        mVideoExtractor = new MediaExtractor();
        boolean ret = false;

        try {
            mVideoExtractor.setDataSource(videoPath);
        } catch (IOException e1) {
            Logger.error(TAG, "Exception: " + e1.getMessage());
            return false;
        }
        try {
            for (int i = 0; i < mVideoExtractor.getTrackCount(); ++i) {
                //Get the format of the i;
                MediaFormat format = mVideoExtractor.getTrackFormat(i);

                //Get the MIME type of the format
                String mime = format.getString(MediaFormat.KEY_MIME);
                // Only the first matching track is taken; the break stops the search.
                if (mime != null && mime.startsWith("video")) {
                    //Select the i-th track which we are interested in.
                    mVideoExtractor.selectTrack(i);
                    mVideoFormat = format;
                    mVideoWidth = mVideoFormat.getInteger(MediaFormat.KEY_WIDTH);
                    mVideoHeight = mVideoFormat.getInteger(MediaFormat.KEY_HEIGHT);

                    if (format.containsKey("rotation-degrees"))
                        mRotation = format.getInteger("rotation-degrees");

                    mCodecMime = mime;
                    mVideoDuration = format.getLong(MediaFormat.KEY_DURATION);
                    // Duration is divided by 1000 to give milliseconds: 5,000,000 becomes 5000,
                    // added to mStartTime2Background.
                    mEndTime2Background = mStartTime2Background + mVideoDuration / 1000;

                    // Sized as four bytes per pixel of the track size: 1920 x 1080 x 4 = 8,294,400
                    // bytes.
                    mSampleBuffer = ByteBuffer.allocate(mVideoWidth * mVideoHeight * 4);
                    ret = true;

                    Logger.info(TAG, "initVideoExtractor videoWidth:" + mVideoWidth + ", videoHeight:" + mVideoHeight);
                    break;
                }
            }
        } catch (IllegalArgumentException ex) {
            // A format missing a required key ends the search here; ret stays false unless a track
            // was already accepted.
            Logger.info(TAG, "initVideoExtractor path:" + videoPath + ", ex:" + ex.getMessage());
        }

        // spawn another thread for SurfaceTexture construction
        mFrameAvailableThread = new HandlerThread("FrameAvailableThread");
        // The SurfaceTexture is built on this thread's looper, so its onFrameAvailable callbacks
        // arrive here and not on the decoding thread that waits for them.
        mFrameAvailableThread.start();
        mFrameAvailableHandler = new Handler(mFrameAvailableThread.getLooper()) {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case MESSAGE_SETUP_SURFACE:
                        // Wraps the OES texture created by inputSurfaceSetup; the decoder output
                        // reaches that texture through this Surface.
                        mSurfaceTexture = new SurfaceTexture(mOESTexture.getTextureId());
                        mInputSurface = new Surface(mSurfaceTexture);
                        mSurfaceTexture.setOnFrameAvailableListener(DecodeVideoWrapper.this);

                        synchronized (mSurfaceSyncObject) {
                            mSurfaceAvailable = true;
                            mSurfaceSyncObject.notifyAll();
                        }

                        Logger.info(TAG, "FrameAvailableThread init surface");
                        break;

                    // Releases the Surface before the SurfaceTexture it wraps, then clears the
                    // flag that inputSurfaceRelease waits on.
                    case MESSAGE_DESTROY_SURFACE:
                        if (mInputSurface != null) {
                            mInputSurface.release();
                            mInputSurface = null;
                        }

                        if (mSurfaceTexture != null) {
                            mSurfaceTexture.release();
                            mSurfaceTexture = null;
                        }

                        synchronized (mSurfaceSyncObject) {
                            mSurfaceAvailable = false;
                            mSurfaceSyncObject.notifyAll();
                        }
                        break;
                }
            }
        };

        return ret;
    }

    /**
     * Allocates a frame buffer at the current video size; mVideoWidth and mVideoHeight come from
     * the track format or a later crop update.
     */
    public void initVideoTexture() {
        DebugTrace.trace("initVideoTexture begin");
        mVideoFrameBuffer = new FrameBuffer(mVideoWidth, mVideoHeight);
        DebugTrace.trace("initVideoTexture end");
    }

    public boolean isOutputEnded() {
        return mEndOfOutputStream;
    }

    /**
     * Advances the extractor one sample; returns false once no samples remain.
     */
    public boolean nextFrame() {
        return mVideoExtractor.advance();
    }

    /**
     * Called on the handler thread when the decoder has rendered a frame. If the previous frame
     * was not yet consumed, the flag is already set and that frame may be overwritten before it is
     * latched.
     */
    @Override
    public void onFrameAvailable(SurfaceTexture surfaceTexture) {
        if (!mUseForPlayer) {
            synchronized (mFrameSyncObject) {
                if (mFrameAvailable) {
                    Logger.error(TAG, "mFrameAvailable already set, frame could be dropped");
                }

                mFrameAvailable = true;
                mFrameSyncObject.notifyAll();
            }
        }
    }

    /**
     * Seeks to timeMs, flushes the decoder, resets both end flags and decodes the first frame from
     * there. The extractor takes microseconds, so 1500 ms becomes 1,500,000; mode 0 is
     * SEEK_TO_PREVIOUS_SYNC, landing on a sync sample at or before that time.
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    public int seekToVideoFrame(long timeMs) {
        if (!mInited.get()) {
            Logger.error(TAG, "seek To not init yet");
            return -1;
        }

        try {
            mVideoExtractor.seekTo(timeMs * 1000, 0);

            // Flushing drops samples and frames queued from the old position, so the next output
            // comes from the seek point.
            mVideoDecoder.flush();
            mEndOfInputStream = false;
            mEndOfOutputStream = false;

        } catch (IllegalStateException e1) {
            Logger.error(TAG, "seek To failed ex:" + e1.getMessage());
            return -1;
        }

        // Returns the decoded frame's texture id, or -1 under the same conditions as
        // decodeVideoFrame.
        return decodeVideoFrame();
    }

    public void setUseForPlayer(boolean b) {
        mUseForPlayer = b;
    }


    /**
     * Restarts an existing decoder; an IllegalStateException, as from a codec in the wrong state,
     * is printed and ignored.
     */
    public void start() {
        if (mVideoDecoder != null) {
            try {
                mVideoDecoder.start();
            } catch (IllegalStateException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Stops an existing decoder without releasing it; an IllegalStateException is printed and
     * ignored.
     */
    public void stop() {
        if (mVideoDecoder != null) {
            try {
                mVideoDecoder.stop();
            } catch (IllegalStateException e) {
                e.printStackTrace();
            }
        }
    }
}
