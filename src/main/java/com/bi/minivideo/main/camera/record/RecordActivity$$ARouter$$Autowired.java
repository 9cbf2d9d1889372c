/*
 * Copies route extras from the RecordActivity's launch intent into its annotated fields when
 * ARouter injects it. Each field is read with its current value as the default. A missing key, or
 * an intent with no extras bundle at all, therefore leaves the value from the field initializer or
 * an earlier injection untouched.
 */
package com.bi.minivideo.main.camera.record;

import com.alibaba.android.arouter.facade.service.SerializationService;
import com.alibaba.android.arouter.facade.template.ISyringe;
import com.alibaba.android.arouter.launcher.ARouter;

public class RecordActivity$$ARouter$$Autowired implements ISyringe {
  private SerializationService serializationService;

  @Override
  public void inject(Object target) {
    serializationService = ARouter.getInstance().navigation(SerializationService.class);
    RecordActivity substitute = (RecordActivity)target;
    // The null check on getExtras guards the Bundle lookup. getString with a default returns that
    // default when the key is absent or maps to null.
    substitute.materialId = substitute.getIntent().getExtras() == null ? substitute.materialId : substitute.getIntent().getExtras().getString("materialId", substitute.materialId);
    substitute.materialType = substitute.getIntent().getExtras() == null ? substitute.materialType : substitute.getIntent().getExtras().getString("materialType", substitute.materialType);
    substitute.materialIds = substitute.getIntent().getExtras() == null ? substitute.materialIds : substitute.getIntent().getExtras().getString("materialIds", substitute.materialIds);
    // The two long fields use getLongExtra, which already falls back to the given default when the
    // extras or the key are missing, so they need no null check.
    substitute.hashTag = substitute.getIntent().getLongExtra("hashTag", substitute.hashTag);
    substitute.musicTagId = substitute.getIntent().getExtras() == null ? substitute.musicTagId : substitute.getIntent().getExtras().getString("musicTagId", substitute.musicTagId);
    substitute.musicTagLocalPath = substitute.getIntent().getExtras() == null ? substitute.musicTagLocalPath : substitute.getIntent().getExtras().getString("musicTagLocalPath", substitute.musicTagLocalPath);
    substitute.musicTagLocalName = substitute.getIntent().getExtras() == null ? substitute.musicTagLocalName : substitute.getIntent().getExtras().getString("musicTagLocalName", substitute.musicTagLocalName);
    substitute.sourceFrom = substitute.getIntent().getExtras() == null ? substitute.sourceFrom : substitute.getIntent().getExtras().getString("source_from", substitute.sourceFrom);
    substitute.extPushId = substitute.getIntent().getLongExtra("ext_push_id", substitute.extPushId);
  }
}
