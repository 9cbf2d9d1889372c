/*
 * Binds MaterialEditService to MaterialEditServiceImpl.
 */
package com.ai.fly.material.edit;

import app.material.edit.MaterialEditServiceImpl;

import tv.athena.core.axis.AxisProvider;

public final class MaterialEditService$$AxisBinder implements AxisProvider<MaterialEditService> {

  @Override
  public MaterialEditService buildAxisPoint(Class<MaterialEditService> spi) {
    // Each call builds a fresh instance; the spi argument is not used.
    return new MaterialEditServiceImpl();
  }
}
