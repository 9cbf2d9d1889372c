/*
 * Gives Axis a new VideoEditor3Impl whenever it builds IVideoEditor3Service.
 */
package com.ai.material;

import com.ai.material.pro.VideoEditor3Impl;

import tv.athena.core.axis.AxisProvider;

/**
 * @see com.ai.material.IVideoEditor3Service (registered by com.ai.material.pro.VideoEditor3Impl)
 */
public final class IVideoEditor3Service$$AxisBinder implements AxisProvider<IVideoEditor3Service> {
    @Override
    public IVideoEditor3Service buildAxisPoint(Class<IVideoEditor3Service> axisPointClass) {
        // A new instance on each call; the class argument is not read.
        return new VideoEditor3Impl();
    }
}
