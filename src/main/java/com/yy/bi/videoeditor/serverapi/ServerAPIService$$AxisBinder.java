/*
 * Supplies a new ServerApiRepositoryImpl on each call as the ServerAPIService implementation for
 * the axis lookup.
 */
package com.yy.bi.videoeditor.serverapi;

import app.server.api.ServerApiRepositoryImpl;

import tv.athena.core.axis.AxisProvider;

public final class ServerAPIService$$AxisBinder implements AxisProvider<ServerAPIService> {
  @Override
  public ServerAPIService buildAxisPoint(Class<ServerAPIService> pointClass) {
    return new ServerApiRepositoryImpl();
  }
}
