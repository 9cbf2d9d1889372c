/*
 * Supplies the axis lookup with its IMediaPicker: buildAxisPoint answers each request with a newly
 * built MediaPickerImpl.
 */
package com.yy.bi.videoeditor.mediapicker;

import com.dralavo.mediaprocessing.MediaPickerImpl;

import tv.athena.core.axis.AxisProvider;

/**
 * @see IMediaPicker (registered by com.dralavo.mediaprocessing.MediaPickerImpl)
 */
public final class IMediaPicker$$AxisBinder implements AxisProvider<IMediaPicker> {
    @Override
    public IMediaPicker buildAxisPoint(Class<IMediaPicker> axisPointClass) {
        // The axisPointClass argument is not read, and no picker instance is kept or shared
        // between calls.
        return new MediaPickerImpl();
    }
}
