package com.ai.fly.ixrino;

import app.ixrino.IxriNoExtServiceImpl;

import tv.athena.core.axis.AxisProvider;

/**
 * Binds IxriNoExtService to IxriNoExtServiceImpl; every buildAxisPoint call builds a new
 * instance and ignores spi.
 */
public final class IxriNoExtService$$AxisBinder implements AxisProvider<IxriNoExtService> {

  @Override
  public IxriNoExtService buildAxisPoint(Class<IxriNoExtService> spi) {
    return new IxriNoExtServiceImpl();
  }
}
