/*
 * An abstract hook that applies a value, under an integer data key, to a filter parameter for one
 * clip id.
 */
package app.video.decode;

import com.zalsaza.gpuimagefilter.param.BaseFilterParameter;

public abstract class FilterParamUpdater {
    public abstract void applyParam(int clipId, Integer dataKey, Object value, BaseFilterParameter param);
}
