package com.alibaba.android.arouter.routes;

import com.alibaba.android.arouter.facade.enums.RouteType;
import com.alibaba.android.arouter.facade.model.RouteMeta;
import com.alibaba.android.arouter.facade.template.IRouteGroup;
import com.bi.minivideo.main.camera.localvideo.VideoLocalActivity;

import java.util.Map;

/**
 * ARouter route group "LocalVideo", written the way arouter-compiler generates it (the app has no
 * annotation-processor pass for ARouter): every @Route of the group with its target activity.
 * Extra keys map to their field's TypeKind ordinal. Loaded through ARouter$$Root$$LocalVideo.
 */
public class ARouter$$Group$$LocalVideo implements IRouteGroup {
  @Override
  public void loadInto(Map<String, RouteMeta> atlas) {
    atlas.put("/LocalVideo/Activity", RouteMeta.build(RouteType.ACTIVITY, VideoLocalActivity.class, "/LocalVideo/Activity", "LocalVideo", new java.util.HashMap<String, Integer>(){{put("hashTag", 4); put("musicTagId", 8); put("source_from", 8); put("tab", 3); }}, -1, -2147483648));
  }
}
