package com.alibaba.android.arouter.routes;

import com.alibaba.android.arouter.facade.enums.RouteType;
import com.alibaba.android.arouter.facade.model.RouteMeta;
import com.alibaba.android.arouter.facade.template.IRouteGroup;
import com.bi.minivideo.main.GuideRecordActivity;

import java.util.Map;

/**
 * ARouter route group "guide", written the way arouter-compiler generates it (the app has no
 * annotation-processor pass for ARouter): every @Route of the group with its target activity.
 * Extra keys map to their field's TypeKind ordinal. Loaded through ARouter$$Root$$guide.
 */
public class ARouter$$Group$$guide implements IRouteGroup {
  @Override
  public void loadInto(Map<String, RouteMeta> atlas) {
    atlas.put("/guide/activity", RouteMeta.build(RouteType.ACTIVITY, GuideRecordActivity.class, "/guide/activity", "guide", null, -1, -2147483648));
  }
}
