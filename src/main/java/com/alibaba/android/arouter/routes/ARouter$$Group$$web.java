package com.alibaba.android.arouter.routes;

import com.alibaba.android.arouter.facade.enums.RouteType;
import com.alibaba.android.arouter.facade.model.RouteMeta;
import com.alibaba.android.arouter.facade.template.IRouteGroup;
import com.dralavo.webview.CommonWebViewActivity;
import com.dralavo.webview.ExWebViewDelegateActivity;

import java.util.Map;

/**
 * ARouter route group "web", written the way arouter-compiler generates it (the app has no
 * annotation-processor pass for ARouter): every @Route of the group with its target activity.
 * Extra keys map to their field's TypeKind ordinal. Loaded through ARouter$$Root$$web.
 */
public class ARouter$$Group$$web implements IRouteGroup {
  @Override
  public void loadInto(Map<String, RouteMeta> atlas) {
    atlas.put("/web/interweb", RouteMeta.build(RouteType.ACTIVITY, CommonWebViewActivity.class, "/web/interweb", "web", new java.util.HashMap<String, Integer>(){{put("url", 8); put("title", 8); }}, -1, -2147483648));
    atlas.put("/web/exweb", RouteMeta.build(RouteType.ACTIVITY, ExWebViewDelegateActivity.class, "/web/exweb", "web", new java.util.HashMap<String, Integer>(){{put("url", 8); }}, -1, -2147483648));
  }
}
