/*
 * Binds ABTestService to AbTestServiceImpl: buildAxisPoint ignores the class argument and returns
 * a new instance on every call.
 */
package com.ai.fly.base.service;

import app.core.service.AbTestServiceImpl;

import tv.athena.core.axis.AxisProvider;

public final  class  ABTestService$$AxisBinder implements AxisProvider<ABTestService>{
    @Override
    public ABTestService buildAxisPoint(Class<ABTestService> serviceClass) {
        return  new AbTestServiceImpl();
    }
}
