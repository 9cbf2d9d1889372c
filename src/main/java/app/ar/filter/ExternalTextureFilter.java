/*
 * Applies an OrangeFilter effect that takes the sample's texture as its first input and a texture
 * uploaded from a bitmap as its second. It only processes samples whose mApplyFilterIDs contain
 * this filter's id. updateParams drives setup by bit mask: 1 loads the effect and enables the
 * filter, 8 caches messages and UI settings, and 0x20 uploads the bitmap and creates the texture
 * array. Until a bitmap is loaded, a matching sample makes processMediaSample return false without
 * delivering downstream. After that, the animation is timed from the first processed sample. The
 * output either replaces the sample's texture by swap or is drawn to the frame buffer.
 */
package app.ar.filter;

import android.content.Context;
import android.graphics.Bitmap;

import com.orangefilter.OrangeFilter;
import com.orangefilter.OrangeFilter.OF_FrameData;
import com.orangefilter.OrangeFilter.OF_Texture;
import com.zalsaza.gpuimagefilter.param.BaseFilterParameter;
import com.zalsaza.gpuimagefilter.param.ExternalTextureFilterParameter;
import com.zalsaza.toolbox.image.ImageStorageUtils;
import com.zalsaza.ymrmodel.YYMediaSample;

import app.log.Logger;
import app.video.decode.FilterInfo;
import app.video.decode.FilterUtils;
import gl.yuv.BitmapTexture;
import app.media.common.debug.trace.DebugTrace;

import java.util.Iterator;
import java.util.Map;

public class ExternalTextureFilter extends BaseFilter {

    private static final String TAG = "ExternalTextureFilter";

    public OF_FrameData frameData = null;
    /**
     * Index 0 is refreshed from each sample and index 1 is the bitmap texture. The array stays
     * null until updateParams receives a bitmap.
     */
    public OF_Texture[] textures = null;

    /**
     * Timestamp of the first sample processed; -1 means none has been processed yet.
     */
    public long startTimestamp = -1;
    /**
     * Holds the uploaded bitmap; it is created in init and released in destroy.
     */
    public BitmapTexture bitmapTexture = null;

    public boolean enabled;

    @Override
    public FilterInfo getFilterInfo() {
        return super.getFilterInfo();
    }

    @Override
    public void setFilterInfo(FilterInfo mFilterInfo) {
        super.setFilterInfo(mFilterInfo);
    }

    @Override
    public String getFilterName() {
        return "ExternalTextureFilter";
    }

    /**
     * Reuse starts enabled, so processMediaSample takes the swapTexture path by default.
     */
    public ExternalTextureFilter() {
        setFrameBufferReuse(true);
    }

    @Override
    public void destroy() {
        DebugTrace.trace("destroy start");
        super.destroy();
        this.textures = null;
        this.frameData = null;

        if (this.bitmapTexture != null) {
            this.bitmapTexture.release();
            this.bitmapTexture = null;
        }

        DebugTrace.trace("destroy end");
        Logger.info(TAG, "destroy");
    }

    @Override
    public void init(Context context, int width, int height, boolean bCreateFBO, int ofContext) {
        DebugTrace.trace("init start");
        super.init(context, width, height, bCreateFBO, ofContext);
        DebugTrace.trace("init end");

        // These guards keep the existing frame data and bitmap texture when updateSize calls init
        // again.
        if (this.frameData == null) {
            this.frameData = new OF_FrameData();
        }
        if (this.bitmapTexture == null) {
            this.bitmapTexture = new BitmapTexture();
        }
    }

    @Override
    public boolean processMediaSample(YYMediaSample mediaSample, Object eglCtx) {
        if (enabled && mediaSample.mApplyFilterIDs.contains(mFilterInfo.filterId)) {
            if (startTimestamp == -1) {
                startTimestamp = mediaSample.mTimestampMs;
            }
            processSendMessage(mediaSample.mTimestampMs);

            // Runs before the effect is applied so that the output texture matches the size of
            // this sample.
            updateSize(mediaSample.mWidth, mediaSample.mHeight);

            // Animation time is relative to the first sample: a first sample at 5000 ms and a
            // current one at 5400 ms give 400.
            OrangeFilter.seekEffectAnimation(mOFContext, mFilterId, (int)(mediaSample.mTimestampMs - startTimestamp));

            if (this.frameData.faceFrameDataArr != null || this.frameData.audioFrameData != null) {
                OrangeFilter.prepareFrameData(mOFContext, mOutputWidth, mOutputHeight, this.frameData);
            }
            // Without a bitmap texture the sample is neither rendered nor delivered downstream.
            if (null == this.textures){
                return false;
            } else {
                this.textures[0] = FilterUtils.createTexture(mediaSample.mTextureId, mediaSample.mWidth, mediaSample.mHeight);
            }
            // A new output descriptor is built each frame around this filter's current texture,
            // which updateSize may have replaced.
            OF_Texture[] output = FilterUtils.createTextureArray(mOutputWidth, mOutputHeight, mTexture.getTextureId());
            OrangeFilter.applyFrame(mOFContext, mFilterId, this.textures, output);
            if (mFBOReuse) {
                super.swapTexture(mediaSample);
            } else {
                super.drawToFrameBuffer(mediaSample);
            }
        }
        deliverToDownStream(mediaSample);
        return true;
    }

    /**
     * On a size change, reuse is switched off while the base buffers are destroyed and
     * re-initialized at the new size with bCreateFBO false, then switched back on. frameData also
     * takes the new size.
     */
    public final void updateSize(int inputWidth, int inputHeight) {
        if (inputWidth != mOutputWidth || inputHeight != mOutputHeight) {
            mOutputWidth = inputWidth;
            mOutputHeight = inputHeight;
            frameData.width = mOutputWidth;
            frameData.height = mOutputHeight;

            setFrameBufferReuse(false);
            super.destroy();
            init(mContext, mOutputWidth, mOutputHeight, false,
                    mOFContext);
            setFrameBufferReuse(true);
        }
    }

    public final void updateEffectPath(ExternalTextureFilterParameter param) {
        if (param.mEffectDirectory != null) {
            Logger.info(TAG, "updateParamPath mEffectPath:" + param.mEffectDirectory);
            String effectBaseDir = "";

            // The base directory is the path before its last '/'. Without one the update is
            // ignored and enabled is unchanged.
            int index = param.mEffectDirectory.lastIndexOf("/");
            if (index < 0) {
                Logger.error(TAG, "ExternalTextureFilter param is invalid:" + param.mEffectDirectory + ",just return!!!");
                return;
            }
            effectBaseDir = param.mEffectDirectory.substring(0, index);
            // The effect is created once and reloaded on later calls; a failed creation disables
            // the filter.
            if (mFilterId <= 0) {
                mFilterId = OrangeFilter.createEffectFromFile(mOFContext, param.mEffectDirectory, effectBaseDir);
                if (mFilterId > 0) {
                    Logger.info(TAG, "updateEffectFromFile OK. " + param.mEffectDirectory);
                } else {
                    Logger.error(TAG, "createEffectFromFile failed.just return");
                    enabled = false;
                    return;
                }
            } else {
                OrangeFilter.updateEffectFromFile(mOFContext, mFilterId, param.mEffectDirectory, effectBaseDir);
            }
            registerOFCallbackMsg();
            enabled = true;
        } else {
            enabled = false;
        }
    }

    @Override
    public void updateParams() {
        Iterator<Map.Entry<Integer, BaseFilterParameter>> it = mFilterInfo.filterParams.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry<Integer, BaseFilterParameter> entry = it.next();
            ExternalTextureFilterParameter param = (ExternalTextureFilterParameter) entry.getValue();
            mOPType = param.mOPType;
            if ((this.mOPType & 0x10) > 0) {
                mFilterMessageCallbackRef = param.mFilterMessageCallbackRef;
            }

            if ((this.mOPType & 1) > 0) {
                updateEffectPath(param);
            }
            if ((this.mOPType & 8) > 0) {
                if (param.mFilterMessages.size() > 0) {
                    cacheFilterMessageInfo(param.mFilterMessages);
                }
                // Here the private settings are the ones passed on as UI settings.
                setFilterUIConf(param.mPrivateConf);
            }
            if ((this.mOPType & 0x20) > 0) {
                Bitmap bitmap = ((ExternalTextureFilterParameter) param).mBitmap;
                if (bitmap != null) {
                    // A recycled bitmap returns from the whole method, so any remaining entries
                    // are skipped.
                    if (bitmap.isRecycled()) {
                        return;
                    }

                    //create markTexture
                    bitmapTexture.loadBitmap(bitmap, true);
                    // The array is allocated only once, so a later bitmap replaces slot 1 in
                    // place.
                    if (textures == null) {
                        textures = new OF_Texture[2];
                    }

                    // 释放Bitmap
                    if (bitmap != null && !bitmap.isRecycled()) {
                        // The bitmap is recycled right after upload, so a caller cannot reuse it
                        // once it is passed in.
                        bitmap.recycle();
                    }

                    // Slot 1 takes the uploaded texture and its size; slot 0 is filled per sample.
                    textures[1] = FilterUtils.createTexture(bitmapTexture.getTextureId(),
                            bitmapTexture.getWidth(), bitmapTexture.getHeight());

                    if (param.mExportTexture) {
                        Logger.error(TAG, "save2DTextureToJPEG sdcard/pics/markTexture.jpg width = " + bitmapTexture.getWidth()
                                + " height " + bitmapTexture.getHeight());
                        ImageStorageUtils.e(bitmapTexture.getTextureId(), bitmapTexture.getWidth(),
                                bitmapTexture.getHeight(), "markTexture");
                    }
                }
            }

            Logger.info(TAG, "updateParams mOPType:" + mOPType);
        }
    }
}
