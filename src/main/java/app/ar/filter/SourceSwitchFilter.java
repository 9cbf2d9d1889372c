/*
 * Passes every media sample downstream unchanged while it coordinates clip switching with a source
 * Handler through Android messages. Each sample first runs prepareSource, which re-reads the
 * filter parameters until a source handler exists and switching is ready, and which adopts the
 * first time ranges a parameter carries. Once a source handler is known, a reply handler is
 * created once and sent over in message 2. Replies reach handleSwitchMessage: message 0 replaces
 * the time ranges, and message 3 marks readiness and sends the video path list in message 1.
 * destroy drops queued messages on both handlers and clears the path list and the time ranges.
 */
package app.ar.filter;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.zalsaza.gpuimagefilter.param.BaseFilterParameter;
import com.zalsaza.gpuimagefilter.param.SourceCompositorFilterParameter;
import com.zalsaza.svplayer.TimeRange;
import com.zalsaza.ymrmodel.YYMediaSample;

import app.video.decode.FilterUtils;
import app.media.common.debug.trace.DebugTrace;
import app.log.Logger;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

public class SourceSwitchFilter extends BaseFilter {

    public ArrayList<String> videoPaths = null;
    public String curVideoPath = null;
    /**
     * Stays -1 until applyParameter finds the current clip's file name in videoPaths.
     */
    public int curVideoIndex = -1;
    /**
     * Taken from a parameter's handler, and the parameter's copy is then nulled, so each handler
     * is picked up only once.
     */
    public Handler sourceHandler = null;
    public LinkedHashMap<String, TimeRange> timeRanges = null;
    public Handler messageHandler = null;
    /**
     * Becomes true either when prepareSource adopts parameter time ranges or when message 3
     * arrives.
     */
    public boolean switchReady = false;

    @Override
    @TargetApi(16)
    public void destroy() {
        DebugTrace.log("destroy start");
        super.destroy();
        DebugTrace.log("destroy end");
        if (messageHandler != null) {
            // Passing null removes every pending callback and message, so no queued switch message
            // runs against a destroyed filter.
            messageHandler.removeCallbacksAndMessages(null);
            messageHandler = null;
        }
        if (sourceHandler != null) {
            sourceHandler.removeCallbacksAndMessages(null);
            sourceHandler = null;
        }
        curVideoIndex = -1;
        if (videoPaths != null) {
            videoPaths.clear();
        }
        videoPaths = null;
        if (timeRanges != null) {
            timeRanges.clear();
            timeRanges = null;
        }
    }

    @Override
    public void init(Context context, int logWidth, int logHeight, boolean needSameSrcFilter, int frameRate) {
        super.init(context, logWidth, logHeight, needSameSrcFilter, frameRate);
    }

    public void prepareSource() {
        if (getSourceHandler() == null || !switchReady) {
            Logger.log("SwitchSource", "SourceCompositorFilter processMediaSample mSourceHandler " +
                    getSourceHandler() + " mCurVideoIndex " + curVideoIndex + " mCurVideoPath " + curVideoPath);
            updateParams();

            for (Map.Entry<Integer, BaseFilterParameter> entry : mFilterInfo.filterParams.entrySet()) {
                SourceCompositorFilterParameter parameter = (SourceCompositorFilterParameter) entry.getValue();
                // The timeRanges == null check means only the first parameter carrying ranges is
                // adopted. The early return postpones the handler handshake below to the next
                // sample.
                if (!switchReady && parameter.mTimeRanges != null && timeRanges == null) {
                    setTimeRanges(parameter.mTimeRanges);
                    switchReady = true;
                    return;
                }
            }
        }

        // The null check on messageHandler makes the handshake happen once while the handler
        // lives.
        if (messageHandler == null && getSourceHandler() != null) {
            messageHandler = new Handler(new Handler.Callback() {
                @Override
                public boolean handleMessage(Message msg) {
                    return handleSwitchMessage(msg);
                }
            });
            // 2: hand our reply handler over to the source
            getSourceHandler().sendMessage(getSourceHandler().obtainMessage(2, messageHandler));
        }
    }

    @Override
    public boolean processMediaSample(YYMediaSample yyMediaSample, Object o) {
        prepareSource();

        if (videoPaths != null && getSourceHandler() != null) {
            deliverToDownStream(yyMediaSample);
            return true;
        }
        deliverToDownStream(yyMediaSample);
        return true;
    }

    public void putVideoPaths(Bundle msgBundle) {
        // The list goes under the key "VIDEO_PATHS", and this bundle is the payload of message 1.
        msgBundle.putStringArrayList("VIDEO_PATHS", videoPaths);
    }

    public Handler getSourceHandler() {
        return sourceHandler;
    }

    public boolean handleSwitchMessage(Message message) {

        // 0: new switch time ranges, 3: source is ready
        if (message.what == 0) {
            @SuppressWarnings("unchecked")
            LinkedHashMap<String, TimeRange> timeInfo = (LinkedHashMap<String, TimeRange>) message.obj;
            setTimeRanges(timeInfo);
            // The sender's map is emptied only after its entries have gone through setTimeRanges.
            timeInfo.clear();
        } else if (message.what == 3) {
            switchReady = true;
            notifySwitchReady();
        }
        // Returning false lets the Handler fall through to its own handleMessage.
        return false;
    }

    public final void notifySwitchReady() {
        // An absent or empty path list, a missing source handler or a not-ready state means
        // nothing is sent.
        if (getSourceHandler() != null && videoPaths != null && !videoPaths.isEmpty() && switchReady) {
            // 发送切换列表
            Bundle msgBundle = new Bundle();
            putVideoPaths(msgBundle);
            getSourceHandler().sendMessage(getSourceHandler().obtainMessage(1, msgBundle));
        }
    }

    public void setTimeRanges(LinkedHashMap<String, TimeRange> timeInfo) {
        timeRanges = FilterUtils.shiftTimeRanges(timeInfo);
        updateParams();
    }

    public void applyParameter(SourceCompositorFilterParameter parameter) {
        if (parameter == null) {
            return;
        }

        // mOPType is always overwritten, while the fields below change only when the parameter
        // supplies a non-null value, so a parameter can update them partially.
        mOPType = parameter.mOPType;

        if (parameter.getHandler() != null) {
            sourceHandler = parameter.getHandler();
            parameter.setHandler(null);
        }
        if (parameter.getCurVideoPath() != null) {
            curVideoPath = parameter.getCurVideoPath();
        }
        if (parameter.mVideoPaths != null) {
            videoPaths = parameter.mVideoPaths;
        }
        // 更新当前播放视频在列表中的index
        if (videoPaths != null && curVideoPath != null) {
            // For example, "/sdcard/a/clip2.mp4" yields "/clip2.mp4", and against the list
            // ["/x/clip1.mp4", "/y/clip2.mp4"] the loop sets index 1. With no break, the last
            // match wins, and with no match the previous index stays.
            String videoFileName = curVideoPath.substring(curVideoPath.lastIndexOf("/"));
            int index = 0;
            for (String uri : videoPaths) {
                if (uri.endsWith(videoFileName)) {
                    curVideoIndex = index;
                }
                index++;
            }
        }
    }

    @Override
    public void updateParams() {
        // Every stored parameter must be a SourceCompositorFilterParameter, or the cast throws
        // ClassCastException.
        for (Map.Entry<Integer, BaseFilterParameter> entry : mFilterInfo.filterParams.entrySet()) {
            SourceCompositorFilterParameter parameter = (SourceCompositorFilterParameter) entry.getValue();
            applyParameter(parameter);
        }
    }
}
