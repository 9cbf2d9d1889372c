/*
 * ARouter calls inject to copy the "name" and "type" string extras of the activity's intent into
 * categoryName and categoryType. When the intent has no extras bundle, or a key is absent, each
 * field keeps its current value. The target is cast directly to MaterialCategoryActivity, so any
 * other target type throws ClassCastException.
 */
package com.ai.fly.material.home.category;

import com.alibaba.android.arouter.facade.service.SerializationService;
import com.alibaba.android.arouter.facade.template.ISyringe;
import com.alibaba.android.arouter.launcher.ARouter;

public class MaterialCategoryActivity$$ARouter$$Autowired implements ISyringe {
  private SerializationService serializationService;

  @Override
  public void inject(Object target) {
    serializationService = ARouter.getInstance().navigation(SerializationService.class);
    MaterialCategoryActivity substitute = (MaterialCategoryActivity)target;
    substitute.categoryName = substitute.getIntent().getExtras() == null ? substitute.categoryName : substitute.getIntent().getExtras().getString("name", substitute.categoryName);
    substitute.categoryType = substitute.getIntent().getExtras() == null ? substitute.categoryType : substitute.getIntent().getExtras().getString("type", substitute.categoryType);
  }
}
