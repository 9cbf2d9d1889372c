package com.alibaba.android.arouter.routes;

import com.alibaba.android.arouter.facade.enums.RouteType;
import com.alibaba.android.arouter.facade.model.RouteMeta;
import com.alibaba.android.arouter.facade.template.IRouteGroup;
import com.ai.fly.video.home.VideoCategoryActivity;
import com.ai.fly.video.preview.VideoPreviewActivity;

import java.util.Map;

/**
 * ARouter route group "moment", written the way arouter-compiler generates it (the app has no
 * annotation-processor pass for ARouter): every @Route of the group with its target activity.
 * Extra keys map to their field's TypeKind ordinal. Loaded through ARouter$$Root$$moment.
 */
public class ARouter$$Group$$moment implements IRouteGroup {
  @Override
  public void loadInto(Map<String, RouteMeta> atlas) {
    atlas.put("/moment/category", RouteMeta.build(RouteType.ACTIVITY, VideoCategoryActivity.class, "/moment/category", "moment", new java.util.HashMap<String, Integer>(){{put("title", 8); put("id", 3); }}, -1, -2147483648));
    atlas.put("/moment/preview", RouteMeta.build(RouteType.ACTIVITY, VideoPreviewActivity.class, "/moment/preview", "moment", new java.util.HashMap<String, Integer>(){{put("videoId", 4); }}, -1, -2147483648));
  }
}
