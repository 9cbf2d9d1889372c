/*
 * Axis binding that answers lookups for IMaterialResultService by building a new
 * LocalMaterialResultService on each call.
 */
package com.bi.basesdk.localresult;

import app.material.result.LocalMaterialResultService;

import tv.athena.core.axis.AxisProvider;

public final class IMaterialResultService$$AxisBinder implements AxisProvider<IMaterialResultService> {
  @Override
  public IMaterialResultService buildAxisPoint(Class<IMaterialResultService> claz) {
    return new LocalMaterialResultService();
  }
}
