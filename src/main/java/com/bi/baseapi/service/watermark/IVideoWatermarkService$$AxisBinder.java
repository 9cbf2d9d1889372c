package com.bi.baseapi.service.watermark;

import app.video.watermark.VideoWatermarkServiceImpl;

import tv.athena.core.axis.AxisProvider;

/**
 * Binds IVideoWatermarkService to VideoWatermarkServiceImpl; every buildAxisPoint call builds a new
 * instance and ignores spi.
 */
public final class IVideoWatermarkService$$AxisBinder implements AxisProvider<IVideoWatermarkService> {

  @Override
  public IVideoWatermarkService buildAxisPoint(Class<IVideoWatermarkService> spi) {
    return new VideoWatermarkServiceImpl();
  }
}
