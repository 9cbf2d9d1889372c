/*
 * Composites a decoded "merged" video with the camera frame through an OrangeFilter effect, using
 * a layout read from a uiinfo.conf file beside the effect. updateParams hands an effect path to
 * updateEffectPath, which parses the config into rects, creates or updates the effect, allocates
 * one frame buffer per rect and opens the video decoder. On each sample, processMediaSample
 * advances the decoder to the wall-clock position measured from startTimeMs. It then draws each
 * non-camera rect of the video frame into its own frame buffer and passes those textures, plus the
 * camera texture, to applyFrame. Effect messages in doOFCallbackMsg start sound playback, seek or
 * pause. These messages write playing and startTimeMs, which the frame path reads.
 */
package app.ar.filter;

import android.annotation.TargetApi;
import android.content.Context;
import android.media.MediaPlayer;
import android.opengl.GLES11Ext;
import android.opengl.GLES20;
import android.os.Build;
import android.text.TextUtils;

import com.orangefilter.OrangeFilter;
import com.orangefilter.OrangeFilter.OF_FrameData;
import com.orangefilter.OrangeFilter.OF_Texture;
import com.zalsaza.gpuimagefilter.param.BaseFilterParameter;
import com.zalsaza.gpuimagefilter.param.MaskVideoFilterParameter;
import com.zalsaza.gpuimagefilter.utils.DecodeVideoWrapper;
import com.zalsaza.ymrmodel.YYMediaSample;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.nio.FloatBuffer;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

import app.sdk.ar.decode.VideoDecodeKeys;
import gl.yuv.OriginTextureRenderer;
import app.media.common.debug.trace.DebugTrace;
import app.sdk.media.gl.util.DrawBuffers;
import app.sdk.media.gl.util.FrameBuffer;
import app.log.Logger;

/**
 * Builds on BaseFilter state such as mOFContext, mFilterId, mTexture and the output size;
 * mFilterId -1 marks that no effect exists.
 */
public class MaskVideoFilter extends BaseFilter {
    private static final String TAG = "MaskVideoFilter";

    /**
     * Set by parseUiInfoConf as the config directory plus the config's url; while empty,
     * openMaskVideo and seekPlayback create no decoder.
     */
    public String mergedVideoPath;
    /**
     * Its directory is where uiinfo.conf is read from and where sound file names from effect
     * messages are resolved.
     */
    public String effectPath;
    /**
     * Zero-based slot in rects that carries the camera frame instead of a video region; the config
     * value is one-based, so a config value of 0 gives -1, meaning no camera slot.
     */
    public int cameraIndex;
    public MediaPlayer mediaPlayer = null;

    /**
     * Becomes true only after the config parses and the effect exists; while false,
     * processMediaSample feeds the effect just the camera texture.
     */
    public boolean filterReady = false; // filter是否准备好


    public OF_FrameData frameData = null;
    /**
     * Size last passed to init, compared by updateTargetOutputSize to skip a needless re-init.
     */
    public int initWidth = 0;
    public int initHeight = 0;

    /**
     * One input texture descriptor per rect, reused every frame; outputTextures holds a single
     * descriptor for the effect result.
     */
    public OF_Texture[] frameTextures = null;
    public OF_Texture[] outputTextures = null;
    public Rect2[] rects = null;
    /**
     * One frame buffer per rect, all sized to rects[0]; the camera slot's buffer is allocated but
     * not drawn into.
     */
    public FrameBuffer[] frameBuffers = null;
    /**
     * Texture-coordinate buffers indexed like rects, rebuilt for a rect on every frame it is
     * drawn.
     */
    public FloatBuffer[] rectVertexBuffers = null;

    //合成视频
    public DecodeVideoWrapper videoDecoder = null; // 用于解码视频的实例
    /**
     * Last texture the decoder returned, reused on frames where no new video frame is decoded; -1
     * means none.
     */
    public int videoTextureId = -1; // 视频的纹理
    public boolean playing = false; // 视频播放状态
    /**
     * Backdated by the seek offset, so now minus startTimeMs is the playback position in
     * milliseconds.
     */
    public long startTimeMs = 0; // 视频开始播放的系统时间
    public PreparedCallback preparedCallback = null;

    /**
     * Scratch array that updateVertexBuffer overwrites for each rect before copying it into a
     * buffer; the default covers the whole texture as (0,0),(1,0),(0,1),(1,1).
     */
    public float[] texCoords = new float[] {
            0f, 0f, 1f, 0f, 0f, 1f, 1f, 1f
    };

    /**
     * Draws the decoder's external OES texture into the rect frame buffers.
     */
    public OriginTextureRenderer renderer = null;

    /**
     * Starts sound as soon as prepareAsync finishes; the null check covers a player released by
     * clearAction in the meantime.
     */
    public MediaPlayer.OnPreparedListener onPreparedListener = new MediaPlayer.OnPreparedListener() {
        @Override
        public void onPrepared(MediaPlayer mp) {
            if (mediaPlayer != null) {
                mediaPlayer.start();
            }
        }
    };


    /**
     * Notified after a type-4 effect message has positioned or paused playback.
     */
    public interface PreparedCallback {
        void onPrepared();
    }

    /**
     * Stops and releases the sound player and destroys the decoder, leaving playing false;
     * restoreAction can later reopen the decoder.
     */
    @Override
    public void clearAction() {
        if (mediaPlayer != null) {
            mediaPlayer.stop();
            mediaPlayer.release();
            mediaPlayer = null;
        }
        playing = false;
        if (videoDecoder != null) {
            videoDecoder.destroy();
            videoDecoder = null;
        }
    }

    /**
     * Reopens the video only when clearAction removed the decoder and an effect still exists.
     */
    @Override
    public void restoreAction() {
        super.restoreAction();
        if(videoDecoder == null && mFilterId != -1) {
            openMaskVideo(effectPath);
        }
    }


    /**
     * Frees the frame buffers and renderer, then the effect, and sets mFilterId to -1 so that
     * restoreAction will not reopen the video.
     */
    @Override
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    public void destroy() {
        DebugTrace.trace(  "destroy start");
        super.destroy();
        DebugTrace.trace(  "destroy end");
        destroyConfigFrameBuffer();
        if(renderer != null) {
            renderer.release();
            renderer = null;
        }
        if (mFilterId != -1) {
            OrangeFilter.destroyEffect(mOFContext, mFilterId);
            mFilterId = -1;
        }
        DebugTrace.trace(  "destroy end");
        Logger.info(TAG, "destroy");
    }

    /**
     * Releases every frame buffer; the null check lets it run more than once.
     */
    public void destroyConfigFrameBuffer() {
        if(frameBuffers != null) {
            for (int i = 0; i < frameBuffers.length; i++) {
                frameBuffers[i].release();
            }
            frameBuffers = null;
            DebugTrace.trace(  "destroyConfigFrameBuffer end");
        }
    }

    /**
     * strInfo is JSON with an "id". Id 1 loads a sound file beside the effect, 2 restarts the
     * video from 0, 3 pauses, and 4 seeks to "timestamp" in ms (or pauses when it is negative) and
     * then notifies preparedCallback. Any JSON or player exception is printed and swallowed.
     */
    @Override
    public void doOFCallbackMsg(int nMsgType, String strInfo) {
        //跳帧的时候改变合成视频的播放位置
        try {
            JSONObject configObj = new JSONObject(strInfo);
            int id = configObj.getInt("id");
            switch (id) {
                case 1:
                    String newVideoPath = configObj.getString(VideoDecodeKeys.fileName);
                    // The sound path is built from the effect's directory, e.g. effectPath
                    // "dir/fx" and fileName "s.mp3" give "dir/s.mp3"; with no slash there is no
                    // directory and the message is ignored.
                    int index = effectPath.lastIndexOf("/");
                    if (index <0) {
                        return;
                    }
                    String path = effectPath.substring(0, index) + "/" + newVideoPath;
                    if (mediaPlayer == null) {
                        mediaPlayer = new MediaPlayer();
                        mediaPlayer.setOnPreparedListener(onPreparedListener);
                    }
                    // reset returns a reused player to the idle state so setDataSource is accepted
                    // again.
                    mediaPlayer.reset();
                    mediaPlayer.setDataSource(path);
                    mediaPlayer.prepareAsync();
                    break;
                case 2:
                    seekPlayback(0);
                    break;
                case 3:
                    pausePlayback();
                    break;
                case 4:
                    // Used as a millisecond offset by seekPlayback.
                    int renderFrameIdx = configObj.getInt("timestamp");
                    if (renderFrameIdx < 0) {
                        pausePlayback();
                    } else {
                        seekPlayback(renderFrameIdx);
                    }
                    if (preparedCallback != null) {
                        preparedCallback.onPrepared();
                    }
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Records the size for updateTargetOutputSize and replaces the renderer with one targeting
     * external OES textures, the kind the decoder produces.
     */
    @Override
    public void init(Context context, int outputWidth, int outputHeight, boolean needNewFrameBuffer, int ofContext) {
        DebugTrace.trace(  "init start");
        super.init(context, outputWidth, outputHeight, needNewFrameBuffer, ofContext);
        initWidth = outputWidth;
        initHeight = outputHeight;
        DebugTrace.trace(  "init end");
        Logger.info(TAG, "init outputWidth=" + outputWidth + " outputHeight=" + outputHeight);

        frameData = new OF_FrameData();

        if (renderer != null) {
            renderer.release();
        }
        renderer = new OriginTextureRenderer();
        renderer.setTarget(GLES11Ext.GL_TEXTURE_EXTERNAL_OES);
    }

    /**
     * Gives every rect a frame buffer sized to rects[0], which is the full output size when
     * cameraIndex is 0. Buffers are kept when the count and size already match, otherwise they are
     * rebuilt.
     */
    public void initVideoConfigFrameBuffer() {
        if (rects == null || rects.length == 0) {
            return;
        }
        if (rects[0] == null) {
            return;
        }
        int tempVideoTextureWidth = rects[0].width;
        int tempVideoTextureHeight = rects[0].height;
        if(frameBuffers != null) {
            if (frameBuffers[0] != null) {
                // Example: three rects with rects[0] at 360x640 and three buffers at 360x640 means
                // nothing is reallocated.
                if (frameBuffers.length == rects.length && frameBuffers[0].getWidth() == tempVideoTextureWidth && frameBuffers[0].getHeight() == tempVideoTextureHeight) {
                    return;
                }
                destroyConfigFrameBuffer();
            }
        }

        frameBuffers = new FrameBuffer[rects.length];
        for (int i = 0; i < rects.length; i++) {
            frameBuffers[i] = new FrameBuffer(tempVideoTextureWidth, tempVideoTextureHeight);
        }
        DebugTrace.trace(  "initVideoConfigFrameBuffer end");
    }

    /**
     * Sets mUseForPlayer and returns true at once if a decoder exists, without rechecking it.
     * Otherwise it builds the extractor, decoder and texture, and records success in mInited.
     */
    public final boolean initVideoPlayer(String videoPath) {
        mUseForPlayer = true;

        if (videoDecoder != null) {
            return true;
        }
        Logger.info(TAG, "initVideoPlayer videoPath:" + videoPath);
        videoDecoder = new DecodeVideoWrapper(mUseForPlayer);
        boolean initVideoExtractor = videoDecoder.initVideoExtractor(videoPath);

        boolean initVidoeDecoder = videoDecoder.initVideoDecoder();
        videoDecoder.initVideoTexture();
        if (initVideoExtractor && initVidoeDecoder) {
            Logger.info(TAG, "initVideoPlayer success:" + videoPath);
            videoDecoder.mInited.set(true);
            return true;
        }
        Logger.error(TAG, "initVideoPlayer error:" + videoPath);
        videoDecoder.mInited.set(false);

        return false;
    }

    /**
     * Expects videoConfig.cameraIndex, videoConfig.mergedVideo.url and
     * videoConfig.mergedVideo.videoConfig.rect[] entries with x, y, width and height. rects gets
     * one entry per config rect plus an inserted camera slot.
     */
    public final boolean parseUiInfoConf(String configFileDir) {
        String configFilePath = configFileDir + "/uiinfo.conf";

        try {
            String content;
            FileInputStream fileInputStream = new FileInputStream(configFilePath);
            InputStreamReader isr = new InputStreamReader(fileInputStream, "UTF-8");
            BufferedReader br = new BufferedReader(isr);
            // a parse failure is logged and returns false once the streams are closed
            try {
                StringBuilder sb = new StringBuilder();
                String line;
                while ((line = br.readLine()) != null) {
                    sb.append(line);
                }
                content = sb.toString();

                JSONObject configObj = new JSONObject(content);
                JSONObject videoConfigObj = configObj.getJSONObject("videoConfig");
                JSONObject mergedVideoObj = videoConfigObj.getJSONObject("mergedVideo");

                JSONObject videoDetailsObj = mergedVideoObj.getJSONObject("videoConfig");
                JSONArray rectsArray = videoDetailsObj.getJSONArray("rect");

                // The config counts slots from 1.
                cameraIndex = videoConfigObj.getInt("cameraIndex")-1;

                mergedVideoPath = configFileDir + "/" + mergedVideoObj.getString("url");

                // Example: two config rects and cameraIndex 2 in the config give cameraIndex 1 and
                // three slots. Slot 0 uses config rect 0, slot 1 is the camera, and slot 2 uses
                // config rect 1.
                int rectArraySize = rectsArray.length() + (cameraIndex >= 0 ? 1 : 0);
                rects = new Rect2[rectArraySize];
                for (int i = 0; i < rects.length; i++) {
                    JSONObject rectObj;
                    // The camera slot covers the whole output size rather than the size in the
                    // config.
                    if (i == cameraIndex) {
                        rectObj = rectsArray.getJSONObject(0);
                        int width = rectObj.getInt("width");
                        int height = rectObj.getInt("height");
                        rects[i] = new Rect2(0, 0, mOutputWidth, mOutputHeight);
                    } else {
                        int index = i;
                        // Slots after the camera sit one position past their config rect, so the
                        // index steps back by one.
                        if (cameraIndex >= 0 && i > cameraIndex) {
                            index--;
                        }
                        rectObj = rectsArray.getJSONObject(index);
                        int left = rectObj.getInt("x");
                        int top = rectObj.getInt("y");
                        int width = rectObj.getInt("width");
                        int height = rectObj.getInt("height");
                        rects[i] = new Rect2(left, top, width, height);

                    }

                    Logger.info(TAG, "i:"+i+", rect:(" + rects[i].left + "," + rects[i].top + "," + rects[i].width + "," + rects[i].height +")");
                }
            } catch (Exception e) {
                Logger.error(TAG, "parse filter config exception:" + e.getMessage());
                return false;
            } finally {
                // Runs on both success and parse failure, so the streams are closed before false
                // is returned.
                fileInputStream.close();
                isr.close();
                br.close();
            }

            // Texture descriptors exist only when a layout was parsed. The base filter is then
            // resized to rects[0], so the effect output matches the first slot.
            if (rects.length > 0 && rects[0] != null) {
                frameTextures = new OF_Texture[rects.length];
                for (int i = 0; i < rects.length; i++) {
                    frameTextures[i] = new OF_Texture();
                }
                outputTextures = new OF_Texture[1];
                outputTextures[0] = new OF_Texture();
                updateTargetOutputSize(rects[0].width, rects[0].height);
            }
            return true;
        } catch (Exception e) {
            Logger.error(TAG, "parse filter config exception:" + e.getMessage());
        }
        return false;
    }

    /**
     * Runs once per frame: audio and face data go to the effect, the video is advanced, the inputs
     * are built, the effect is applied, and the result is delivered.
     */
    @Override
    public boolean processMediaSample(YYMediaSample sample, Object ext) {
        // 设置音频信息
        frameData.audioFrameData = sample.mAudioFrameData;
        frameData.audioFrameData.microphoneVolume = sample.mRecordAudioVolume;
        // 执行prepareFrameData
        if (frameData.faceFrameDataArr != null) {
            OrangeFilter.prepareFrameData(mOFContext, mOutputWidth,mOutputHeight, frameData);
        }

        // 更新video 获取时间戳 和帧数
        long curTimeMs = 0;
        // Elapsed playback time in ms; it stays 0 while paused.
        if (playing) {
            curTimeMs = System.currentTimeMillis() - startTimeMs;
        }

        int curVideoTextureId = videoTextureId;
        long curVideoTimeUs = 0;
        boolean bStop = false;
        if (playing) {
            // Despite its name, this holds milliseconds, because presentationTimeUs is divided by
            // 1000.
            curVideoTimeUs = videoDecoder.mBufferInfo.presentationTimeUs / 1000;
            // 判断是否播放完毕
            if (curTimeMs > (videoDecoder.mVideoDuration / 1000)) {
                bStop = true;
            } else {
                // Decodes until the frame's timestamp passes the elapsed time; -1 means no frame
                // was available and leaves the texture id at -1.
                while ((curTimeMs >= curVideoTimeUs)) {
                    curVideoTextureId = videoDecoder.decodeVideoFrame();
                    if (curVideoTextureId == -1) {
                        break;
                    }
                    curVideoTimeUs = videoDecoder.mBufferInfo.presentationTimeUs / 1000;
                }
                // Example: elapsed 5000 ms and last decoded frame at 3500 ms differ by more than a
                // second, so the decoder seeks directly to 5000.
                if (Math.abs(curTimeMs - curVideoTimeUs) > 1000) { // 如果帧没有命中，需要seek
                    curVideoTextureId = videoDecoder.seekToVideoFrame(curTimeMs);
                }
            }
            // Stored even when -1, so the next paused frame starts with no video texture.
            videoTextureId = curVideoTextureId;
            if (curVideoTextureId != -1) {
                sample.mExtraTextureId = curVideoTextureId;
                sample.mExtraTextureWidth = videoDecoder.mVideoWidth;
                sample.mExtraTextureHeight = videoDecoder.mVideoHeight;
            }
        } else {
            sample.mExtraTextureId = -1;
            sample.mExtraTextureWidth = 0;
            sample.mExtraTextureHeight = 0;
        }

        OF_Texture[] inputTextures;
        // filter 开关
        if (filterReady && rects != null && frameBuffers != null && sample.mExtraTextureId != -1
                && sample.mExtraTextureWidth > 0 && sample.mExtraTextureHeight > 0) {
            // 将合成视频显示到不同的frameBuffer中
            for (int i = 0; i < rects.length; ++i) {
                // For a video slot, the rect's region of the video frame is drawn into frame
                // buffer i, producing a texture of the rect's size.
                if (cameraIndex != i) {
                    frameTextures[i].format = GLES20.GL_RGBA;
                    frameTextures[i].width = rects[i].width;
                    frameTextures[i].height = rects[i].height;
                    frameTextures[i].target = GLES20.GL_TEXTURE_2D;
                    frameBuffers[i].bind();
                    // Texture coordinates are normalised by the decoded video size, not the output
                    // size.
                    updateVertexBuffer(i, rects[i], sample.mExtraTextureWidth, sample.mExtraTextureHeight);
                    renderer.drawFrameInternal(sample.mExtraTextureId, DrawBuffers.VERTEX_BUFFER,
                            2,
                            rectVertexBuffers[i], 2, DrawBuffers.IDENTITY_MATRIX,
                            DrawBuffers.IDENTITY_MATRIX, false);
                    frameBuffers[i].unbind();
                    frameTextures[i].textureID = frameBuffers[i].getTextureId();
                } else {
                    frameTextures[i].format = GLES20.GL_RGBA;
                    frameTextures[i].textureID = sample.mTextureId;
                    frameTextures[i].width = mOutputWidth;
                    frameTextures[i].height = mOutputHeight;
                    frameTextures[i].target = GLES20.GL_TEXTURE_2D;
                }
            }
            inputTextures = frameTextures;
        } else {
            // Used when the layout or a video frame is missing: the effect gets only the camera
            // texture.
            inputTextures = new OF_Texture[1];
            inputTextures[0] = new OF_Texture();
            inputTextures[0].format = GLES20.GL_RGBA;
            inputTextures[0].textureID = sample.mTextureId;
            inputTextures[0].width = mOutputWidth;
            inputTextures[0].height = mOutputHeight;
            inputTextures[0].target = GLES20.GL_TEXTURE_2D;
        }

        // The effect writes into the base filter's texture, sized like the first input, which is
        // rects[0] when a layout is used.
        outputTextures[0].format = GLES20.GL_RGBA;
        outputTextures[0].width = inputTextures[0].width;
        outputTextures[0].height = inputTextures[0].height;
        outputTextures[0].target = GLES20.GL_TEXTURE_2D;
        outputTextures[0].textureID = mTexture.getTextureId();
        OrangeFilter.applyFrame(mOFContext, mFilterId, inputTextures, outputTextures);

        // Draws the result for downstream stages before the sample is modified.
        super.drawToFrameBuffer(sample);

        // Clears the video texture so later stages do not treat it as extra input, and reports the
        // output size.
        sample.mExtraTextureId = -1;
        sample.mWidth= mOutputWidth;
        sample.mHeight = mOutputHeight;
        deliverToDownStream(sample);
        // Done after delivery, so the frame that reached the end still renders; playback then
        // stays stopped until a seek.
        if (bStop) {
            restart();
        }
        return true;
    }

    /**
     * Maps a pixel rect to normalised coordinates. Example: left 100, top 0, width 200, height 300
     * in a 400x600 video gives u from 0.25 to 0.75 and v from 0 to 0.5.
     */
    public final void updateVertexBuffer(int idx, Rect2 rect, int width, int height) {
        // Sized from rects, and sized again when rects grows.
        if(rectVertexBuffers == null || rectVertexBuffers.length < rects.length) {
            rectVertexBuffers = new FloatBuffer[rects.length];
        }
        texCoords[0] = rect.left*1f/width;
        texCoords[1] = rect.top*1f/height;
        texCoords[2] = (rect.left+rect.width)*1f/width;
        texCoords[3] = texCoords[1] ;
        texCoords[4] = texCoords[0];
        texCoords[5] = (rect.top+rect.height)*1f/height;
        texCoords[6] = texCoords[2];
        texCoords[7] = texCoords[5];
        rectVertexBuffers[idx] = DrawBuffers.createFloatBuffer(texCoords);
    }

    /**
     * The configFileDir argument is only logged. The decoder comes from mergedVideoPath, and
     * playing stays false until an effect message seeks.
     */
    public final void openMaskVideo(String configFileDir) {
        playing = false;
        Logger.info(TAG, "OpenMaskVideo:" + configFileDir);
        if(!TextUtils.isEmpty(mergedVideoPath)) {
            initVideoPlayer(mergedVideoPath);
        }
        restart();
    }

    @Override
    public void restart(){
        super.restart();
        this.playing = false;
    }

    public void setCallback(PreparedCallback callback) {
        preparedCallback = callback;
    }

    /**
     * progress is in ms. Example: seeking to 2000 at wall time T sets startTimeMs to T-2000, so
     * the next frame computes an elapsed time of about 2000.
     */
    public final void seekPlayback(long progress) {
        if(!TextUtils.isEmpty(mergedVideoPath)) {
            initVideoPlayer(mergedVideoPath);
        }
        if(videoDecoder != null) {
            videoDecoder.seekToVideoFrame(progress);
        }
        // Playback resumes only if a decoder exists.
        playing = videoDecoder != null;
        startTimeMs = System.currentTimeMillis() - progress;
    }

    public final void pausePlayback() {
        playing = false;
    }

    /**
     * Pixel rectangle in the decoded video, given by its top-left corner and size.
     */
    public static class Rect2 {
        public int left;
        public int top;
        public int width;
        public int height;

        public Rect2(int left, int top, int width, int height) {
            this.left = left;
            this.top = top;
            this.width = width;
            this.height = height;
        }
    }

    /**
     * Each parameter's mOPType is a bit set: 0x10 takes its message callback, 1 applies a new
     * effect path, 0x100 sets the prepared callback, and 0x40 seeks the effect animation. mOPType
     * keeps the last entry's value.
     */
    @Override
    public void updateParams() {

        for(Map.Entry<Integer,BaseFilterParameter> entry: mFilterInfo.paramMap.entrySet()){
            // Every entry in the map is cast to MaskVideoFilterParameter.
            MaskVideoFilterParameter frameFilterParam =(MaskVideoFilterParameter)entry.getValue();
            mOPType= frameFilterParam.mOPType;
            if((mOPType&0x10)>0){
                mFilterMessageCallbackRef= frameFilterParam.mFilterMessageCallbackRef;
            }
            if ((mOPType&1) > 0) {
                updateEffectPath(frameFilterParam);
            }
            if((mOPType & 0x100) != 0){
                this.setCallback(frameFilterParam.mCallBack);
            }
            if((mOPType & 0x40) != 0){
                OrangeFilter.seekEffectAnimation(mOFContext, mFilterId, frameFilterParam.mSeekTimeOffset);
            }
        }

    }

    /**
     * Re-inits the base filter at the new size only when it differs from the last init.
     * Frame-buffer reuse is off during the re-init and back on afterwards.
     */
    public final void updateTargetOutputSize(int outpuWidth, int outputHeight) {
        if(outpuWidth != initWidth || outputHeight != initHeight) {
            setFrameBufferReuse(false);
            super.clear();
            // This also updates initWidth and initHeight, so a repeat call with the same size does
            // nothing.
            init(mContext, outpuWidth, outputHeight, false, mOFContext);
            setFrameBufferReuse(true);
        }
    }

    /**
     * A null path clears filterReady. When the path has no directory part, the error is logged and
     * the current state is left unchanged.
     */
    public void updateEffectPath(MaskVideoFilterParameter parameter) {
        if(parameter.mEffectPath != null) {
            effectPath = parameter.mEffectPath;
            Logger.info(TAG, "updateParamPath mEffectPath:" + parameter.mEffectPath);
            int idx = parameter.mEffectPath.lastIndexOf("/");

            if (idx >= 0) {
                String configDirPath = parameter.mEffectPath.substring(0, idx);
                // The config is parsed first so rects and the output size exist before the effect
                // and frame buffers are built; a config that fails to parse leaves filterReady false.
                if (!parseUiInfoConf(configDirPath)) {
                    filterReady = false;
                    return;
                }

                // An id of 0 or below means no effect exists yet, so one is created; otherwise the
                // existing effect is reloaded in place.
                if (mFilterId <= 0) {
                    /*create Filter*/
                    mFilterId = OrangeFilter.createEffectFromFile(mOFContext, parameter.mEffectPath, configDirPath);
                    if (mFilterId <= 0) {
                        Logger.error(TAG, "createEffectFromFile failed.just return");
                        filterReady = false;
                        return;
                    }

                }else {
                    OrangeFilter.updateEffectFromFile(mOFContext, mFilterId, parameter.mEffectPath, configDirPath);
                }

                // Done after the config is parsed, because the buffer count and size come from
                // rects.
                initVideoConfigFrameBuffer();
                filterReady = true;
                registerOFCallbackMsg();
                openMaskVideo(effectPath);
            } else {
                Logger.error(TAG, "MergedVideoFilter_backup param is invalid:" + parameter.mEffectPath + ",just return!!!");
            }
        } else {
            filterReady = false;
        }
    }
}
