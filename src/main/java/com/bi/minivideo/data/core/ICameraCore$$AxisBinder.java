package com.bi.minivideo.data.core;

import tv.athena.core.axis.AxisProvider;

/**
 * Binds ICameraCore to app.camera.CameraCoreImpl; every buildAxisPoint call builds a new instance
 * and ignores spi (Axis keeps the first one).
 */
public final class ICameraCore$$AxisBinder implements AxisProvider<ICameraCore> {

  @Override
  public ICameraCore buildAxisPoint(Class<ICameraCore> spi) {
    return new app.camera.CameraCoreImpl();
  }
}
