/*
 * Renders a gift animation effect onto each video frame through the OrangeFilter context held by
 * the base filter. updateParams reads the queued parameters and, depending on bits of the op type,
 * loads or replaces the effect file and stores a listener for the end of the animation.
 * processMediaSample feeds face and segmentation data into a shared frame-data object, seeks the
 * animation to the sample timestamp, renders into this filter's own texture and hands the sample
 * downstream. init must run before frames arrive, because it creates that frame-data object, and
 * destroy releases the native effect.
 */
package app.ar.filter;

import android.content.Context;

import app.video.decode.FilterUtils;
import com.orangefilter.OrangeFilter;
import com.zalsaza.gpuimagefilter.param.ARGiftFilterParameter;
import com.zalsaza.gpuimagefilter.param.BaseFilterParameter;
import com.zalsaza.ymrmodel.YYMediaSample;
import app.media.common.debug.trace.DebugTrace;
import app.log.Logger;
import image.cache.ConfigManager;

import java.util.Map;

public class ARGiftFilter extends BaseFilter{
    /**
     * Reused for every frame; it is created in init, so it stays null until init has run.
     */
    public OrangeFilter.OF_FrameData frameData = null;
    public boolean effectLoaded = false;
    public TextCallback stopListener = null;
    public String effectPath = null;

    @Override
    public void destroy() {
        DebugTrace.trace("destroy start");
        super.destroy();
        // The id is reset to -1 after release, so a second destroy skips the native call.
        if (mFilterId != -1) {
            OrangeFilter.destroyEffect(mOFContext, mFilterId);
            mFilterId = -1;
        }

        DebugTrace.trace("destroy end");
        Logger.info("ARGiftFilter", "destroy");
    }

    @Override
    public void init(Context context, int dstWidth, int dstHeight, boolean forPreview, int sessionId) {
        DebugTrace.trace("init start");
        super.init(context, dstWidth, dstHeight, forPreview, sessionId);
        DebugTrace.trace("init end");
        Logger.info("ARGiftFilter", "init outputWidth=" + dstWidth + " outputHeight=" + dstHeight);
        frameData = new OrangeFilter.OF_FrameData();
    }

    /**
     * Creates the effect on the first load and updates it under the same id afterwards; the
     * directory passed along is everything before the last slash, so "a/b/gift" gives "a/b".
     */
    public final void loadEffect(String effectPath) {
        if (effectPath != null) {
            int index = effectPath.lastIndexOf("/");
            // A path with no slash returns early and leaves effectLoaded, effectPath and the
            // current effect unchanged.
            if (index < 0) {
                return;
            }
            String dirPath = effectPath.substring(0, index);
            //创建或更新特效
            if (-1 == mFilterId) { //首次加载
                mFilterId = OrangeFilter.createEffectFromFile(mOFContext, effectPath, dirPath);
            } else { //更新特效
                OrangeFilter.updateEffectFromFile(mOFContext, mFilterId, effectPath, dirPath);
            }
            // A non-positive id counts as failure; resetting it to -1 makes the next call try
            // createEffectFromFile again.
            if (mFilterId <= 0) {
                mFilterId = -1;
                effectLoaded = false;
                return;
            }
            this.effectPath = effectPath;
            //获取特效信息
            OrangeFilter.OF_EffectInfo effectInfo = new OrangeFilter.OF_EffectInfo();
            OrangeFilter.getEffectInfo(mOFContext, mFilterId, effectInfo);
            //根据特效版本设置镜像模式
            if (effectInfo.version >= 4) {
                OrangeFilter.setEffectMirrorMode(mOFContext, mFilterId, 2);
            } else {
                OrangeFilter.setEffectMirrorMode(mOFContext, mFilterId, 1);
            }
            registerOFCallbackMsg();
            effectLoaded = true;
        } else {
            effectLoaded = false;
        }
    }

    @Override
    public boolean processMediaSample(YYMediaSample sample, Object sessionID) {

        DebugTrace.trace("ARGiftFilter process() begin");
        //将人脸识别信息设置到OrangeFilter的数据对象
        if (effectLoaded) {
            if (sample.mFaceFrameDataArr.length > 0) {
                frameData.faceFrameDataArr = sample.mFaceFrameDataArr;

            } else if (ConfigManager.getInstance().isVerbose()) {
                frameData.faceFrameDataArr = new OrangeFilter.OF_FaceFrameData[1];
                frameData.faceFrameDataArr[0] = new OrangeFilter.OF_FaceFrameData();
                if (sample.mWidth <= sample.mHeight) {
                    frameData.faceFrameDataArr[0].facePoints = ConfigManager.getInstance().getMeanValues();
                } else {
                    frameData.faceFrameDataArr[0].facePoints = ConfigManager.getInstance().getStdValues();
                }
            }
            frameData.segmentFrameData = sample.mSegmentFrameData;
            OrangeFilter.prepareFrameData(mOFContext, mOutputWidth, mOutputHeight, frameData);
            //按时间戳定位动画帧
            if (sample.mTimestampMs > 0)
                OrangeFilter.seekEffectAnimation(mOFContext, mFilterId, (int)sample.mTimestampMs);
            //处理特效
            int ret = OrangeFilter.applyFrame(mOFContext, mFilterId, FilterUtils.wrapSampleTexture(sample),
                    FilterUtils.createTextureArray(mOutputWidth, mOutputHeight, mTexture.getTextureId()));

            // The listener is given the path stored by the last successful loadEffect.
            if (7 == ret) { //动画播放结束
                if (null != stopListener)
                    stopListener.onText(effectPath);
            }
            // The reuse flag from the base filter decides whether the sample is swapped onto the
            // rendered texture or drawn into the frame buffer.
            if(mFBOReuse)
                super.swapTexture(sample);
            else
                super.drawToFrameBuffer(sample);
        }
        DebugTrace.trace("EffectFilter process() end");
        //保存输出宽高
        sample.mWidth = mOutputWidth;
        sample.mHeight = mOutputHeight;
        deliverToDownStream(sample);
        return true;
        
    }

    @Override
    public void updateParams() {
        // Entries are applied in map iteration order, and mOPType keeps the op type of the last
        // entry.
        for (Map.Entry<Integer, BaseFilterParameter> entry : mFilterInfo.paramMap.entrySet()) {
            ARGiftFilterParameter param = (ARGiftFilterParameter) entry.getValue();
            mOPType = param.mOPType;

            // Bit 0x1 requests a load, or a reload, of the effect path.
            if ((mOPType & 1) != 0) {
                loadEffect(param.mEffectPath);
            }

            //动画停止回调
            if ((mOPType & 0x20) != 0) {
                stopListener = param.mOnOFEffectAnimationStopListener;
            }
        }
    }

}
