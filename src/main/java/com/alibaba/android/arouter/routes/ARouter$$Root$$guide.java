package com.alibaba.android.arouter.routes;

import com.alibaba.android.arouter.facade.template.IRouteGroup;
import com.alibaba.android.arouter.facade.template.IRouteRoot;

import java.util.Map;

/**
 * ARouter root of the "guide" routes, in arouter-compiler's naming (ARouter$$Root$$<module>): maps
 * the group to its ARouter$$Group class. Registered at start-up by app.nav.RouteRegistry.
 */
public class ARouter$$Root$$guide implements IRouteRoot {
  @Override
  public void loadInto(Map<String, Class<? extends IRouteGroup>> routes) {
    routes.put("guide", ARouter$$Group$$guide.class);
  }
}
