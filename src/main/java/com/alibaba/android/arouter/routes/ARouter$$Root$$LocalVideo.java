package com.alibaba.android.arouter.routes;

import com.alibaba.android.arouter.facade.template.IRouteGroup;
import com.alibaba.android.arouter.facade.template.IRouteRoot;

import java.util.Map;

/**
 * ARouter root of the "LocalVideo" routes, in arouter-compiler's naming (ARouter$$Root$$<module>): maps
 * the group to its ARouter$$Group class. Registered at start-up by app.nav.RouteRegistry.
 */
public class ARouter$$Root$$LocalVideo implements IRouteRoot {
  @Override
  public void loadInto(Map<String, Class<? extends IRouteGroup>> routes) {
    routes.put("LocalVideo", ARouter$$Group$$LocalVideo.class);
  }
}
