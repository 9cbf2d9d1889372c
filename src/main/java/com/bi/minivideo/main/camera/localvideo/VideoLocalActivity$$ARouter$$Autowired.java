/*
 * Copies launch-intent extras into a VideoLocalActivity's routed fields when ARouter injects it. A
 * missing key leaves the field's current value as its own fallback. The two string fields are read
 * only when the intent has an extras bundle, and the "source_from" key fills sourceFrom.
 */
package com.bi.minivideo.main.camera.localvideo;

import com.alibaba.android.arouter.facade.service.SerializationService;
import com.alibaba.android.arouter.facade.template.ISyringe;
import com.alibaba.android.arouter.launcher.ARouter;

public class VideoLocalActivity$$ARouter$$Autowired implements ISyringe {
  private SerializationService serializationService;

  @Override
  public void inject(Object target) {
    serializationService = ARouter.getInstance().navigation(SerializationService.class);
    VideoLocalActivity substitute = (VideoLocalActivity)target;
    substitute.hashTag = substitute.getIntent().getLongExtra("hashTag", substitute.hashTag);
    substitute.musicTagId = substitute.getIntent().getExtras() == null ? substitute.musicTagId : substitute.getIntent().getExtras().getString("musicTagId", substitute.musicTagId);
    substitute.sourceFrom = substitute.getIntent().getExtras() == null ? substitute.sourceFrom : substitute.getIntent().getExtras().getString("source_from", substitute.sourceFrom);
    substitute.tab = substitute.getIntent().getIntExtra("tab", substitute.tab);
  }
}
