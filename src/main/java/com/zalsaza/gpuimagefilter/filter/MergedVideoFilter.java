/*
 * Crops one or more rectangles, read from the effect's uiinfo.conf, out of each incoming frame and
 * decodes zero or more background videos, then feeds all of these textures to an OrangeFilter
 * effect whose output goes into this filter's own texture before the sample is passed downstream.
 * updateParams drives setup through op-type bits: it registers the callback, opens the video
 * players, loads the effect and its rect config, and caches face data, filter messages and UI
 * config. Parsing the config sizes the input texture array from the rect count plus the current
 * player count, and resizes the filter output to the first rect's size. processMediaSample uses
 * that shared state on every frame, but only once the effect, the rects and the crop frame buffers
 * all exist.
 */
package com.zalsaza.gpuimagefilter.filter;

import android.annotation.TargetApi;
import android.content.Context;
import android.opengl.GLES11Ext;
import android.opengl.GLES20;
import android.os.Build;

import com.orangefilter.OrangeFilter;
import com.zalsaza.gpuimagefilter.param.BaseFilterParameter;
import com.zalsaza.gpuimagefilter.param.MergedVideoFilterParameter;
import com.zalsaza.gpuimagefilter.utils.DecodeVideoWrapper;
import com.zalsaza.ymrmodel.YYMediaSample;

import app.ar.filter.BaseFilter;
import app.ar.frame.FrameDataBuffer;
import app.ar.media.gles.render.TextureRenderer;
import app.media.common.debug.trace.DebugTrace;
import app.ar.media.gles.util.DrawBuffers;
import app.ar.media.gles.util.FrameBuffer;
import app.log.Logger;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.nio.FloatBuffer;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

public class MergedVideoFilter extends BaseFilter {

    private static final String TAG = "MergedVideoFilter";
    /**
     * Config file name looked up in the effect's directory; the rects are read from the JSON path
     * videoConfig, then mergedVideo, then videoConfig, then rect, with x, y, width and height on
     * each entry.
     */
    private static final String KEY_UIINFO_CONF = "uiinfo.conf";
    private static final String KEY_VIDEO_CONFIG = "videoConfig";
    private static final String KEY_MERGED_VIDEO = "mergedVideo";
    private static final String KEY_RECT = "rect";
    private static final String KEY_X = "x";
    private static final String KEY_Y = "y";
    private static final String KEY_WIDTH = "width";
    private static final String KEY_HEIGHT = "height";

    /**
     * Set true only after the effect is created or updated and its buffers are prepared; together
     * with the rects and crop buffers it gates all work in processMediaSample.
     */
    private boolean mIsUseEffect = false;

    /**
     * Carries face data from updateParams and audio from each sample into prepareFrameData; init
     * replaces it, so data cached before a resize is dropped.
     */
    private OrangeFilter.OF_FrameData mFrameData = null;
    /**
     * Also replaced with the first config rect's size when updateTargetOutputSize re-runs init.
     */
    private int mTargetOutputWidth = 0;//init方法传过来的outputWidth
    private int mTargetOutputHeight = 0;//init方法传过来的outputHeight

    /**
     * Holds only players that opened successfully; their list order fixes their input slots, which
     * follow the crop slots.
     */
    private List<DecodeVideoWrapper> mDecodeVideoWrapperList = new ArrayList<>();

    /**
     * Rect count plus player count at the last config parse; video slots past this count are
     * skipped per frame.
     */
    private int mInputTextureCount = 0;
    private OrangeFilter.OF_Texture[] mInputTextureArr = null;
    private OrangeFilter.OF_Texture[] mOutputTextureArr = null;

    private ConfigRect[] mVideoConfigRects = null;

    /**
     * One offscreen buffer per config rect, all sized like the first rect.
     */
    private FrameBuffer[] mVideoFrameBuffers = null;
    /**
     * Per-rect texture coordinates, built lazily and reset to null by each config parse so they
     * follow the new rects.
     */
    private FloatBuffer[] mVideoTexCoordBuffers = null;
    /**
     * Scratch quad of four u,v pairs that calculateTexCoord overwrites for each rect before
     * building that rect's buffer.
     */
    private float[] mClipTexCoord = {
            0.f, 0.f,
            1.f, 0.f,
            0.f, 1.f,
            1.f, 1.f};

    /**
     * Draws the sample's 2D texture into the crop buffers; the OES renderer below draws decoded
     * video frames.
     */
    private TextureRenderer mGLTextureRenderer = null;
    private TextureRenderer mGLTextureRendererOES = null;

    /**
     * Stores the target size and creates fresh frame data and renderers; updateTargetOutputSize
     * calls it again with a new size.
     */
    @Override
    public void init(Context context, int outputWidth, int outputHeight, boolean onlyRecoderLastFilter, int openGlContext) {
        DebugTrace.trace("init start");
        super.init(context, outputWidth, outputHeight, onlyRecoderLastFilter, openGlContext);
        mTargetOutputWidth = outputWidth;
        mTargetOutputHeight = outputHeight;
        DebugTrace.trace("init end");

        Logger.info(TAG, "init outputWidth=" + outputWidth + " outputHeight=" + outputHeight);

        mFrameData = new OrangeFilter.OF_FrameData();
        mGLTextureRenderer = new TextureRenderer();
        mGLTextureRendererOES = new TextureRenderer();
        mGLTextureRendererOES.setTextureTarget(GLES11Ext.GL_TEXTURE_EXTERNAL_OES);
    }

    /**
     * Applies every queued parameter in turn, and mOPType ends up holding the last entry's bits.
     * Within one parameter, players (0x40) are opened before the effect path (1) is applied, so
     * parseUiInfoConf includes them in the input texture count.
     */
    @Override
    public void updateParams() {
        Set<Map.Entry<Integer, BaseFilterParameter>> entrySet = mFilterInfo.paramMap.entrySet();
        for (Map.Entry<Integer, BaseFilterParameter> entry : entrySet) {
            MergedVideoFilterParameter param = (MergedVideoFilterParameter) entry.getValue();
            mOPType = param.mOPType;
            if ((mOPType & 0x10) > 0) {
                mFilterMessageCallbackRef = param.mFilterMessageCallbackRef;
            }
            if ((mOPType & 0x40) > 0) {
                initVideoPlayers(param.mVideoInfoList);
            }
            if ((mOPType & 1) > 0) {
                updateParamPath(param);
            }
            if ((mOPType & 8) > 0) {
                FrameDataBuffer dataDetectionPointInfo = param.mDataDetectionPointInfo;
                if (dataDetectionPointInfo != null) {
                    // Faces are reset to an empty array on each detection update and replaced only
                    // when points were found, so a frame with no faces clears the earlier ones.
                    mFrameData.faceFrameDataArr = new OrangeFilter.OF_FaceFrameData[0];
                    //初始化人脸结构体 备注 dataDetectionPointInfo.frameData.faceFrameDataArr.length 这就是人脸个数
                    if (dataDetectionPointInfo != null && dataDetectionPointInfo.frameData != null) {
                        if (dataDetectionPointInfo.pointCount > 0) {
                            mFrameData.faceFrameDataArr = dataDetectionPointInfo.frameData.faceFrameDataArr;
                        }
                    }
                }
                // Pending messages go into the base class cache.
                if (param.mFilterMessages.size() > 0) {
                    cacheFilterMessageInfo(param.mFilterMessages);
                }
            }
            if ((param.mOPType & 2) > 0) {
                setFilterUIConf(param.mUIConf);
            }
            Logger.info(TAG, "updateParams mOPType:" + mOPType);
        }
    }

    /**
     * Frees the crop buffers, every player, both renderers and, if one was created, the effect.
     */
    @Override
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    public void destroy() {
        DebugTrace.trace("destroy start");
        super.destroy();
        DebugTrace.trace("destroy end");

        destroyConfigFrameBuffer();
        for (DecodeVideoWrapper decodeVideoWrapper : mDecodeVideoWrapperList) {
            decodeVideoWrapper.destroy();
        }

        if (mGLTextureRenderer != null) {
            mGLTextureRenderer.release();
            mGLTextureRenderer = null;
        }
        if (mGLTextureRendererOES != null) {
            mGLTextureRendererOES.release();
            mGLTextureRendererOES = null;
        }

        if (mFilterId != -1) {
            OrangeFilter.destroyEffect(mOFContext, mFilterId);
            mFilterId = -1;
        }
        DebugTrace.trace("destroy end");

        Logger.info(TAG, "destroy");
    }

    /**
     * Takes the effect directory from the text before the last slash, so "a/b/fx.of" gives "a/b".
     * The config is parsed before the effect is created or updated, so the crop buffers built
     * afterwards match the new rects. A null path turns the effect off without destroying it.
     */
    private void updateParamPath(MergedVideoFilterParameter param) {
        if (param.mEffectPath != null) {
            Logger.info(TAG, "updateParamPath mEffectPath:" + param.mEffectPath);
            int index = param.mEffectPath.lastIndexOf("/");
            // A path with no slash returns here and leaves mIsUseEffect as it was.
            if (index < 0) {
                Logger.error(TAG, "MergedVideoFilter_backup param is invalid:" + param.mEffectPath + ",just return!!!");
                return;
            }
            String effectDir = param.mEffectPath.substring(0, index);
            parseUiInfoConf(effectDir);

            // An id of zero or below counts as no effect yet, so the first path creates it and
            // later paths reload it in place.
            if (mFilterId <= 0) {
                mFilterId = OrangeFilter.createEffectFromFile(mOFContext, param.mEffectPath, effectDir);
                if (mFilterId <= 0) {
                    Logger.error(TAG, "createEffectFromFile failed.just return");
                    mIsUseEffect = false;
                    return;
                }
            } else {
                OrangeFilter.updateEffectFromFile(mOFContext, mFilterId, param.mEffectPath, effectDir);
            }
            initVideoConfigFrameBuffer();
            registerOFCallbackMsg();
            mIsUseEffect = true;
        } else {
            mIsUseEffect = false;
        }
    }

    /**
     * Returns true and forwards the sample downstream in every case; when the effect is not ready
     * the sample passes on unchanged.
     */
    @Override
    public boolean processMediaSample(YYMediaSample mediaSample, Object openGLContext) {
        if (mIsUseEffect && mVideoConfigRects != null && mVideoFrameBuffers != null) {
            processSendMessage(mediaSample.mTimestampMs);
            // Audio is only replaced when the sample carries some, so earlier audio stays in
            // mFrameData otherwise.
            if (mediaSample.mAudioFrameData != null) {
                mFrameData.audioFrameData = mediaSample.mAudioFrameData;
                mFrameData.audioFrameData.microphoneVolume = mediaSample.mRecordAudioVolume;
            }

            // After any face update the face array is non-null, even if empty, so the frame data
            // is prepared on every later frame.
            if (mFrameData.faceFrameDataArr != null || mFrameData.audioFrameData != null) {
                OrangeFilter.prepareFrameData(mOFContext, mTargetOutputWidth, mTargetOutputHeight, mFrameData);
            }
            OrangeFilter.seekEffectAnimation(mOFContext, mFilterId, (int) mediaSample.mTimestampMs);

            // Input slots are filled in order: one per config rect first, then one per video
            // player.
            int ofInputTextureIndex = 0;
            int sourceWidth = mediaSample.mWidth;
            int sourceHeight = mediaSample.mHeight;

            //将源纹理拷贝到中间纹理上
            for (int i = 0; i < mVideoConfigRects.length; i++, ofInputTextureIndex++) {
                // Each crop slot reports the rect's own width and height to the effect.
                mInputTextureArr[ofInputTextureIndex].format = GLES20.GL_RGBA;
                mInputTextureArr[ofInputTextureIndex].width = mVideoConfigRects[i].width;
                mInputTextureArr[ofInputTextureIndex].height = mVideoConfigRects[i].height;
                mInputTextureArr[ofInputTextureIndex].target = GLES20.GL_TEXTURE_2D;

                mVideoFrameBuffers[i].bind();

                // Coordinates are built only once per rect, from the source size of the first
                // frame seen after a config parse.
                calculateTexCoord(i, mVideoConfigRects[i], sourceWidth, sourceHeight);
                // Draws a full quad that samples only the rect's region, scaling it to fill the
                // bound crop buffer.
                mGLTextureRenderer.drawFrameInternal(mediaSample.mTextureId, DrawBuffers.vertexBuffer, 2,
                        mVideoTexCoordBuffers[i], 2, DrawBuffers.matrix, DrawBuffers.matrix, false);
                mVideoFrameBuffers[i].unbind();

                mInputTextureArr[ofInputTextureIndex].textureID = mVideoFrameBuffers[i].getTextureId();
            }

            for (DecodeVideoWrapper decodeVideoWrapper : mDecodeVideoWrapperList) {
                // Players beyond mInputTextureCount have no slot and are skipped, though the index
                // still advances.
                if (ofInputTextureIndex < mInputTextureCount) {
                    int decodeTextureId = -1;
                    mInputTextureArr[ofInputTextureIndex].format = GLES20.GL_RGBA;
                    mInputTextureArr[ofInputTextureIndex].width = decodeVideoWrapper.mVideoWidth;
                    mInputTextureArr[ofInputTextureIndex].height = decodeVideoWrapper.mVideoHeight;
                    mInputTextureArr[ofInputTextureIndex].target = GLES20.GL_TEXTURE_2D;

                    // A video plays only while the sample time lies within its start and end
                    // times; outside that window its slot gets texture id -1.
                    if (mediaSample.mTimestampMs >= decodeVideoWrapper.mStartTime2Background
                            && mediaSample.mTimestampMs <= decodeVideoWrapper.mEndTime2Background) {
                        // Playback position inside the video; a start of 2000 ms and a sample at
                        // 5500 ms give 3500 ms.
                        long videoPlayTime = mediaSample.mTimestampMs - decodeVideoWrapper.mStartTime2Background;
                        long videoCurTimstampMs = decodeVideoWrapper.mBufferInfo.presentationTimeUs / 1000;

                        // Decodes forward until the decoder's frame time passes the playback time
                        // or decoding fails. With playback at 3500 and frames at 3466, 3500 and
                        // 3533, it decodes two frames and stops at 3533.
                        while (videoPlayTime >= videoCurTimstampMs) {
                            decodeTextureId = decodeVideoWrapper.decodeVideoFrame();
                            if (decodeTextureId == -1)
                                break;
                            videoCurTimstampMs = decodeVideoWrapper.mBufferInfo.presentationTimeUs / 1000;
                        }
                        // Re-seeks the effect animation to the video's playback time, overriding
                        // the seek to the sample time for this frame.
                        OrangeFilter.seekEffectAnimation(mOFContext, mFilterId, (int) videoPlayTime);
                        // A gap over one second, such as playback at 3500 while the decoder sits
                        // at 8000, is closed by seeking the decoder directly.
                        if (Math.abs(videoPlayTime - videoCurTimstampMs) > 1000) {
                            decodeTextureId = decodeVideoWrapper.seekToVideoFrame(videoPlayTime);
                        }
                        // When no new frame was decoded, usually because the decoded frame is
                        // still ahead of playback, the slot keeps its previous texture id.
                        if (decodeTextureId == -1) {
                            //不绘制
                        } else {
                            decodeVideoWrapper.mVideoFrameBuffer.bind();

                            // Draws the external-OES frame into the player's own buffer, flipped
                            // and transformed by the player's matrix.
                            mGLTextureRendererOES.drawFrameInternal(decodeTextureId, DrawBuffers.vertexBuffer, 2,
                                    DrawBuffers.flippedTexCoordBuffer, 2, DrawBuffers.matrix, decodeVideoWrapper.mMatrix, false);
                            // After drawing, the player's matrix is overwritten with the shared
                            // DrawBuffers.matrix values.
                            System.arraycopy(DrawBuffers.matrix, 0, decodeVideoWrapper.mMatrix, 0, decodeVideoWrapper.mMatrix.length);

                            decodeVideoWrapper.mVideoFrameBuffer.unbind();
                            mInputTextureArr[ofInputTextureIndex].textureID = decodeVideoWrapper.mVideoFrameBuffer.getTextureId();
                        }
                    } else {
                        mInputTextureArr[ofInputTextureIndex].textureID = -1;
                    }
                }
                ofInputTextureIndex++;
            }

            // The single output is this filter's own texture at the target size.
            mOutputTextureArr[0].format=GLES20.GL_RGBA;
            mOutputTextureArr[0].width=mTargetOutputWidth;
            mOutputTextureArr[0].height=mTargetOutputHeight;
            mOutputTextureArr[0].target=GLES20.GL_TEXTURE_2D;
            mOutputTextureArr[0].textureID=mTexture.getTextureId();
            OrangeFilter.applyFrame(mOFContext,mFilterId,mInputTextureArr,mOutputTextureArr);

            // The sample now describes the effect output, so its display and encode sizes become
            // the target size.
            mediaSample.mWidth=mediaSample.mEncodeWidth=mTargetOutputWidth;
            mediaSample.mHeight=mediaSample.mEncodeHeight=mTargetOutputHeight;

            super.drawToFrameBuffer(mediaSample);
        }
        deliverToDownStream(mediaSample);
        return true;
    }

    /**
     * A null list counts as success. The loop stops at the first player that fails, and players
     * opened before it stay in the list.
     */
    private boolean initVideoPlayers(List<MergedVideoFilterParameter.VideoInfo> videoInfoList) {
        if (videoInfoList == null) {
            return true;
        }
        for (MergedVideoFilterParameter.VideoInfo videoInfo : videoInfoList) {
            if (!initVideoPlayer(videoInfo)) {
                return false;
            }
        }
        return true;
    }

    /**
     * Sets up the extractor, decoder and texture, then keeps the wrapper only if both the
     * extractor and decoder report success; otherwise it is destroyed and the call returns false.
     */
    private boolean initVideoPlayer(MergedVideoFilterParameter.VideoInfo videoInfo) {
        Logger.info(TAG, "initVideoPlayer videoPath:" + videoInfo.videoPath);
        DecodeVideoWrapper wrapper = new DecodeVideoWrapper(mUseForPlayer);
        wrapper.mStartTime2Background = videoInfo.startTime;
        boolean extractorSt = wrapper.initVideoExtractor(videoInfo.videoPath);
        boolean decoderSt = wrapper.initVideoDecoder();
        wrapper.initVideoTexture();
        if (extractorSt && decoderSt) {
            Logger.info(TAG, "initVideoPlayer success:" + videoInfo.videoPath);
            wrapper.mInited.set(true);
            mDecodeVideoWrapperList.add(wrapper);
        } else {
            Logger.error(TAG, "initVideoPlayer error:" + videoInfo.videoPath);
            wrapper.mInited.set(false);
            wrapper.destroy();
            return false;
        }
        return true;
    }

    /**
     * Keeps the existing buffers when their count and first-buffer size match the rects, otherwise
     * rebuilds them all at the first rect's size; three 360x640 rects give three 360x640 buffers.
     */
    public void initVideoConfigFrameBuffer() {
        if (mVideoConfigRects == null || mVideoConfigRects.length == 0 || mVideoConfigRects[0] == null) {
            return;
        }
        int configWidth = mVideoConfigRects[0].width;
        int configHeight = mVideoConfigRects[0].height;

        if (mVideoFrameBuffers != null && mVideoFrameBuffers[0] != null) {
            if (mVideoFrameBuffers.length == mVideoConfigRects.length
                    && mVideoFrameBuffers[0].getWidth() == configWidth && mVideoFrameBuffers[0].getHeight() == configHeight) {
                return;
            }
            destroyConfigFrameBuffer();
        }
        mVideoFrameBuffers = new FrameBuffer[mVideoConfigRects.length];
        for (int i = 0; i < mVideoConfigRects.length; ++i) {
            mVideoFrameBuffers[i] = new FrameBuffer(configWidth, configHeight);
        }
        DebugTrace.trace("initVideoConfigFrameBuffer end");
    }

    public void destroyConfigFrameBuffer() {
        if (mVideoFrameBuffers != null) {
            for (int i = 0; i < mVideoFrameBuffers.length; ++i) {
                mVideoFrameBuffers[i].destroy();
            }
            mVideoFrameBuffers = null;

            DebugTrace.trace("destroyConfigFrameBuffer end");
        }
    }

    /**
     * Converts the rect's pixels to 0..1 texture coordinates of the source. A rect at x=180, y=0
     * of 360x640 on a 720x1280 canvas gives u from 0.25 to 0.75 and v from 0 to 0.5.
     */
    private void calculateTexCoord(int index, ConfigRect configRect, int canvasWidth, int canvasHeight) {
        if (mVideoTexCoordBuffers == null) {
            // Sized from the rect count at the first call after each config parse.
            mVideoTexCoordBuffers = new FloatBuffer[mVideoConfigRects.length];
        }
        if (mVideoTexCoordBuffers[index] == null) {
            mClipTexCoord[0] = configRect.x / (float) canvasWidth;
            mClipTexCoord[1] = configRect.y / (float) canvasHeight;
            mClipTexCoord[2] = (configRect.x + configRect.width) / (float) canvasWidth;
            mClipTexCoord[3] = mClipTexCoord[1];

            mClipTexCoord[4] = mClipTexCoord[0];
            mClipTexCoord[5] = (configRect.y + configRect.height) / (float) canvasHeight;
            mClipTexCoord[6] = mClipTexCoord[2];
            mClipTexCoord[7] = mClipTexCoord[5];

            mVideoTexCoordBuffers[index] = DrawBuffers.createFloatBuffer(mClipTexCoord);
        }
    }

    /**
     * Parses each line of the config as its own JSON object; a line that fails is logged and
     * skipped, and each line that yields rects replaces the earlier array.
     */
    private void parseUiInfoConf(String effectDir) {
        String confPath = effectDir + "/" + KEY_UIINFO_CONF;
        FileInputStream is = null;
        try {
            is = new FileInputStream(confPath);
            InputStreamReader streamReader = new InputStreamReader(is, "UTF-8");
            BufferedReader reader = new BufferedReader(streamReader);

            String line;
            while ((line = reader.readLine()) != null) {
                try {
                    JSONObject jsonObject = new JSONObject(line).getJSONObject(KEY_VIDEO_CONFIG);
                    jsonObject = jsonObject.getJSONObject(KEY_MERGED_VIDEO)
                            .getJSONObject(KEY_VIDEO_CONFIG);
                    JSONArray rects = jsonObject.getJSONArray(KEY_RECT);
                    mVideoConfigRects = new ConfigRect[rects.length()];
                    for (int i = 0; i < rects.length(); ++i) {
                        JSONObject jobj = rects.getJSONObject(i);
                        int x = jobj.getInt(KEY_X);
                        int y = jobj.getInt(KEY_Y);
                        int w = jobj.getInt(KEY_WIDTH);
                        int h = jobj.getInt(KEY_HEIGHT);
                        mVideoConfigRects[i] = new ConfigRect(x, y, w, h);
                    }
                } catch (Exception ex) {
                    Logger.error(TAG, "parse filter config exception:" + ex.getMessage());
                }
            }

            if (mVideoConfigRects.length > 0 && mVideoConfigRects[0] != null) {

                // For example, two rects and one player give three input slots: 0 and 1 for crops
                // and 2 for the video.
                mInputTextureCount = mVideoConfigRects.length;
                if (mDecodeVideoWrapperList.size() > 0) {
                    mInputTextureCount += mDecodeVideoWrapperList.size();
                }

                mInputTextureArr = new OrangeFilter.OF_Texture[mInputTextureCount];
                for (int i = 0; i < mInputTextureCount; i++) {
                    mInputTextureArr[i] = new OrangeFilter.OF_Texture();
                }

                mOutputTextureArr = new OrangeFilter.OF_Texture[1];
                mOutputTextureArr[0] = new OrangeFilter.OF_Texture();
                mVideoTexCoordBuffers = null;

                // The filter's output takes the first rect's size, which re-runs init when that
                // size changes.
                updateTargetOutputSize(mVideoConfigRects[0].width,mVideoConfigRects[0].height);
            }

            is.close();
            streamReader.close();
            reader.close();
        } catch (Exception ex) {
            Logger.error(TAG, "parse filter config exception:" + ex.getMessage());
        } finally {
            if (is != null) {
                try {
                    is.close();
                } catch (Exception ex) {
                    Logger.error(TAG, "close filter config exception:" + ex.getMessage());
                }
            }
        }
    }

    /**
     * Runs only when the size changes. Buffer reuse stays off while the base class is cleared and
     * init recreates the renderers at the new size, and is turned back on afterwards.
     */
    private void updateTargetOutputSize(int targetOutputWidth, int targetOutputHeight) {
        if (targetOutputWidth != mTargetOutputWidth || targetOutputHeight != mTargetOutputHeight) {
            setFrameBufferReuse(false);
            super.clear();
            if (mGLTextureRenderer != null) {
                mGLTextureRenderer.release();
            }
            if (mGLTextureRendererOES != null) {
                mGLTextureRendererOES.release();
            }
            init(mContext, targetOutputWidth, targetOutputHeight, false, mOFContext);
            setFrameBufferReuse(true);
        }
    }

    /**
     * A crop region in source pixels; its width and height also set that crop's input size for the
     * effect.
     */
    public static class ConfigRect {
        public int x;
        public int y;
        public int width;
        public int height;

        public ConfigRect(int x, int y, int width, int height) {
            this.x = x;
            this.y = y;
            this.width = width;
            this.height = height;
        }
    }
}
