package com.bi.minivideo.data.core;

import tv.athena.core.axis.AxisProvider;

/**
 * Binds ISmallVideoCore to SmallVideoCoreImpl; every buildAxisPoint call builds a new instance and
 * ignores spi (Axis keeps the first one).
 */
public final class ISmallVideoCore$$AxisBinder implements AxisProvider<ISmallVideoCore> {

  @Override
  public ISmallVideoCore buildAxisPoint(Class<ISmallVideoCore> spi) {
    return new SmallVideoCoreImpl();
  }
}
