package com.alibaba.android.arouter.routes;

import com.alibaba.android.arouter.facade.enums.RouteType;
import com.alibaba.android.arouter.facade.model.RouteMeta;
import com.alibaba.android.arouter.facade.template.IRouteGroup;
import com.dralavo.velrenix.bgcategory.SydeZoCategoryActivity;

import java.util.Map;

/**
 * ARouter route group "template", written the way arouter-compiler generates it (the app has no
 * annotation-processor pass for ARouter): every @Route of the group with its target activity.
 * Extra keys map to their field's TypeKind ordinal. Loaded through ARouter$$Root$$template.
 */
public class ARouter$$Group$$template implements IRouteGroup {
  @Override
  public void loadInto(Map<String, RouteMeta> atlas) {
    atlas.put("/template/category", RouteMeta.build(RouteType.ACTIVITY, SydeZoCategoryActivity.class, "/template/category", "template", null, -1, -2147483648));
  }
}
