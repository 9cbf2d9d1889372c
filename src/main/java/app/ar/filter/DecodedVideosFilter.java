/*
 * Feeds the current sample and one frame from each of several decoded video files into an
 * OrangeFilter effect, then renders the result into this filter's own texture. updateParams
 * applies each parameter by bit mask: it loads the effect, rebuilds the video decoders and
 * supplies face or audio data, messages and private settings. initVideoPlayers must run before any
 * enabled sample arrives, because it sizes inputTextures. For each sample, processMediaSample puts
 * the sample's texture in slot 0 and one video texture per wrapper after it. Each video texture
 * holds the frame matching the sample time. The effect is then applied and drawn to the frame
 * buffer.
 */
package app.ar.filter;

import android.annotation.TargetApi;
import android.content.Context;
import android.opengl.GLES11;
import android.opengl.GLES11Ext;

import com.orangefilter.OrangeFilter;
import com.orangefilter.OrangeFilter.OF_FaceFrameData;
import com.orangefilter.OrangeFilter.OF_FrameData;
import com.orangefilter.OrangeFilter.OF_Texture;
import com.zalsaza.gpuimagefilter.param.BaseFilterParameter;
import com.zalsaza.gpuimagefilter.param.DecodedVideoFilterParameter;
import com.zalsaza.gpuimagefilter.param.DecodedVideoFilterParameter.VideoInfo;
import com.zalsaza.gpuimagefilter.utils.DecodeVideoWrapper;
import com.zalsaza.ymrmodel.YYMediaSample;

import app.log.Logger;
import gl.yuv.OriginTextureRenderer;
import app.media.common.debug.trace.DebugTrace;
import gl.yuv.DrawBuffers;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class DecodedVideosFilter extends BaseFilter {

    private static final String TAG = "DecodedVideosFilter";

    /**
     * inputTextures holds the sample at index 0 and one slot per video after it. Both arrays are
     * allocated in initVideoPlayers and reused for every frame.
     */
    public OF_Texture[] inputTextures = null, outputTextures = null;
    /**
     * Draws each decoded frame, sampled as an external OES texture, into the wrapper's frame
     * buffer so the effect receives a plain 2D texture.
     */
    public OriginTextureRenderer textureDrawer = null;

    /**
     * Set true only by updateEffectPath once an effect exists. While false, samples are passed
     * downstream untouched.
     */
    public boolean enabled = false;
    /**
     * Kept in the same order as the VideoInfo list, so wrapper k feeds inputTextures[k + 1].
     */
    public List<DecodeVideoWrapper> wrappers;

    /**
     * Face data is stored by updateParams and audio data per sample; both reach the effect through
     * prepareFrameData.
     */
    public OrangeFilter.OF_FrameData frameData = null;

    @Override
    @TargetApi(16)
    public void destroy() {
        DebugTrace.trace("destroy start");
        super.destroy();
        DebugTrace.trace("destroy end");
        // wrappers is created in init, so destroy expects init to have run.
        for (DecodeVideoWrapper wrap : wrappers) {
            wrap.destroy();
        }
        if (textureDrawer != null) {
            textureDrawer.release();
        }
        // Resetting the id to -1 makes a later updateEffectPath create a new effect rather than
        // update a destroyed one.
        if (mFilterId != -1) {
            OrangeFilter.destroyEffect(mOFContext, mFilterId);
            mFilterId = -1;
        }
        DebugTrace.trace("destroy end");
        Logger.info(TAG, "destroy");
    }

    @Override
    public void init(Context context, int width, int height, boolean bCreateFBO, int ofContext) {
        DebugTrace.trace("init start");
        super.init(context, width, height, bCreateFBO, ofContext);
        DebugTrace.trace("init end");
        Logger.info(TAG, "init outputWidth=" + width + " outputHeight=" + height);
        // init replaces the decoder list and renderer each time it runs.
        wrappers = new ArrayList<DecodeVideoWrapper>();
        textureDrawer = new OriginTextureRenderer();
        textureDrawer.setTextureTarget(GLES11Ext.GL_TEXTURE_EXTERNAL_OES);
        this.frameData = new OF_FrameData();
    }

    public final boolean initVideoPlayers(List<VideoInfo> videoInfos) {
        if (videoInfos == null) {
            return false;
        }
        // The extra slot is for the incoming sample, so two videos give an array of three.
        inputTextures = new OF_Texture[videoInfos.size() + 1];
        for (int i = 0; i < videoInfos.size() + 1; i++) {
            inputTextures[i] = new OF_Texture();
        }
        outputTextures = new OF_Texture[1];
        outputTextures[0] = new OF_Texture();
        // Old decoders are destroyed and the list is emptied before the new videos are added.
        if (wrappers != null) {
            for (DecodeVideoWrapper wrap : wrappers) {
                wrap.destroy();
            }
            wrappers.clear();
        }
        // The first failing video stops the loop. Videos already set up stay in wrappers, while
        // inputTextures keeps its full length.
        for (VideoInfo videoPlayerInfo : videoInfos) {
            if (false == initVideoPlayer(videoPlayerInfo)) {
                return false;
            }
        }
        return true;
    }

    public final boolean initVideoPlayer(VideoInfo videoInfo) {
        Logger.info(TAG, "initVideoPlayer videoPath:" + videoInfo.videoPath);
        DecodeVideoWrapper wrapper = new DecodeVideoWrapper(mUseForPlayer);
        wrapper.mStartTime2Background = videoInfo.startTime;
        wrapper.mLoop = videoInfo.loop;

        // The extractor and the decoder are both attempted, and the texture is set up, before
        // either result is checked. On any failure the wrapper is marked uninitialized, destroyed
        // and not added.
        boolean bExInit = wrapper.initVideoExtractor(videoInfo.videoPath);
        boolean bDeInit = wrapper.initVideoDecoder();
        wrapper.initVideoTexture();
        if (!bExInit || !bDeInit) {
            Logger.error(TAG, "initVideoPlayer error:" + videoInfo.videoPath);
            wrapper.mInited.set(false);
            wrapper.destroy();
            return false;
        }
        Logger.info(TAG, "initVideoPlayer success:" + videoInfo.videoPath);
        wrapper.mInited.set(true);

        wrappers.add(wrapper);
        return true;
    }

    // 1: outside its time range a non-looping video keeps its last decoded frame; otherwise it has no texture
    public int lastFrameMode = 0;

    @Override
    public boolean processMediaSample(YYMediaSample mediaSample, Object eglCtx) {
        // When disabled, the sample skips the effect and is only delivered downstream.
        if (enabled) {
            processSendMessage(mediaSample.mTimestampMs);

            // Audio is stored only when the sample carries it, so the last audio frame stays in
            // frameData for later samples without audio.
            if (mediaSample.mAudioFrameData != null) {
                frameData.audioFrameData = mediaSample.mAudioFrameData;
                frameData.audioFrameData.microphoneVolume = mediaSample.mRecordAudioVolume;
            }
            // prepareFrameData runs only once face or audio data has been supplied.
            if (frameData.faceFrameDataArr != null || frameData.audioFrameData != null) {
                OrangeFilter.prepareFrameData(mOFContext, mOutputWidth, mOutputHeight, frameData);
            }

            inputTextures[0].format = GLES11.GL_RGBA;
            inputTextures[0].width = mediaSample.mWidth;
            inputTextures[0].height = mediaSample.mHeight;
            inputTextures[0].target = GLES11.GL_TEXTURE_2D;
            inputTextures[0].textureID = mediaSample.mTextureId;

            // With no videos the loop below does nothing, so the animation is seeked here instead.
            if(wrappers.isEmpty()) {
                OrangeFilter.seekEffectAnimation(mOFContext, mFilterId, (int) mediaSample.mTimestampMs);
            }
            int videoWrapperIndex = 1;
            for (DecodeVideoWrapper wrapper : wrappers) {
                // For synchronously decoded samples the wrapper is taken out of player use while
                // it is driven here. It is restored to mUseForPlayer on both exit paths of the
                // loop body.
                if (mediaSample.mSyncDecoded) {
                    wrapper.setUseForPlayer(false);
                }
                inputTextures[videoWrapperIndex].format = GLES11.GL_RGBA;
                inputTextures[videoWrapperIndex].width = wrapper.mVideoWidth;
                inputTextures[videoWrapperIndex].height = wrapper.mVideoHeight;
                inputTextures[videoWrapperIndex].target = GLES11.GL_TEXTURE_2D;
                // A 90 or 270 degree rotation swaps the declared size, e.g. a 1920x1080 stream
                // rotated 90 is declared as 1080x1920.
                if (wrapper.mRotation ==  90 || wrapper.mRotation == 270){
                    inputTextures[videoWrapperIndex].width = wrapper.mVideoHeight;
                    inputTextures[videoWrapperIndex].height = wrapper.mVideoWidth;
                }

                // A non-looping video is not decoded outside the range from mStartTime2Background
                // up to mEndTime2Background. The slot index still advances so later wrappers keep
                // their slots.
                if (!wrapper.mLoop
                        && (mediaSample.mTimestampMs < wrapper.mStartTime2Background
                        || mediaSample.mTimestampMs >= wrapper.mEndTime2Background)) {
                    if(lastFrameMode == 1) {
                        inputTextures[videoWrapperIndex].textureID = wrapper.mVideoFrameBuffer.getColorTextureId();
                    }
                    else {
                        inputTextures[videoWrapperIndex].textureID = -1;
                    }
                    OrangeFilter.seekEffectAnimation(mOFContext, mFilterId, (int) mediaSample.mTimestampMs);
                    videoWrapperIndex++;
                    if (mediaSample.mSyncDecoded) {
                        wrapper.setUseForPlayer(mUseForPlayer);
                    }
                    continue;
                }
                int videoFrameID = -1;

                // Duration divided by 1000 matches the millisecond decode time. basetime snaps the
                // sample time down to the start of the current loop: with start 1000, duration
                // 4000 and sample 9500, (8500/4000)*4000 = 8000, so basetime is 9000 and seekTime
                // is 500.
                long totalTime = wrapper.mVideoDuration/1000;
                long basetime = wrapper.mStartTime2Background + (mediaSample.mTimestampMs - wrapper.mStartTime2Background)/totalTime * totalTime;
                long seekTime = mediaSample.mTimestampMs - basetime;
                long decodeTime = wrapper.mBufferInfo.presentationTimeUs / 1000;

                // On the very first sample, if no frame has a presentation time yet, decoding
                // starts from position 0.
                if(wrapper.mBufferInfo.presentationTimeUs/1000 ==0 && mediaSample.mTimestampMs == 0) {
                    videoFrameID = wrapper.seekToVideoFrame(0);
                }
                // A gap of more than one second in either direction is handled by seeking rather
                // than decoding forward frame by frame.
                if(Math.abs(seekTime - decodeTime) > 1000) {
                    videoFrameID = wrapper.seekToVideoFrame(seekTime);
                    decodeTime = wrapper.mBufferInfo.presentationTimeUs/1000;
                }
                // Decoding continues until the target time is reached or -1 is returned. If no new
                // frame is produced, videoFrameID stays -1 and the slot keeps its previous texture
                // id.
                while (seekTime > decodeTime) {
                    videoFrameID = wrapper.decodeVideoFrame();
                    decodeTime = wrapper.mBufferInfo.presentationTimeUs/1000;

                    if (videoFrameID == -1) {
                        break;
                    }
                }
                OrangeFilter.seekEffectAnimation(mOFContext, mFilterId, (int) mediaSample.mTimestampMs);

                // The frame is drawn with the wrapper's transform into its frame buffer. The
                // transform is then reset to identity so it is applied once per decoded frame.
                if (videoFrameID != -1) {
                    wrapper.mVideoFrameBuffer.bind();
                    textureDrawer.drawFrameInternal(videoFrameID, DrawBuffers.VERTEX_COORDS, 2, DrawBuffers.TEXTURE_COORDS, 2, DrawBuffers.IDENTITY_MATRIX, wrapper.mMatrix, false);
                    System.arraycopy(DrawBuffers.IDENTITY_MATRIX, 0, wrapper.mMatrix, 0, wrapper.mMatrix.length);
                    wrapper.mVideoFrameBuffer.unbind();
                    inputTextures[videoWrapperIndex].textureID = wrapper.mVideoFrameBuffer.getColorTextureId();
                }

                videoWrapperIndex++;
                if (mediaSample.mSyncDecoded) {
                    wrapper.setUseForPlayer(mUseForPlayer);
                }
            }
            // The output is this filter's texture at the output size. The sample is relabeled to
            // that size before drawing.
            outputTextures[0].format = GLES11.GL_RGBA;
            outputTextures[0].width = mOutputWidth;
            outputTextures[0].height = mOutputHeight;
            outputTextures[0].target = GLES11.GL_TEXTURE_2D;
            outputTextures[0].textureID = mTexture.getTextureId();

            OrangeFilter.applyFrame(mOFContext, mFilterId, inputTextures, outputTextures);

            mediaSample.mWidth = mOutputWidth;
            mediaSample.mHeight = mOutputHeight;

            super.drawToFrameBuffer(mediaSample);
        }
        deliverToDownStream(mediaSample);
        return true;
    }

    public final void updateEffectPath(DecodedVideoFilterParameter param) {
        if (param.mEffectPath != null) {
            Logger.info(TAG, "updateParamPath mEffectPath:" + param.mEffectPath);
            String effectBaseDir = "";

            // The base directory is everything before the last '/', e.g. "/a/b/x.ofeffect" gives
            // "/a/b". A path without '/' is rejected and enabled is left as it was.
            int index = param.mEffectPath.lastIndexOf("/");
            if (index < 0) {
                Logger.error(TAG, "DecodedVideoFilter_backup param is invalid:" + param.mEffectPath + ",just return!!!");
                return;
            }
            effectBaseDir = param.mEffectPath.substring(0, index);
            // The effect is created once, and later calls reload the file into the same id. A
            // non-positive id means creation failed, which disables the filter.
            if (mFilterId <= 0) {
                mFilterId = OrangeFilter.createEffectFromFile(mOFContext, param.mEffectPath, effectBaseDir);
                if (mFilterId <= 0) {
                    Logger.error(TAG, "createEffectFromFile failed.just return");
                    enabled = false;
                    return;
                }
            } else {
                OrangeFilter.updateEffectFromFile(mOFContext, mFilterId, param.mEffectPath, effectBaseDir);
            }
            registerOFCallbackMsg();
            enabled = true;
        } else {
            // A null path disables the filter but keeps any existing effect.
            enabled = false;
        }
    }

    @Override
    public void updateParams() {
        // Entries are applied in map order. In mOPType, 0x10 sets the message callback, 1 loads
        // the effect, 0x40 rebuilds the videos, 8 updates data and private settings, and 2 applies
        // UI settings.
        Iterator<Map.Entry<Integer, BaseFilterParameter>> it = mFilterInfo.filterParams.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry<Integer, BaseFilterParameter> entry = it.next();
            DecodedVideoFilterParameter param = (DecodedVideoFilterParameter) entry.getValue();
            mOPType = param.mOPType;
            if((this.mOPType & 0x10) > 0){
                mFilterMessageCallbackRef = param.mFilterMessageCallbackRef;
            }

            if ((mOPType & 1) > 0) {
                updateEffectPath(param);
            }
            if ((mOPType & 0x40) > 0) {
                initVideoPlayers(param.mVideoInfoList);
            }
            if ((mOPType & 8) > 0) {

                if (param.mDataDetectionPointInfo != null) {
                    // Supplying detection info resets the face data to empty. It is filled only
                    // when the info holds frame data with at least one point.
                    frameData.faceFrameDataArr = new OF_FaceFrameData[]{};
                    if ( param.mDataDetectionPointInfo != null && param.mDataDetectionPointInfo.frameData != null && param.mDataDetectionPointInfo.pointCount > 0) {
                        frameData.faceFrameDataArr = param.mDataDetectionPointInfo.frameData.faceFrameDataArr;
                    }
                }

                if (param.mFilterMessages.size() > 0) {
                    cacheFilterMessageInfo(param.mFilterMessages);
                }
                // The value must be an Integer; see lastFrameMode.
                Object lastFrameModeObj = param.mPrivateConf.get("key_last_frame_mode");
                if(null != lastFrameModeObj){
                    lastFrameMode = (Integer)lastFrameModeObj;
                }

                // 支持调用滤镜时设置宽高, 如果设置了就使用, 如果没设置就使用自己输出的宽高
                Object outputWidthObj = param.mPrivateConf.get("key_output_width");
                Object outputHeightObj = param.mPrivateConf.get("key_output_height");
                if ((outputWidthObj != null) && (outputHeightObj != null)) {
                   changeSize((Integer)outputWidthObj, (Integer)outputHeightObj);
                }
            }
            if ((param.mOPType & 2) > 0) {
                setFilterUIConf(param.mUIConf);
            }
            Logger.info(TAG, "updateParams mOPType:" + mOPType);
        }
    }
}
