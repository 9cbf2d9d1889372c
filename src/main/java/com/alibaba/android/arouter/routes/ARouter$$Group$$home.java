package com.alibaba.android.arouter.routes;

import com.alibaba.android.arouter.facade.enums.RouteType;
import com.alibaba.android.arouter.facade.model.RouteMeta;
import com.alibaba.android.arouter.facade.template.IRouteGroup;
import com.ai.fly.material.home.category.MaterialCategoryActivity;

import java.util.Map;

/**
 * ARouter route group "home", written the way arouter-compiler generates it (the app has no
 * annotation-processor pass for ARouter): every @Route of the group with its target activity.
 * Extra keys map to their field's TypeKind ordinal. Loaded through ARouter$$Root$$home.
 */
public class ARouter$$Group$$home implements IRouteGroup {
  @Override
  public void loadInto(Map<String, RouteMeta> atlas) {
    atlas.put("/home/category", RouteMeta.build(RouteType.ACTIVITY, MaterialCategoryActivity.class, "/home/category", "home", new java.util.HashMap<String, Integer>(){{put("name", 8); put("type", 8); }}, -1, -2147483648));
  }
}
