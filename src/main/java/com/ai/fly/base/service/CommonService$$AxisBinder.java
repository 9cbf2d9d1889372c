/*
 * Binds CommonService to CommonServiceImpl: buildAxisPoint ignores the class argument and returns
 * a new instance on every call.
 */
package com.ai.fly.base.service;

import app.core.service.CommonServiceImpl;

import tv.athena.core.axis.AxisProvider;

public final  class  CommonService$$AxisBinder implements AxisProvider<CommonService>{
    @Override
    public CommonService buildAxisPoint(Class<CommonService> serviceClass) {
        return  new CommonServiceImpl();
    }
}
