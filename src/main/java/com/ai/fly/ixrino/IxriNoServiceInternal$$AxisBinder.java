package com.ai.fly.ixrino;

import tv.athena.core.axis.AxisProvider;

/**
 * Binds IxriNoServiceInternal (registered as its own service interface) to a new instance on every
 * buildAxisPoint call; spi is ignored.
 */
public final class IxriNoServiceInternal$$AxisBinder implements AxisProvider<IxriNoServiceInternal> {

  @Override
  public IxriNoServiceInternal buildAxisPoint(Class<IxriNoServiceInternal> spi) {
    return new IxriNoServiceInternal();
  }
}
