package com.alibaba.android.arouter.routes;

import com.alibaba.android.arouter.facade.enums.RouteType;
import com.alibaba.android.arouter.facade.model.RouteMeta;
import com.alibaba.android.arouter.facade.template.IRouteGroup;
import com.ai.fly.biz.material.edit.MaterialEditActivity;

import java.util.Map;

/**
 * ARouter route group "material", written the way arouter-compiler generates it (the app has no
 * annotation-processor pass for ARouter): every @Route of the group with its target activity.
 * Extra keys map to their field's TypeKind ordinal. Loaded through ARouter$$Root$$material.
 */
public class ARouter$$Group$$material implements IRouteGroup {
  @Override
  public void loadInto(Map<String, RouteMeta> atlas) {
    atlas.put("/material/edit", RouteMeta.build(RouteType.ACTIVITY, MaterialEditActivity.class, "/material/edit", "material", new java.util.HashMap<String, Integer>(){{put("bi_id", 8); }}, -1, -2147483648));
  }
}
