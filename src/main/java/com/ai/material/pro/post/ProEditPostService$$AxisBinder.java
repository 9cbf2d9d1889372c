/*
 * Gives Axis a new ProEditPostServiceImp each time it builds ProEditPostService.
 */
package com.ai.material.pro.post;

import tv.athena.core.axis.AxisProvider;

/**
 * @see com.ai.material.pro.post.ProEditPostService (registered by ProEditPostServiceImp)
 */
public final class ProEditPostService$$AxisBinder implements AxisProvider<ProEditPostService> {
    @Override
    public ProEditPostService buildAxisPoint(Class<ProEditPostService> axisPointClass) {
        // The class argument is not read.
        return new ProEditPostServiceImp();
    }
}
