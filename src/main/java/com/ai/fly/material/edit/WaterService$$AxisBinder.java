/*
 * Binds WaterService to WaterServiceImpl.
 */
package com.ai.fly.material.edit;

import app.material.edit.WaterServiceImpl;

import tv.athena.core.axis.AxisProvider;

public final class WaterService$$AxisBinder implements AxisProvider<WaterService> {

  @Override
  public WaterService buildAxisPoint(Class<WaterService> spi) {
    // Returns a new instance on each call, whatever spi is.
    return new WaterServiceImpl();
  }
}
