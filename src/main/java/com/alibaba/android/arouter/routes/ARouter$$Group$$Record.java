package com.alibaba.android.arouter.routes;

import com.alibaba.android.arouter.facade.enums.RouteType;
import com.alibaba.android.arouter.facade.model.RouteMeta;
import com.alibaba.android.arouter.facade.template.IRouteGroup;
import com.bi.minivideo.main.camera.record.RecordActivity;

import java.util.Map;

/**
 * ARouter route group "Record", written the way arouter-compiler generates it (the app has no
 * annotation-processor pass for ARouter): every @Route of the group with its target activity.
 * Extra keys map to their field's TypeKind ordinal. Loaded through ARouter$$Root$$Record.
 */
public class ARouter$$Group$$Record implements IRouteGroup {
  @Override
  public void loadInto(Map<String, RouteMeta> atlas) {
    atlas.put("/Record/Activity/", RouteMeta.build(RouteType.ACTIVITY, RecordActivity.class, "/Record/Activity/", "Record", new java.util.HashMap<String, Integer>(){{put("materialId", 8); put("materialType", 8); put("materialIds", 8); put("hashTag", 4); put("musicTagId", 8); put("musicTagLocalPath", 8); put("musicTagLocalName", 8); put("source_from", 8); put("ext_push_id", 4); }}, -1, -2147483648));
  }
}
