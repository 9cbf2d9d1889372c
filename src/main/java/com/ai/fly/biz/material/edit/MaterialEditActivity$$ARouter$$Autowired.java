/*
 * Fills MaterialEditActivity's biId from the "bi_id" intent extra when ARouter injects the target,
 * and keeps the field's current value when the intent has no extras or no such key.
 */
package com.ai.fly.biz.material.edit;

import com.alibaba.android.arouter.facade.service.SerializationService;
import com.alibaba.android.arouter.facade.template.ISyringe;
import com.alibaba.android.arouter.launcher.ARouter;

public class MaterialEditActivity$$ARouter$$Autowired implements ISyringe {
  private SerializationService serializationService;

  @Override
  public void inject(Object target) {
    serializationService = ARouter.getInstance().navigation(SerializationService.class);
    MaterialEditActivity substitute = (MaterialEditActivity)target;
    substitute.biId = substitute.getIntent().getExtras() == null ? substitute.biId : substitute.getIntent().getExtras().getString("bi_id", substitute.biId);
  }
}
