package com.ai.fly.ixrino;

import tv.athena.core.axis.AxisProvider;

/**
 * Binds PhpStatisticsService to PhpStatisticsServiceImp; every buildAxisPoint call builds a new
 * instance and ignores spi.
 */
public final class PhpStatisticsService$$AxisBinder implements AxisProvider<PhpStatisticsService> {

  @Override
  public PhpStatisticsService buildAxisPoint(Class<PhpStatisticsService> spi) {
    return new PhpStatisticsServiceImp();
  }
}
