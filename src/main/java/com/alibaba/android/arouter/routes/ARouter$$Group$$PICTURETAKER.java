package com.alibaba.android.arouter.routes;

import com.alibaba.android.arouter.facade.enums.RouteType;
import com.alibaba.android.arouter.facade.model.RouteMeta;
import com.alibaba.android.arouter.facade.template.IRouteGroup;
import com.bi.minivideo.main.camera.localvideo.photopick.PictureTakerActivity;

import java.util.Map;

/**
 * ARouter route group "PICTURETAKER", written the way arouter-compiler generates it (the app has no
 * annotation-processor pass for ARouter): every @Route of the group with its target activity.
 * Extra keys map to their field's TypeKind ordinal. Loaded through ARouter$$Root$$PICTURETAKER.
 */
public class ARouter$$Group$$PICTURETAKER implements IRouteGroup {
  @Override
  public void loadInto(Map<String, RouteMeta> atlas) {
    atlas.put("/PICTURETAKER/Activity", RouteMeta.build(RouteType.ACTIVITY, PictureTakerActivity.class, "/PICTURETAKER/Activity", "PICTURETAKER", null, -1, -2147483648));
  }
}
