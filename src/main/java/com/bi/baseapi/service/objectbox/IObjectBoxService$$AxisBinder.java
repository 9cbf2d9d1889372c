package com.bi.baseapi.service.objectbox;

import app.objectbox.base.ObjectBoxServiceImpl;

import tv.athena.core.axis.AxisProvider;

/**
 * Binds IObjectBoxService to ObjectBoxServiceImpl; Axis keeps the one instance it builds.
 */
public final class IObjectBoxService$$AxisBinder implements AxisProvider<IObjectBoxService> {

  @Override
  public IObjectBoxService buildAxisPoint(Class<IObjectBoxService> spi) {
    return new ObjectBoxServiceImpl();
  }
}
