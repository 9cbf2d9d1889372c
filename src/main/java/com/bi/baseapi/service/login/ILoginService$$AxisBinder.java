package com.bi.baseapi.service.login;

import com.ai.fly.login.LoginService;

import tv.athena.core.axis.Axis;
import tv.athena.core.axis.AxisProvider;

/**
 * Binds ILoginService to the app's login service (LoginServiceImpl implements both).
 */
public final class ILoginService$$AxisBinder implements AxisProvider<ILoginService> {

  @Override
  public ILoginService buildAxisPoint(Class<ILoginService> spi) {
    return (ILoginService) Axis.Companion.getService(LoginService.class);
  }
}
