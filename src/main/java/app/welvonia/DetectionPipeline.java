/*
 * Holds one lazily created detector for each of face, gesture, hair and segmentation, along with
 * the latest result from each. Each detectX call first runs the matching initX. That method builds
 * the wrapper and calls its init only while both the inited and initing flags are clear. The
 * detect call then passes the frame to the wrapper and stores what comes back, and callers read
 * that stored value through the getters. The releaseX methods call the wrapper's deInit, drop the
 * result and clear the inited flag, so the next detect builds a fresh wrapper.
 */
package app.welvonia;

import android.content.Context;

import com.venus.Venus2;

import app.camera.camera2.CameraConfig;
import app.media.core.context.ContextProvider;

import java.util.concurrent.atomic.AtomicBoolean;

public class DetectionPipeline
{
    /**
     * Keeps the context from ContextProvider.getAppContext; each initX passes it to the wrapper it
     * constructs.
     */
    public DetectionPipeline(Context ctx)
    {
        appContext = ContextProvider.getAppContext(ctx);
    }

    /**
     * Only drops the stored result; the face wrapper and its flags stay as they are, so
     * getFaceResult returns null until the next detectFace stores one.
     */
    public void clearFaceResult()
    {
        faceResult = null;
    }

    public void releaseGesture()
    {
        // Does nothing unless initGesture has run, so calling release twice or before init is a
        // no-op.
        if (gestureInited.get())
        {
            if (gestureWrapper != null)
            {
                gestureWrapper.deInit();
                gestureWrapper = null;
            }
            gestureResult = null;
            // Clearing the flag last lets the next detectGesture reach initGesture again and
            // construct a new wrapper.
            gestureInited.set(false);
        }
    }

    public void releaseHair()
    {
        if (hairInited.get())
        {
            if (hairWrapper != null)
            {
                hairWrapper.deInit();
                hairWrapper = null;
            }
            hairImage = null;
            hairInited.set(false);
        }
    }

    public void releaseSegment()
    {
        if (segmentInited.get())
        {
            if (segmentWrapper != null)
            {
                segmentWrapper.deInit();
                segmentWrapper = null;
            }
            segmentImage = null;
            segmentInited.set(false);
        }
    }

    public void initFace(int detectMode)
    {
        // faceInited is set once the wrapper exists and its init has been called, whether or not
        // that init succeeded; the wrapper's own detect covers the failed case by returning its
        // stored result.
        if (!faceInited.get() && !faceIniting.get())
        {
            faceIniting.set(true);
            faceWrapper = new FaceDetectionWrapper(appContext);
            // detectMode reaches the wrapper only on this first construction; later initFace calls
            // with another mode change nothing while faceInited is set.
            faceWrapper.init(false, detectMode);
            faceInited.set(true);
            faceIniting.set(false);
        }
    }

    public final void initGesture()
    {
        if (!gestureInited.get() && !gestureIniting.get())
        {
            gestureIniting.set(true);
            gestureWrapper = new GestureDetectionWrapper(appContext);
            // false selects the CPU path; given true, the wrapper logs a warning and stays
            // uninitialized.
            gestureWrapper.init(false);
            gestureInited.set(true);
            gestureIniting.set(false);
        }
    }

    public final void initHair()
    {
        if (!hairInited.get() && !hairIniting.get())
        {
            hairIniting.set(true);
            hairWrapper = new HairSegmentWrapper(appContext);
            hairWrapper.init(false);
            hairInited.set(true);
            hairIniting.set(false);
        }
    }

    public final void initSegment()
    {
        if (!segmentInited.get() && !segmentIniting.get())
        {
            segmentIniting.set(true);
            segmentWrapper = new SegmentWrapper(appContext);
            segmentWrapper.init(false);
            segmentInited.set(true);
            segmentIniting.set(false);
        }
    }

    public Venus2.VN2_FaceFrameDataArr getFaceResult()
    {
        return faceResult;
    }

    public Venus2.VN2_Image getHairImage()
    {
        return hairImage;
    }

    public Venus2.VN2_Image getSegmentImage()
    {
        return segmentImage;
    }

    public Venus2.VN2_GestureFrameDataArr getGestureResult()
    {
        return gestureResult;
    }

    public void detectFace(byte[] imgData, int width, int height, CameraConfig config,
                           int mode, int pixFmt, int orientation)
    {
        // The first frame creates the face wrapper, so setup cost lands on that call.
        initFace(mode);
        // A null frame leaves the previous faceResult in place rather than clearing it.
        if (faceInited.get() && !faceIniting.get() && imgData != null)
        {
            // The wrapper hands back its single mFaceResult object on every successful call, so a
            // reference taken from getFaceResult shows whatever the latest detectFace wrote into
            // it.
            faceResult = faceWrapper.detect(imgData, width, height,
                    pixFmt, config, orientation);
        }
    }

    public void detectGesture(byte[] imgData, int width, int height, int pixFmt,
                              CameraConfig config)
    {
        initGesture();
        if (gestureInited.get() && !gestureIniting.get() && imgData != null)
        {
            gestureResult = gestureWrapper.detect(imgData, width, height, pixFmt, config);
        }
    }

    public void detectHair(byte[] imgData, int width, int height, int pixFmt, CameraConfig config)
    {
        initHair();
        if (hairInited.get() && !hairIniting.get() && imgData != null)
        {
            // Stores the wrapper's return value as is, null included.
            hairImage = hairWrapper.segment(imgData, width, height, pixFmt, config);
        }
    }

    public void detectSegment(byte[] imgData, int width, int height, int pixFmt, CameraConfig config)
    {
        initSegment();
        if (segmentInited.get() && !segmentIniting.get() && imgData != null)
        {
            segmentImage = segmentWrapper.segment(imgData, width, height, pixFmt, config);
        }
    }

    /**
     * Per pipeline, like the segment and face flags, so one pipeline's release or init changes
     * only its own hair and gesture state.
     */
    public AtomicBoolean hairInited = new AtomicBoolean(false);

    public AtomicBoolean hairIniting = new AtomicBoolean(false);

    public AtomicBoolean gestureInited = new AtomicBoolean(false);

    public AtomicBoolean gestureIniting = new AtomicBoolean(false);

    public Context appContext = null;
    //手势、背景分割。。。
    public SegmentWrapper segmentWrapper = null;

    /**
     * Latest mask from detectSegment; releaseSegment resets it to null.
     */
    public Venus2.VN2_Image segmentImage = null;

    public AtomicBoolean segmentInited = new AtomicBoolean(false);

    public AtomicBoolean segmentIniting = new AtomicBoolean(false);

    public HairSegmentWrapper hairWrapper = null;

    public Venus2.VN2_Image hairImage = null;

    public FaceDetectionWrapper faceWrapper = null;

    public Venus2.VN2_FaceFrameDataArr faceResult = null;

    public AtomicBoolean faceInited = new AtomicBoolean(false);

    /**
     * True only while initFace runs; the detect method skips detection while it is set.
     */
    public AtomicBoolean faceIniting = new AtomicBoolean(false);

    public GestureDetectionWrapper gestureWrapper = null;

    public Venus2.VN2_GestureFrameDataArr gestureResult = null;
}
