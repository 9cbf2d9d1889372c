/*
 * Renders transitions between consecutive clips. While a sample's time falls in the window after a
 * clip's end, a second decoder supplies frames from that clip's tail. Each frame is converted from
 * an external OES texture into a 2D frame buffer and blended with the incoming sample, by a loaded
 * GL transition function when one is registered under the transition's name, otherwise by an
 * OrangeFilter effect. applyParameter must supply transition infos before setTimeRanges, which
 * builds the transition decoder and a compositor of per-clip extractors. processMediaSample tracks
 * the current clip by timestamp, computes transition progress and keeps the decoder near the
 * needed time by decoding inline or seeking on a background thread. The decoder and pendingIndex
 * are shared with that thread under lock, which init creates, so init must run first.
 */
package app.ar.filter;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.RectF;
import android.opengl.GLES11Ext;
import android.opengl.GLES20;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.orangefilter.OrangeFilter;
import com.zalsaza.gpuimagefilter.param.GLTransitionsFilterParameter;
import com.zalsaza.gpuimagefilter.param.SourceCompositorFilterParameter;
import com.zalsaza.gpuimagefilter.param.TransitionInfo;
import com.zalsaza.svplayer.MediaExtractor;
import com.zalsaza.svplayer.MediaExtractorCompositor;
import com.zalsaza.svplayer.TimeRange;
import com.zalsaza.toolbox.video.VideoModeUtils;
import com.zalsaza.ymrmodel.YYMediaSample;

import app.config.EncodeConfig;
import image.cache.ConfigManager;
import app.video.decode.VideoDecoder;
import app.video.decode.GLTransitionFunction;
import app.video.decode.FilterUtils;
import gl.yuv.GlRenderer;
import app.media.common.debug.trace.DebugTrace;
import gl.util.DrawBuffers;
import gl.util.FrameBuffer;
import app.log.Logger;

import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Source switch filter that blends consecutive clips with a transition,
 * drawn either by a GL transition function or by an OrangeFilter effect.
 */
public class GLTransitionsFilter extends SourceSwitchFilter
{
    private static final String TAG = "GLTransitionsFilter";

    /**
     * One entry per clip: entry i is read as the previous clip's transition once playback is in
     * clip i+1. Duration is in milliseconds and is multiplied by 1000 wherever it meets
     * microsecond times.
     */
    private List<TransitionInfo> transitionInfos = null;

    /**
     * Keyed by the extracted file name, like timeRanges; each value spans from the clip's end to
     * that end plus its transition duration, in microseconds. Rebuilt on every initExtractors
     * call.
     */
    private LinkedHashMap<String, TimeRange> shiftedTimeRanges = null;
    /**
     * Holds one extractor per clip for the transition decoder to read from; dropped and rebuilt
     * whenever the decoder is replaced.
     */
    private MediaExtractorCompositor compositor = null;
    /**
     * 转场解码器的后台seek任务
     */
    private Runnable seekTask = null;

    /**
     * A name found here makes the transition GL-drawn; any other name goes to the OrangeFilter
     * path.
     */
    private LinkedHashMap<String, GLTransitionFunction> glTransitions = null;
    /**
     * OrangeFilter effect ids by transition name; every id is destroyed in destroy.
     */
    private LinkedHashMap<String, Integer> ofEffectIds = null;
    /**
     * Supplies the outgoing clip's frames; created, replaced and destroyed under lock because the
     * seek thread uses it.
     */
    private VideoDecoder transitionDecoder;
    /**
     * Per-clip crop rects in normalized coordinates, indexed like the clips.
     */
    private ArrayList<RectF> clipRects;
    /**
     * Last value produced by the seek thread, used as the texture of the next transition frame; -1
     * when nothing is waiting.
     */
    private int pendingIndex = -1;
    private boolean savedPreviewFlag;
    /**
     * Fallback when converting a new decoder frame fails, so the blend still has an input.
     */
    private int lastTextureId = -1;
    /**
     * The seek task performs a real seek while this is 0 or 1 and only decodes forward after that;
     * seekToClip and resetSeekCounter set it back to 0.
     */
    private int seekCounter = 0;
    /**
     * Width, height and texMatrix are captured from the decoder the first time it is available and
     * kept after that.
     */
    private int videoWidth = -1;
    private int videoHeight = -1;
    private float[] texMatrix = null;
    private GlRenderer glRenderer = null;
    private Object lock;
    /**
     * Reused across OrangeFilter draws instead of being allocated per frame.
     */
    private OrangeFilter.OF_FrameData frameData = null;
    /**
     * True when the last sample carried a non-zero encode width and height; seekDecoderAsync does
     * nothing while it is set.
     */
    private boolean hasEncodeSize = false;
    /**
     * Set while samples lie inside a transition window, so the first sample after the window
     * resets the seek counter exactly once.
     */
    private boolean transitioning = false;

    public GLTransitionsFilter()
    {
    }

    /**
     * call this when destroy OpenGL context
     */
    @Override
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    public void destroy()
    {
        DebugTrace.checkGlError("destroy start");
        super.destroy();
        DebugTrace.checkGlError("destroy end");

        // The seek thread holds this same lock for the whole time it uses the decoder, so the
        // decoder is destroyed only between seek steps.
        synchronized (lock)
        {
            if (transitionDecoder != null)
            {
                transitionDecoder.destroy();
                transitionDecoder = null;
            }
        }

        if (transitionInfos != null)
        {
            transitionInfos.clear();
        }

        transitionInfos = null;

        if (glRenderer != null)
        {
            glRenderer.release();
            glRenderer = null;
        }

        if (glTransitions != null)
        {
            for (GLTransitionFunction f : glTransitions.values())
            {
                f.release();
            }

            glTransitions.clear();
        }

        glTransitions = null;

        // Each effect is destroyed against mOFContext before the map is cleared, so no id is freed
        // twice.
        if (ofEffectIds != null)
        {
            for (int effectId : ofEffectIds.values())
            {
                OrangeFilter.destroyEffect(mOFContext, effectId);
            }
        }

        if (ofEffectIds != null)
        {
            ofEffectIds.clear();
        }

        ofEffectIds = null;
        DebugTrace.checkGlError("destroy end");
        Logger.info(TAG, "GLTransitionsFilter destroy");

        if (seekTask != null)
        {
            seekTask = null;
        }

        // Restores the log flag that initExtractors saved before switching it on.
        ConfigManager.getInstance().getProcessor().enableLog = savedPreviewFlag;

        if (shiftedTimeRanges != null)
        {
            shiftedTimeRanges.clear();
            shiftedTimeRanges = null;
        }

        if (compositor != null)
        {
            compositor = null;
        }
    }

    @Override
    public void init(final Context context, final int mediaType, final int encodeType, final boolean hasEffectLogo, final int filterType)
    {
        DebugTrace.checkGlError("GLTransitionsFilter init start");
        super.init(context, mediaType, encodeType, hasEffectLogo, filterType);
        // Draws the decoder's external OES textures. It is created here together with lock, so
        // destroy, setTimeRanges and processMediaSample, which synchronize on lock, need init to
        // have run.
        glRenderer = new GlRenderer();
        glRenderer.init(GLES11Ext.GL_TEXTURE_EXTERNAL_OES);
        DebugTrace.checkGlError("GLTransitionsFilter init end");
        glTransitions = new LinkedHashMap<>();
        ofEffectIds = new LinkedHashMap<>();
        lock = new Object();
    }

    @Override
    public boolean processMediaSample(YYMediaSample yyMediaSample, Object extra)
    {
        // Without any transitions the superclass handles the sample unchanged.
        if (transitionInfos == null || transitionInfos.isEmpty())
        {
            return super.processMediaSample(yyMediaSample, extra);
        }

        prepareSource();
        // Recorded for seekDecoderAsync, which skips seeking for such samples.
        hasEncodeSize = yyMediaSample.mEncodeWidth != 0 && yyMediaSample.mEncodeHeight != 0;
        // Updates curVideoIndex from the sample time and seeks the decoder when playback has moved
        // back to an earlier clip.
        findClipByTime(yyMediaSample.mTimestampMs);
        //本次processor要处理的数据帧的输出时间戳
        long timeStamp = yyMediaSample.mTimestampMs * 1000;

        // The current clip's entry decides: an empty name or zero duration hands the sample to the
        // superclass.
        if (curVideoIndex >= 0 && curVideoIndex <= transitionInfos.size() - 1 && transitionInfos.get(curVideoIndex) != null &&
                (transitionInfos.get(curVideoIndex).name.isEmpty() || transitionInfos.get(curVideoIndex).duration == 0))
        {
            return super.processMediaSample(yyMediaSample, extra);
        }
        else
        {

            //前一个视频文件相关信息
            int preVideoIndex = curVideoIndex - 1;
            // Clip 0 has no predecessor, so the path is null and computeTransitionPercent returns
            // -1. The key is the extracted file name that timeRanges is keyed by.
            String preVideoFilePath = (curVideoIndex < 1) ? null : extractFileName(videoPaths.get(preVideoIndex));
            //返回值在[0, 1]之间时需要用到转场视频textureID
            float percent = computeTransitionPercent(yyMediaSample.mTimestampMs, preVideoFilePath);
            //在转场范围内绘制转场，否则进行解码seek
            if (percent >= 0 && percent <= 1)
            {
                int videoTexID = -1;

                if (transitionDecoder != null)
                {
                    // Microseconds since the previous clip's start; timeStamp was scaled from ms
                    // to µs above.
                    long startDurationMs = timeStamp - timeRanges.get(preVideoFilePath).mStartDts;
                    synchronized (lock)
                    {
                        if (transitionDecoder.bufferInfo != null)
                        {
                            long transitionTimeStamp = transitionDecoder.bufferInfo.presentationTimeUs;
                            // Decoder times include the summed durations of earlier transitions,
                            // so the sample time is shifted by them before comparing. Example:
                            // transitions of 500 and 800 ms before clip 2 add 1,300,000 µs.
                            timeStamp += getTransitionOffsetMs(preVideoIndex);

                            // With no frame waiting from the seek thread, or with the decoder 200
                            // ms or more away, frames are decoded until the decoder reaches the
                            // sample time, and a -1 texture ends the loop early. If the decoder is
                            // ahead, the loop does not run and lastTextureId is used further down.
                            if (pendingIndex == -1 || Math.abs(transitionTimeStamp - timeStamp) >= 200000)
                            {
                                while (timeStamp > transitionTimeStamp)
                                {
                                    videoTexID = transitionDecoder.decodeAndUpdateTexture();
                                    if (videoTexID == -1)
                                    {
                                        break;
                                    }

                                    transitionDecoder.updateTexture();
                                    transitionTimeStamp = transitionDecoder.bufferInfo.presentationTimeUs;
                                }
                            }
                            else
                            {
                                videoTexID = (pendingIndex != -1) ? pendingIndex : transitionDecoder.decodeAndUpdateTexture();
                                if (videoTexID != -1)
                                {
                                    transitionDecoder.updateTexture();
                                }
                            }
                        }

                        // A waiting frame is consumed once, whichever branch ran.
                        pendingIndex = -1;
                    }

                    if (yyMediaSample.mShouldUpsideDown)
                    {
                        glRenderer.setUpsideDown(true);
                    }

                    // Zero encode sizes fall back to the sample size; the converted frame buffer
                    // is sized to these values.
                    int encodeWidth = (yyMediaSample.mEncodeWidth != 0) ? yyMediaSample.mEncodeWidth : yyMediaSample.mWidth;
                    int encodeHeight = (yyMediaSample.mEncodeHeight != 0) ? yyMediaSample.mEncodeHeight : yyMediaSample.mHeight;
                    videoTexID = convertOesTexture(videoTexID, encodeWidth, encodeHeight, yyMediaSample.mTimestampMs, percent);
                    // A failed conversion reuses the last transition texture, so the blend keeps a
                    // frame.
                    videoTexID = (videoTexID != -1) ? videoTexID : lastTextureId;

                    TransitionInfo transitionInfo = transitionInfos.get(preVideoIndex);
                    // With no frame at all, or no transition info, the sample is dropped: false is
                    // returned and nothing is delivered.
                    if (videoTexID == -1 || (transitionInfo == null))
                    {
                        Logger.error("SwitchSource", "GLTransitionsFilter drawTransitions invalid texture ! timeStamp " + timeStamp);
                        return false;
                    }
                    else
                    {
                        if (isGLTransition(preVideoIndex))
                        {
                            drawGLTransition(transitionInfo.name, yyMediaSample, videoTexID, percent);
                        }
                        else
                        {
                            // Animation time for the effect: µs since the previous clip's start
                            // minus the start of its shifted range, divided by 1000.
                            int timeOffSet = (int) (startDurationMs - shiftedTimeRanges.get(preVideoFilePath).mStartDts) / 1000;
                            drawOFTransition(transitionInfo.name, yyMediaSample, videoTexID, timeOffSet);
                        }

                        lastTextureId = videoTexID;
                    }
                }
            }
            else
            {
                // Outside a transition, the decoder is kept positioned at the end of the current
                // clip, ready for the next transition.
                if (transitionDecoder != null && transitionDecoder.bufferInfo != null && timeRanges != null)
                {
                    if (curVideoIndex >= 0
                            && compositor != null
                            && timeStamp != 0
                            && curVideoIndex <= (shiftedTimeRanges.size() - 1) && videoPaths != null)
                    {
                        long decoderTimeStamp = transitionDecoder.bufferInfo.presentationTimeUs;
                        String currentFilePath = extractFileName(videoPaths.get(curVideoIndex));
                        //注意，要加上偏移值
                        long currentClipOutTime = timeRanges.get(currentFilePath).mEndDts + getTransitionOffsetMs(curVideoIndex);
                        // Example: clip out at 3,500,000 µs and decoder at 3,450,000 gives 50,000,
                        // above the 20 ms limit, so a seek starts. A decoder up to 200 ms past the
                        // target gives a negative difference within 200,000 and is left alone.
                        long clipTimeDiff = currentClipOutTime - decoderTimeStamp;

                        if (clipTimeDiff > 20000 || Math.abs(clipTimeDiff) > 200000)
                        {
                            seekDecoderAsync(currentClipOutTime);
                            synchronized (lock)
                            {
                                // Runs under lock, which the seek thread just started may hold.
                                transitionDecoder.updateTexture();
                            }
                        }
                    }
                }
            }

            // Both paths deliver here. For a GL transition, the sample's texture has already been
            // replaced with the blended result.
            deliverToDownStream(yyMediaSample);
        }

        return true;
    }

    @Override
    public void putVideoPaths(Bundle extras)
    {
        super.putVideoPaths(extras);
        // Values are microseconds (ms × 1000); the list is null when there are no transitions.
        extras.putIntegerArrayList("TRANSITION_DURATIONS", getTransitionDurations());
    }

    @Override
    public boolean handleSwitchMessage(Message msg)
    {
        // The superclass result is discarded and false is always returned.
        super.handleSwitchMessage(msg);

        return false;
    }

    @Override
    public void setTimeRanges(LinkedHashMap<String, TimeRange> timeRanges)
    {
        super.setTimeRanges(timeRanges);
        // Defaults to the first clip before anything has played, so a decoder can be built for it.
        if (curVideoIndex == -1)
        {
            curVideoIndex = 0;
            curVideoPath = videoPaths.get(curVideoIndex);
        }

        // Needs transitionInfos from applyParameter first; without them initExtractors builds no
        // compositor and decoder setup fails.
        initDecodeVideoWrapper(videoPaths.get(curVideoIndex), timeRanges);
    }

    @Override
    public synchronized void applyParameter(final SourceCompositorFilterParameter sourceFilterParam)
    {
        super.applyParameter(sourceFilterParam);
        // Only a GLTransitionsFilterParameter is accepted; any other type makes the cast throw
        // ClassCastException.
        GLTransitionsFilterParameter glParam = (GLTransitionsFilterParameter)sourceFilterParam;

        if (glParam == null)
        {
            return;
        }

        // Expected shape: an object whose "of_functions" array holds strings, each itself a JSON
        // object with "name" and "path". A name already loaded updates its effect instead of
        // creating another.
        if (glParam.mOFEffectsJson != null && !glParam.mOFEffectsJson.isEmpty())
        {
            //  Usage - Specify which OF function to use.
            JsonObject ofEffectJson = new JsonParser().parse(glParam.mOFEffectsJson).getAsJsonObject();
            JsonArray ofEffectJsonArray = ofEffectJson.getAsJsonArray("of_functions");
            for (int i = 0; i < ofEffectJsonArray.size(); i++)
            {
                JsonObject object = new JsonParser().parse(ofEffectJsonArray.get(i).getAsString()).getAsJsonObject();
                createOfEffect(object.get("name").getAsString(), object.get("path").getAsString());
            }
        }

        // Infos are replaced only when at least one entry has a name and a positive duration, so
        // an all-empty list keeps the previous infos.
        if (glParam.mTransitionInfos != null && hasValidTransitions(glParam.mTransitionInfos))
        {
            transitionInfos = glParam.mTransitionInfos;
        }

        // A compositor that already exists gets the new rects and clip size at once; otherwise
        // initExtractors passes the stored rects when it builds one.
        if (glParam.mClipRects != null)
        {
            clipRects = glParam.mClipRects;
            if (compositor != null)
            {
                compositor.updateClipRects(glParam.mClipRects);
                compositor.updateClipSize(glParam.mClipSize);
            }
        }

        // "gl_functions" holds JSON strings, one per function. Null entries are skipped, and a
        // function whose name already exists replaces the old one, which is released.
        if (glTransitions != null && glParam != null && !glParam.mTransitionFucsJson.isEmpty())
        {
            //  Usage - Specify which GL function to use.
            JsonObject glFunctionJson = new JsonParser().parse(glParam.mTransitionFucsJson).getAsJsonObject();
            JsonArray glfuncArray = glFunctionJson.getAsJsonArray("gl_functions");
            for (int i = 0; i < glfuncArray.size(); i++)
            {
                GLTransitionFunction glFunction = new GLTransitionFunction();
                if (!glfuncArray.get(i).isJsonNull())
                {
                    glFunction.loadFromJson(glfuncArray.get(i).getAsString());
                    GLTransitionFunction replaced = glTransitions.put(glFunction.getName(), glFunction);
                    if (replaced != null)
                    {
                        replaced.release();
                    }
                }
            }
        }
        else
        {
            // Reached when the GL function JSON is empty or glTransitions is null because init has
            // not run.
            Logger.error(TAG, "GLTransitionsFilter parseParam mTransitionInfos null");
        }
    }

    /**
     * 设置videoPath
     */
    private boolean initDecodeVideoWrapper(String clipPath, LinkedHashMap<String, TimeRange> timeRanges)
    {
        // No transition follows the last clip, so no decoder is built while the last clip is
        // current.
        if (videoPaths == null || curVideoIndex >= (videoPaths.size() - 1) || curVideoIndex < 0 || this.timeRanges == null || clipPath == null)
        {
            Logger.error(TAG, "GLTransitionsFilter initDecodeVideoWrapper error:" + clipPath + " mCurVideoIndex " + curVideoIndex + " mVideoPaths " + videoPaths + " mTimeRanges " + this.timeRanges);
            return false;
        }

        // The decoder is rebuilt only when it is missing or named differently from clipPath; when
        // it matches, everything is left as is and false is returned.
        if (transitionDecoder == null || (!clipPath.equals(transitionDecoder.getName())))
        {
            String string = extractFileName(videoPaths.get(curVideoIndex));
            // Looked up by extracted file name, the same key format timeRanges uses.
            TimeRange timeRange = this.timeRanges.get(string);

            if (timeRange == null)
            {
                return false;
            }

            synchronized (lock)
            {
                if (transitionDecoder != null)
                {
                    // Its extractor is the compositor, which destroy releases; initExtractors
                    // builds a new one.
                    transitionDecoder.destroy();
                    compositor = null;
                }

                // Cleared along with the old decoder, since any waiting texture came from it.
                pendingIndex = -1;
                transitionDecoder = new VideoDecoder();
            }

            // Runs outside the lock and also rebuilds shiftedTimeRanges.
            initExtractors(timeRanges);

            //create extractor, create codec, makeCurrent & create texture;
            boolean extractorInit = (compositor != null && transitionDecoder.selectVideoTrack(compositor));
            // The texture is created even after a failed step; inited records whether the
            // extractor and the codec both succeeded.
            boolean videoDecoderInit = transitionDecoder.createCodec();
            transitionDecoder.disableCodecCache(true);
            transitionDecoder.initVideoTexture();

            if (extractorInit && videoDecoderInit)
            {
                transitionDecoder.inited.set(true);
                // Captures size and matrix only if they were not captured before.
                updateCaptureSize();
                return true;
            }
            else
            {
                Logger.error(TAG, "GLTransitionsFilter initDecodeVideoWrapper error:" + clipPath + " extractorInit " + extractorInit + " videoDecoderInit " + videoDecoderInit);
                transitionDecoder.inited.set(false);
                return false;
            }
        }

        return false;
    }

    /**
     * Sums duration × 1000 for every transition before index, giving µs to add to decoder-side
     * times. Example: durations 500 and 800 ms with index 2 give 1,300,000; index 0 gives 0.
     */
    public long getTransitionOffsetMs(int index)
    {
        long duration = 0;

        for (int i = 0; i < index; i++)
        {
            duration += transitionInfos.get(i).duration * 1000;
        }

        return duration;
    }

    /**
     * 处理转场切换相关的部分
     */
    public ArrayList<Integer> getTransitionDurations()
    {
        // Null rather than an empty list when no transitions are set.
        if (transitionInfos == null || transitionInfos.isEmpty())
        {
            Logger.error(TAG, "GLTransitionsFilter getTransitionDurations mTransitionInfos null");
            return null;
        }

        ArrayList<Integer> tranistionList = new ArrayList<>();
        for (TransitionInfo i : transitionInfos)
        {
            tranistionList.add(i.duration * 1000);
        }

        return tranistionList;
    }

    public boolean hasValidTransitions(List<TransitionInfo> infos)
    {
        if (infos == null || infos.isEmpty())
        {
            Logger.error(TAG, "GLTransitionsFilter checkTransitions transitionInfos null");
            return false;
        }

        // A single entry with a non-empty name and a positive duration is enough.
        for (TransitionInfo t : infos)
        {
            if (t.name != null && !t.name.isEmpty() && t.duration > 0)
            {
                return true;
            }
        }

        return false;
    }

    public boolean isGLTransition(int prevIndex)
    {
        if (transitionInfos != null)
        {
            // Decides by name only: with no GL function registered under it, the caller falls back
            // to OrangeFilter. Needs glTransitions from init.
            if (transitionInfos.get(prevIndex) != null && glTransitions.get(transitionInfos.get(prevIndex).name) != null)
            {
                return true;
            }
        }

        return false;
    }

    /**
     * Returns progress through the transition that follows the clip at videoPath, from 0 to 1, or
     * -1 outside that window.
     */
    private float computeTransitionPercent(long timeStamp, String videoPath)
    {
        long durationMs;
        float transitionDuration;

        if (videoPath == null || timeRanges == null || timeRanges.get(videoPath) == null)
        {
            return -1;
        }

        if (curVideoIndex < 1)
        {
            return -1;
        }

        // The sample time is in ms and mEndDts in µs, so the end is scaled down. Example: an end
        // of 3,000,000 µs and a sample at 3,250 ms give 250 ms into the transition.
        durationMs = timeStamp - timeRanges.get(videoPath).mEndDts / 1000;

        int preIndex = curVideoIndex - 1;
        if (preIndex >= transitionInfos.size())
        {
            return -1;
        }

        TransitionInfo transitionInfo = transitionInfos.get(preIndex);
        if (transitionInfo != null)
        {
            transitionDuration = transitionInfo.duration;
        }
        else
        {
            //程序错误
            Logger.error("SwitchSource", "GLTransitionsFilter computeTransitionPercent error transitionInfo  " + transitionInfo);
            return -1;
        }

        // Example: 250 ms into a 500 ms transition gives 0.5.
        if (durationMs >= 0 && transitionDuration > 0 && durationMs <= transitionDuration)
        {
            transitioning = true;
            // Past 0.9 the value is pushed 0.02 ahead, rounded to hundredths and capped at 1: 0.92
            // becomes 0.94, and 0.99 becomes 1.0.
            float percent = (float) durationMs / transitionDuration;
            //倾向于加速
            //只在转场身位接近0.9的时候
            if (percent > 0.9 && percent <= 1)
            {
                ///转场进度控制在1
                percent = Math.min(1.0f, Math.round((percent + 0.02) * 100) / 100.0f);
            }
            return percent;
        }
        else if (durationMs > transitionDuration && transitioning && transitionDecoder != null)
        {
            // Clearing transitioning makes this run only on the first sample after the window.
            transitioning = false;
            resetSeekCounter();
            return -1;
        }

        return -1;
    }

    private void resetSeekCounter()
    {
        if (transitionDecoder == null)
        {
            return;
        }

        // Does nothing when the current index lies beyond the last entry of shiftedTimeRanges.
        int index = curVideoIndex;
        if (index > shiftedTimeRanges.size() - 1)
        {
            return;
        }

        extractFileName(videoPaths.get(index));
        seekCounter = 0;
    }

    private void seekToClip(int prevIndex, int currentIndex)
    {
        // Resetting the counter makes the next async seek a real seek. Only a move back to an
        // earlier clip seeks here; a forward move seeks nothing at this point.
        seekCounter = 0;

        if (currentIndex < prevIndex)
        {
            String currentFilePath = extractFileName(videoPaths.get(currentIndex));
            long seekToTime = timeRanges.get(currentFilePath).mEndDts + getTransitionOffsetMs(currentIndex);
            // Clears the decoder's end-of-stream flag before seeking back.
            transitionDecoder.setEndOfOutputStream(false);
            seekDecoderAsync(seekToTime);
        }
    }

    private void updateCaptureSize()
    {
        // Each value is taken only while still unset, so a later decoder does not change it.
        // texMatrix refers to the decoder's matrix array itself, not a copy.
        if (videoWidth == -1)
        {
            videoWidth = transitionDecoder.width;
        }
        if (videoHeight == -1)
        {
            videoHeight = transitionDecoder.height;
        }
        if (texMatrix == null)
        {
            texMatrix = transitionDecoder.transformMatrix;
        }
    }

    public String extractFileName(String filePath)
    {
        // Keeps the leading slash: "/x/y/clip.mp4" becomes "/clip.mp4". A path without any slash
        // makes substring(-1) throw.
        return filePath.substring(filePath.lastIndexOf("/"));
    }

    /**
     * Draws the decoder's OES frame, cropped to the clip rect, into the decoder's frame buffer
     * and returns its 2D texture, or -1 on error.
     */
    private int convertOesTexture(int oesTextureId, int width, int height, long timestampMs, float percent)
    {
        if (oesTextureId == -1)
        {
            Logger.error(TAG, "GLTransitionsFilter convertOesTex error oesTextureId " + oesTextureId);
            return -1;
        }

        if (transitionDecoder == null)
        {
            Logger.error(TAG, "GLTransitionsFilter convertOesTex error mTransitionVideoDecoder == null");
            return -1;
        }

        updateCaptureSize();
        DebugTrace.checkGlError("convertOesTex start");

        // Uses the previous clip's rect, since the decoder supplies that clip's frames, and only
        // when its right and top are positive.
        int clipIndex = curVideoIndex - 1;
        if (clipIndex >= 0 && clipRects.get(clipIndex) != null && clipRects.get(clipIndex).right > 0 && clipRects.get(clipIndex).top > 0)
        {
            float bottom = clipRects.get(clipIndex).bottom;
            float top = clipRects.get(clipIndex).top;
            float left = clipRects.get(clipIndex).left;
            float right = clipRects.get(clipIndex).right;
            // Vertical values are flipped for the renderer: cropTop = 1 − top and cropBottom = 1 −
            // bottom.
            float cropTop = 1.0f - top;
            float cropBottom = 1.0f - bottom;
            int clipWidth = (int) (transitionDecoder.width * (right - left));
            int clipHeight = (int) (transitionDecoder.height * (cropBottom - cropTop));

            //裁剪区域的宽高比与输出不一致时，改用下一个片段的裁剪区域
            if (Math.abs((float) height / width - (float) clipHeight / clipWidth) > 0.01)
            {
                // The next rect is taken only if clipIndex + 1 < size − 1; otherwise the first
                // rect's crop stays. Example: a 720×1280 output (1.78) against a 720×720 crop
                // (1.0) differs by more than 0.01.
                clipIndex++;
                if (clipIndex + 1 < clipRects.size() - 1)
                {
                    bottom = clipRects.get(clipIndex).bottom;
                    top = clipRects.get(clipIndex).top;
                    left = clipRects.get(clipIndex).left;
                    right = clipRects.get(clipIndex).right;
                    cropTop = 1.0f - top;
                    cropBottom = 1.0f - bottom;
                }
            }

            glRenderer.setCropRegion(cropTop, cropBottom, left, right);

            // Both buffers follow the output size; mFrameBuffers[0] is the target that
            // drawGLTransition blends into, so it is resized together with the source.
            if (transitionDecoder.frameBuffer.getWidth() != width || transitionDecoder.frameBuffer.getHeight() != height)
            {
                transitionDecoder.frameBuffer = new FrameBuffer(width, height);
                mFrameBuffers[0] = new FrameBuffer(width, height);
            }
        }
        else
        {
            // Without a usable rect, the whole decoded frame is drawn at the decoder's own size.
            width = transitionDecoder.width;
            height = transitionDecoder.height;

            if (transitionDecoder.frameBuffer.getWidth() != width || transitionDecoder.frameBuffer.getHeight() != height)
            {
                transitionDecoder.frameBuffer = new FrameBuffer(width, height);
                mFrameBuffers[0] = new FrameBuffer(width, height);
            }

            glRenderer.setCropRegion(0.0f, 1.0f, 0.0f, 1.0f);
        }

        transitionDecoder.frameBuffer.bind();
        glRenderer.setScaleMode(VideoModeUtils.VideoMode.ScacleToFill);
        glRenderer.draw(oesTextureId, transitionDecoder.transformMatrix, transitionDecoder.width, transitionDecoder.height, width, height);
        // After the draw, the decoder's matrix array is overwritten in place with identity;
        // texMatrix can be this same array (see updateCaptureSize).
        System.arraycopy(DrawBuffers.IDENTITY_MATRIX, 0, transitionDecoder.transformMatrix, 0, transitionDecoder.transformMatrix.length);
        transitionDecoder.frameBuffer.unbind();
        DebugTrace.checkGlError("convertOesTex end");

        return transitionDecoder.frameBuffer.getTextureId();
    }

    private void seekDecoderAsync(final long seekToTime)
    {
        // No seek is made while samples carry an encode size.
        if (hasEncodeSize)
        {
            return;
        }

        // Only one seek task exists at a time; a request made while one is pending is dropped, not
        // queued.
        if (!hasEncodeSize && seekTask == null)
        {
            seekTask = new Runnable()
            {
                @Override
                public void run()
                {
                    // The whole seek runs under lock, so processMediaSample blocks on it when it
                    // needs the decoder.
                    synchronized (lock)
                    {
                        if (transitionDecoder == null || transitionDecoder.isFinished())
                        {
                            seekTask = null;
                            return;
                        }

                        if (seekCounter <= 1)
                        {
                            //seek到目标位置，若extractor落点超出目标过多则逐步往前seek
                            pendingIndex = transitionDecoder.seekTo(seekToTime, 0);
                            long tempSeekTime = seekToTime;

                            // Each retry moves 500 ms earlier than the last (4,500,000, then
                            // 4,000,000 for a 5,000,000 µs target) until the extractor lands no
                            // more than 100 ms past the target.
                            while ((compositor.getSampleTime() - seekToTime) > 100000)
                            {
                                tempSeekTime -= 500000;
                                pendingIndex = transitionDecoder.seekTo(tempSeekTime, 0);
                            }

                            seekCounter++;
                        }
                        else
                        {
                            // After two real seeks, later calls decode forward frame by frame
                            // until the decoder is within 20 ms of the target, ending early if the
                            // decoder finishes.
                            long issueFrameTime;
                            while (true)
                            {
                                issueFrameTime = seekToTime - transitionDecoder.bufferInfo.presentationTimeUs;

                                if (issueFrameTime > 20000)
                                {
                                    if (transitionDecoder.isFinished())
                                    {
                                        seekTask = null;
                                        return;
                                    }
                                    pendingIndex = transitionDecoder.decodeFrame();
                                }
                                else
                                {
                                    break;
                                }
                            }
                        }

                        // Cleared under lock so the next request can start a new task.
                        seekTask = null;
                    }
                }
            };

            // Each seek starts its own thread, and nothing joins it.
            new Thread(seekTask).start();
        }
    }

    /**
     * Blends the previous clip's decoded frame (first input) with the sample's texture (second
     * input) at percent, then points the sample at the blended result.
     */
    private void drawGLTransition(final String transitionName, final YYMediaSample lastMediaSample, int textureId, float percent)
    {
        GLTransitionFunction glTransitionFunction = glTransitions.get(transitionName);

        if (transitionName == null || transitionName.isEmpty() || lastMediaSample == null || glTransitionFunction == null)
        {
            Logger.error("SwitchSource", "GLTransitionsFilter drawGLTransitions input error ");
            return;
        }

        mFrameBuffers[0].bind();
        DebugTrace.checkGlError("drawTransitions start " + "percent " + percent + " sample.mTextureId " + lastMediaSample.mTextureId + " tex " + textureId);

        // Also binds the target explicitly by id, so the transition draws into this buffer.
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, mFrameBuffers[0].getFrameBufferId());

        int encodeWidth = lastMediaSample.mEncodeWidth == 0 ? lastMediaSample.mWidth : lastMediaSample.mEncodeWidth;
        int encodeHeight = lastMediaSample.mEncodeHeight == 0 ? lastMediaSample.mHeight : lastMediaSample.mEncodeHeight;

        glTransitionFunction.draw(textureId, lastMediaSample.mTextureId, percent, encodeWidth, encodeHeight);
        // Downstream now reads the blended frame in place of the sample's original texture.
        lastMediaSample.mTextureId = mFrameBuffers[0].getTextureId();
        lastMediaSample.mFrameBufferId = mFrameBuffers[0].getFrameBufferId();

        DebugTrace.checkGlError("drawTransitions end");
        mFrameBuffers[0].unbind();
    }

    /**
     * Draws the named OrangeFilter effect at the given animation time, with the decoded frame as
     * input and mTexture as output, then draws that result into the filter's frame buffer through
     * the superclass.
     */
    public void drawOFTransition(final String transitionName, final YYMediaSample lastMediaSample, int textureId, int stmapTimestamp)
    {
        if (transitionName == null || transitionName.isEmpty() || lastMediaSample == null || (!ofEffectIds.containsKey(transitionName)))
        {
            Logger.error("SwitchSource", "GLTransitionsFilter drawOFTransitions input error ");
            return;
        }

        int inTexture[] = new int[1];
        inTexture[0] = textureId;

        int effectId = ofEffectIds.get(transitionName);
        // Seeking before applyFrame makes the effect render the state for this point of the
        // transition.
        OrangeFilter.seekEffectAnimation(mOFContext, effectId, stmapTimestamp);

        if (frameData == null)
        {
            frameData = new OrangeFilter.OF_FrameData();
        }

        // Per-frame audio, face and segmentation data from the sample feed the effect.
        frameData.audioFrameData = lastMediaSample.mAudioFrameData;
        frameData.faceFrameDataArr = lastMediaSample.mFaceFrameDataArr;
        frameData.segmentFrameData = lastMediaSample.mSegmentFrameData;
        OrangeFilter.prepareFrameData(mOFContext, mOutputWidth, mOutputHeight, frameData);

        int encodeWidth = (lastMediaSample.mEncodeWidth != 0) ? lastMediaSample.mEncodeWidth : lastMediaSample.mWidth;
        int encodeHeight = (lastMediaSample.mEncodeHeight != 0) ? lastMediaSample.mEncodeHeight : lastMediaSample.mHeight;

        OrangeFilter.applyFrame(mOFContext, effectId, FilterUtils.wrapSampleTextures(inTexture, lastMediaSample), FilterUtils.createTextureArray(encodeWidth, encodeHeight, mTexture.getTextureId()));
        super.drawToFrameBuffer(lastMediaSample);
    }

    private int createOfEffect(String name, String localPath)
    {
        if (localPath == null || ofEffectIds == null)
        {
            return -1;
        }

        int id = -1;
        int pos = localPath.lastIndexOf("/");
        if (pos < 0)
        {
            Logger.error(TAG, "DecodedVideoFilter_backup param is invalid:" + localPath + ",just return!!!");
            return -1;
        }

        // The directory part, the path up to the last slash, is passed along with the file.
        String localPathDir = localPath.substring(0, pos);

        if (!ofEffectIds.containsKey(name))
        {
            id = OrangeFilter.createEffectFromFile(mOFContext, localPath, localPathDir);
            // Ids of zero or below count as failure, and nothing is stored.
            if (id <= 0)
            {
                Logger.error(TAG, "createEffectFromFile failed.just return");
                return -1;
            }
            ofEffectIds.put(name, id);
        }
        else
        {
            // An existing name is updated in place; -1 is returned in this case too, and the
            // caller ignores the result.
            OrangeFilter.updateEffectFromFile(mOFContext, ofEffectIds.get(name), localPath, localPathDir);
        }

        return id;
    }

    private String findClipByTime(long timestamp)
    {
        String curClipPath = null;

        if (timeRanges == null || timeRanges.isEmpty())
        {
            return curClipPath;
        }

        // A zero timestamp after the first clip is ignored, keeping the current clip.
        if (curVideoIndex != 0 && timestamp == 0)
        {
            return curClipPath;
        }

        int index = 0;
        for (Map.Entry<String, TimeRange> e : timeRanges.entrySet())
        {
            // Ranges are walked in insertion order and the first whose end (µs scaled to ms) lies
            // after the timestamp wins. Example: ends of 3,000,000 and 6,000,000 µs with a
            // timestamp of 4,000 ms give index 1. Past every end, nothing changes and null is
            // returned.
            if (timestamp < e.getValue().mEndDts / 1000)
            {
                //需要切源啦，顺便seek一下解码器
                if (index != curVideoIndex)
                {
                    seekToClip(curVideoIndex, index);
                }

                curClipPath = e.getKey();
                curVideoIndex = index;
                break;
            }

            index++;
        }

        return curClipPath;
    }

    private void initExtractors(LinkedHashMap<String, TimeRange> timeRanges)
    {
        if (timeRanges == null || timeRanges.isEmpty() || transitionInfos == null || transitionInfos.isEmpty())
        {
            return;
        }

        // Kept across calls; initDecodeVideoWrapper drops it when it replaces the decoder.
        if (compositor == null)
        {
            compositor = new MediaExtractorCompositor(0);
            compositor.updateClipRects(clipRects);
        }

        /**
         * turn log config on
         */
        if (timeRanges.size() >= 1)
        {
            // Saves the current log flag for destroy to restore, then forces logging on.
            savedPreviewFlag = ConfigManager.getInstance().getProcessor().enableLog;
            ConfigManager.getInstance().getProcessor().enableLog = true;
        }

        int index = 0;
        shiftedTimeRanges = new LinkedHashMap<>();

        try
        {
            /**
             * 每个片段之后的转场时间段：[片段结束, 片段结束 + 转场时长]
             */
            for (Map.Entry<String, TimeRange> s : timeRanges.entrySet())
            {
                // index advances only inside this branch, so once transitionInfos.size() − 1 clips
                // have ranges the remaining entries are skipped. The map's order must match
                // videoPaths, since both are read by index.
                if (index != (transitionInfos.size() - 1))
                {
                    TimeRange timeRange = new TimeRange();
                    timeRange.mStartDts = timeRanges.get(s.getKey()).mEndDts;
                    // Example: a clip end of 3,000,000 µs with a 500 ms transition gives the range
                    // [3,000,000, 3,500,000].
                    timeRange.mEndDts = timeRanges.get(s.getKey()).mEndDts + transitionInfos.get(index).duration * 1000;

                    shiftedTimeRanges.put(s.getKey(), timeRange);
                    String videoPath = videoPaths.get(index);
                    createExtractor(videoPath, compositor);
                    compositor.setTimeRange(videoPath, timeRange);

                    index++;
                }
            }
        }
        catch (IOException e)
        {
            e.printStackTrace();
        }

        // Selects the current clip's extractor in the compositor.
        compositor.makeCurrent(curVideoPath);
    }

    public MediaExtractor createExtractor(final String videoPath, final MediaExtractorCompositor compositor) throws IOException
    {
        MediaExtractor videoExtractor = null;

        // A path already in the compositor is not opened again, and null is returned for it.
        if (compositor != null && !compositor.contain(videoPath))
        {
            videoExtractor = new MediaExtractor(3);
            videoExtractor.setDataSource(videoPath);
            compositor.addCompositorExtractor(videoPath, videoExtractor);
        }

        return videoExtractor;
    }
}
