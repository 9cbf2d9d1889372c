/*
 * Video filter stage that hands each media sample's camera texture and face, gesture and body
 * detection results to an AR game renderer, which draws into this filter's texture before the
 * sample goes downstream. init creates the frame holder and a renderer and binds the shared
 * manager to the context. processMediaSample then handles each sample that names this filter: it
 * re-inits on a size change, copies detection data into the renderer's reusable frame, renders,
 * and then swaps or draws the framebuffer. destroy releases the manager and drops the renderer,
 * which stops later samples at the first check.
 */
package app.ar.filter;

import android.content.Context;
import android.opengl.Matrix;

import com.orangefilter.OrangeFilter;
import com.zalsaza.gpuimagefilter.param.ARGameFilterParameter;
import com.zalsaza.gpuimagefilter.param.BaseFilterParameter;
import com.zalsaza.ymrmodel.YYMediaSample;
import com.yy.webgame.ar.ARGameRenderer;

import app.video.decode.FilterInfo;
import app.media.game.ARGameManager;
import app.media.common.debug.trace.DebugTrace;
import app.log.Logger;

import java.util.Map;

public class ARGameFilter extends BaseFilter {
    /**
     * Detection holder filled from each sample; updateOutputSize keeps the same instance across
     * re-inits, so data set on it carries over between samples.
     */
    public OrangeFilter.OF_FrameData frameData = null;
    /**
     * While this stays -1, updateParamPath seeds placeholder frame data; nothing shown here
     * assigns another value.
     */
    public int trackId = -1;
    /**
     * Slot 0 receives the input texture id of each sample; slot 1 is not written here.
     */
    public int[] textureIds = new int[2];
    public ARGameRenderer renderer = null;

    public ARGameFilter() {
        // With reuse on, processMediaSample swaps textures with the sample instead of drawing into
        // a framebuffer.
        this.setFrameBufferReuse(true);
    }

    @Override
    public void destroy() {
        DebugTrace.trace("destroy start");
        super.destroy();
        // Once renderer is null, processMediaSample returns false before touching these cleared
        // fields.
        this.textureIds = null;
        ARGameManager.getInstance().release();
        this.renderer = null;
        this.frameData = null;
        DebugTrace.trace("destroy end");
        Logger.info("ARGameFilter", "destroy");
    }

    @Override
    public FilterInfo getFilterInfo() {
        return super.getFilterInfo();
    }

    @Override
    public int getFrameDataRequestMark() {
        // Maps renderer request bits to this pipeline's bits: 1→1, 2→8, 4→16, 8→32, 16→4096; for
        // example type 5 (1|4) gives mask 17, and any other bit is dropped. The renderer must
        // exist, so init has to run first.
        int mask = 0;
        int type = this.renderer.getFrameDataRequestType();
        if ((type & 1) != 0) {
            mask |= 1;
        }

        if ((type & 2) != 0) {
            mask |= 8;
        }

        if ((type & 4) != 0) {
            mask |= 16;
        }

        if ((type & 8) != 0) {
            mask |= 32;
        }

        if ((type & 16) != 0) {
            mask |= 4096;
        }

        return mask;
    }

    @Override
    public void init(Context context, int outputWidth, int outputHeight, boolean isFilterFrameBufferShared, int arContext) {
        DebugTrace.trace("init start");
        super.init(context, outputWidth, outputHeight, isFilterFrameBufferShared, arContext);
        DebugTrace.trace("init end");
        // updateOutputSize saves the old holder before re-init and puts it back afterwards,
        // discarding this fresh one.
        this.frameData = new OrangeFilter.OF_FrameData();
        Logger.info("ARGameFilter", "ArGameFilter init outputWidth=" + outputWidth + " outputHeight=" + outputHeight + "  " + this);
        // Every init call, including each re-init on resize, asks the manager for a new renderer.
        this.renderer = ARGameManager.getInstance().createRenderer();
        this.renderer.setDebugEnabled(false);
        ARGameManager.getInstance().bind(this.mContext);
        this.renderer.renderSizeChanged(this.mOutputWidth, this.mOutputHeight);
        Logger.info("ARGameFilter", "ArGameFilter init end ");
    }

    /**
     * Returns null when there are no faces, so gesture and body data only reach the renderer
     * together with at least one face. Arrays such as image data and points are assigned by
     * reference, not duplicated. The renderer's slot arrays must be at least as long as the source
     * arrays, or indexing throws.
     */
    public final ARGameRenderer.FrameData buildFrameData(OrangeFilter.OF_FrameData frameDataSrc) {
        if (frameDataSrc.faceFrameDataArr != null && frameDataSrc.faceFrameDataArr.length != 0) {
        } else {
            return null;
        }
        ARGameRenderer.FrameData frameData = this.renderer.getFrameData();
        frameData.imageData = frameDataSrc.imageData;
        frameData.width = frameDataSrc.width;
        frameData.height = frameDataSrc.height;
        frameData.widthStep = frameDataSrc.widthStep;
        frameData.format = frameDataSrc.format;
        frameData.rotateType = frameDataSrc.rotateType;
        frameData.cameraMat = frameDataSrc.cameraMat;
        frameData.pickPoint = frameDataSrc.pickPoint;
        // Picking is switched on and flagged as a hit on every frame, whatever the source says.
        frameData.pickOn = true;
        frameData.pickResult = true;

        // Slots are created lazily and reused; faceCount marks how many leading slots are current.
        frameData.faceCount = frameDataSrc.faceFrameDataArr.length;

        int i;
        for(i = 0; i < frameDataSrc.faceFrameDataArr.length; ++i) {
            if (frameData.faceFrameDataArr[i] == null) {
                frameData.faceFrameDataArr[i] = new ARGameRenderer.FaceFrameData();
            }

            frameData.faceFrameDataArr[i].facePoints = frameDataSrc.faceFrameDataArr[i].facePoints;
            frameData.faceFrameDataArr[i].openMouthIntensity = frameDataSrc.faceFrameDataArr[i].openMouthIntensity;
            frameData.faceFrameDataArr[i].isMouthOpen = frameDataSrc.faceFrameDataArr[i].isMouthOpen;
            frameData.faceFrameDataArr[i].isEyeBlink = frameDataSrc.faceFrameDataArr[i].isEyeBlink;
            frameData.faceFrameDataArr[i].isHeadYaw = frameDataSrc.faceFrameDataArr[i].isHeadYaw;
            frameData.faceFrameDataArr[i].isHeadPitch = frameDataSrc.faceFrameDataArr[i].isHeadPitch;
            frameData.faceFrameDataArr[i].isBrowJump = frameDataSrc.faceFrameDataArr[i].isBrowJump;
        }

        if (frameDataSrc.gestureFrameDataArr != null && frameDataSrc.gestureFrameDataArr.length > 0) {
            frameData.gestureCount = frameDataSrc.gestureFrameDataArr.length;

            for(i = 0; i < frameDataSrc.gestureFrameDataArr.length; ++i) {
                if (frameData.gestureFrameDataArr[i] == null) {
                    frameData.gestureFrameDataArr[i] = new ARGameRenderer.GestureFrameData();
                }

                frameData.gestureFrameDataArr[i].type = frameDataSrc.gestureFrameDataArr[i].type;
                frameData.gestureFrameDataArr[i].x = frameDataSrc.gestureFrameDataArr[i].x;
                frameData.gestureFrameDataArr[i].y = frameDataSrc.gestureFrameDataArr[i].y;
                frameData.gestureFrameDataArr[i].width = frameDataSrc.gestureFrameDataArr[i].width;
                frameData.gestureFrameDataArr[i].height = frameDataSrc.gestureFrameDataArr[i].height;
            }
        }

        if (frameDataSrc.bodyFrameDataArr != null && frameDataSrc.bodyFrameDataArr.length > 0) {
            frameData.bodyCount = frameDataSrc.bodyFrameDataArr.length;

            for(i = 0; i < frameDataSrc.bodyFrameDataArr.length; ++i) {
                if (frameData.bodyFrameDataArr[i] == null) {
                    frameData.bodyFrameDataArr[i] = new ARGameRenderer.BodyFrameData();
                }

                frameData.bodyFrameDataArr[i].bodyPoints = frameDataSrc.bodyFrameDataArr[i].bodyPoints;
                frameData.bodyFrameDataArr[i].bodyPointsScore = frameDataSrc.bodyFrameDataArr[i].bodyPointsScore;
                frameData.bodyFrameDataArr[i].contourPoints = frameDataSrc.bodyFrameDataArr[i].contourPoints;
                frameData.bodyFrameDataArr[i].contourPointsScore = frameDataSrc.bodyFrameDataArr[i].contourPointsScore;
            }
        }

        return frameData;
    }

    @Override
    public void pause() {
        if (this.renderer != null) {
            this.renderer.pause();
        }
    }

    @Override
    public boolean processMediaSample(YYMediaSample mediaSample, Object extra) {
        // Before init or after destroy the sample is neither rendered nor passed on.
        if (this.renderer == null) {
            return false;
        } else {
            // Samples that do not list this filter skip rendering but are still delivered
            // downstream.
            if (mediaSample.mApplyFilterIDs.contains(this.mFilterInfo.filterId)) {
                this.updateOutputSize(mediaSample.mWidth, mediaSample.mHeight);
                // Body and segment data are replaced on every sample, even by null; faces are
                // replaced only when the array is non-empty.
                this.frameData.bodyFrameDataArr = mediaSample.mBodyFrameDataArr;
                this.frameData.segmentFrameData = mediaSample.mSegmentFrameData;
                if (mediaSample.mFaceFrameDataArr != null && mediaSample.mFaceFrameDataArr.length > 0) {
                    this.frameData.faceFrameDataArr = mediaSample.mFaceFrameDataArr;
                    this.buildFrameData(this.frameData);
                } else {
                    // Zeroing the count hides faces left over from the previous sample;
                    // buildFrameData is skipped, so gesture and body data are not forwarded.
                    this.renderer.getFrameData().faceCount = 0;
                }

                this.renderer.handleFrameData();
                this.textureIds[0] = mediaSample.mTextureId;
                // A texture id of 0 or below skips rendering but still runs the framebuffer step.
                if (this.textureIds[0] > 0) {
                    this.renderer.render(this.textureIds, this.mTexture.getTextureId());
                }

                if (this.mFBOReuse) {
                    super.swapTexture(mediaSample);
                } else {
                    super.drawToFrameBuffer(mediaSample);
                }
            }

            this.deliverToDownStream(mediaSample);
            return true;
        }
    }

    /**
     * Only a change in width or height triggers work. Reuse is off during init, so the base init
     * runs unshared, and the saved frame holder replaces the one init creates. For example, going
     * from 720x1280 to 1080x1920 rebuilds the renderer and keeps the detection data.
     */
    public final void updateOutputSize(int newWidth, int newHeight) {
        if (newWidth != this.mOutputWidth || newHeight != this.mOutputHeight) {
            this.mOutputWidth = newWidth;
            this.mOutputHeight = newHeight;
            this.frameData.width = newWidth;
            this.frameData.height = newHeight;
            this.setFrameBufferReuse(false);
            OrangeFilter.OF_FrameData keptFrameData = this.frameData;
            this.init(this.mContext, this.mOutputWidth, this.mOutputHeight, false, this.mOFContext);
            this.frameData = keptFrameData;
            this.setFrameBufferReuse(true);
            if (this.renderer != null) {
                this.renderer.renderSizeChanged(newWidth, newHeight);
            }
        }

    }

    /**
     * Only while no track is set, seeds the holder with a one-byte image, the current output size,
     * an empty face list, tracking on and an identity camera matrix.
     */
    public final void updateParamPath(ARGameFilterParameter param) {
        if (this.trackId == -1) {
            byte[] imageData = new byte[1];
            this.frameData.imageData = imageData;
            this.frameData.width = this.mOutputWidth;
            this.frameData.height = this.mOutputHeight;
            this.frameData.faceFrameDataArr = new OrangeFilter.OF_FaceFrameData[0];
            this.frameData.trackOn = true;
            // setIdentityM writes 16 floats from offset 0, so cameraMat must already hold at least
            // 16.
            Matrix.setIdentityM(this.frameData.cameraMat, 0);
            Logger.info("ARGameFilter", "updateParamPath mTrackID =" + this.trackId);
        }

    }

    @Override
    public void resume() {
        if (this.renderer != null) {
            this.renderer.resume();
        }
    }

    @Override
    public void setFilterInfo(FilterInfo filterInfo) {
        super.setFilterInfo(filterInfo);
    }

    @Override
    public void updateParams() {
        // Every value is cast to ARGameFilterParameter, so any other parameter type throws here.
        for (Map.Entry<Integer, BaseFilterParameter> entry : this.mFilterInfo.params.entrySet()) {
            ARGameFilterParameter param = (ARGameFilterParameter) entry.getValue();
            Logger.debug("ARGameFilter", "updateParams opType =" + param.mOPType + " paramId = " + param.mParameterID + " this=" + this);
            if ((param.mOPType & 1) > 0) {
                this.updateParamPath(param);
            }

            // Clearing the op type after handling makes each requested op run once until it is set
            // again.
            param.mOPType = 0;
        }

    }

    @Override
    public String getFilterName() {
        return "ARGameFilter";
    }
}
