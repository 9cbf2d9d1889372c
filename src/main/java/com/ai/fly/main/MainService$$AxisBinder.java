/*
 * Binds MainService to MainServiceImpl.
 */
package com.ai.fly.main;

import app.ads.MainServiceImpl;

import tv.athena.core.axis.AxisProvider;

public final class MainService$$AxisBinder implements AxisProvider<MainService> {

  @Override
  public MainService buildAxisPoint(Class<MainService> spi) {
    // Every call builds a new instance and ignores spi.
    return new MainServiceImpl();
  }
}
