/*
 * Applies a lookup table to each frame through a native OrangeFilter filter. init creates the
 * filter, updateParams sets the table file and maps an intensity onto the filter's first float
 * parameter, and processMediaSample renders the sample's texture into this filter's texture before
 * passing the sample on.
 */
package app.ar.filter;

import android.content.Context;
import android.opengl.GLES20;

import com.orangefilter.OrangeFilter;
import com.zalsaza.gpuimagefilter.param.BaseFilterParameter;
import com.zalsaza.gpuimagefilter.param.LookupTableFilterParameter;
import com.zalsaza.ymrmodel.YYMediaSample;
import app.media.common.debug.trace.DebugTrace;
import app.log.Logger;

import java.util.Map;

public class LookupTableFilter extends BaseFilter{
    public float intensity = 0;
    public String lookupTablePath = null;

    /**
     * Frame-buffer reuse is turned on at construction, so processMediaSample swaps textures
     * instead of drawing unless the setting is changed later.
     */
    public LookupTableFilter(){
        super.setFrameBufferReuse(true);
    }
    @Override
    public void destroy() {
        DebugTrace.trace("destroy start");
        super.destroy();
        // The id is reset to -1 after release, so a second destroy skips the native call.
        if (mFilterId != -1) {
            OrangeFilter.destroyFilter(mOFContext, mFilterId);
            mFilterId = -1;
        }

        DebugTrace.trace("destroy end");
        Logger.info("OFLookupTableFilter", "destroy");
    }

    @Override
    public void init(Context context, int dstWidth, int dstHeight, boolean forPreview, int sessionId) {
        DebugTrace.trace("init start");
        super.init(context, dstWidth, dstHeight, forPreview, sessionId);
        mFilterId = OrangeFilter.createFilter(mOFContext, "LookUpTableFilter");
        DebugTrace.trace("init end");
        Logger.info("OFLookupTableFilter", "init outputWidth=" + dstWidth + " outputHeight=" + dstHeight);
    }



    @Override
    public boolean processMediaSample(YYMediaSample sample, Object sessionID) {
        // Renders the full output rectangle from the sample's 2D texture into this filter's 2D
        // texture, with no extra parameters.
        OrangeFilter.applyFilter(mOFContext, mFilterId, sample.mTextureId, GLES20.GL_TEXTURE_2D,
                mTexture.getTextureId(), GLES20.GL_TEXTURE_2D,
                0, 0, mOutputWidth, mOutputHeight, null);

        if(mFBOReuse)
            super.swapTexture(sample);
        else
            super.drawToFrameBuffer(sample);

        deliverToDownStream(sample);
        return true;
    }

    @Override
    public void updateParams() {
        for (Map.Entry<Integer, BaseFilterParameter> entry : mFilterInfo.paramMap.entrySet()) {
            LookupTableFilterParameter param = (LookupTableFilterParameter) entry.getValue();
            // The table is reloaded only when a non-null path differs from the one last set, so
            // repeating the same path does nothing.
            if (param.mPathParam != null && !param.mPathParam.equals(lookupTablePath)) {
                lookupTablePath = param.mPathParam;
                OrangeFilter.setLookupTable(mOFContext, mFilterId, lookupTablePath);

                Logger.info("OFLookupTableFilter", "updateParams setLookupTable: " + lookupTablePath);
            }

            // Negative intensities are clamped to 0, then scaled into the range reported for
            // parameter 0; for example, min -1, max 1 and intensity 0.25 give -1 + 2 × 0.25 =
            // -0.5.
            if (intensity != param.mIntensityParam) {
                if (param.mIntensityParam < 0)
                    intensity = 0;
                else
                    intensity = param.mIntensityParam;

                OrangeFilter.OF_Paramf paramf = new OrangeFilter.OF_Paramf();
                OrangeFilter.getFilterParamfData(mOFContext, mFilterId, 0, paramf);
                float value = paramf.minVal + (paramf.maxVal - paramf.minVal) * intensity;
                OrangeFilter.setFilterParamf(mOFContext, mFilterId, 0, value);
                Logger.info("OFLookupTableFilter", "updateParams intensityParam: " + intensity);
            }

        }
    }

    @Override
    public String getFilterName(){
        // Matches the tag used in this class's log messages.
        return "OFLookupTableFilter";
    }


}
