/*
 * Returns a new ServerImageServiceImpl on each buildAxisPoint call, binding it as the
 * ServerImageService implementation for axis lookup.
 */
package com.yy.bi.videoeditor.serviceimage;

import app.server.api.ServerImageServiceImpl;

import tv.athena.core.axis.AxisProvider;

public final class ServerImageService$$AxisBinder implements AxisProvider<ServerImageService> {
  @Override
  public ServerImageService buildAxisPoint(Class<ServerImageService> pointClass) {
    return new ServerImageServiceImpl();
  }
}
