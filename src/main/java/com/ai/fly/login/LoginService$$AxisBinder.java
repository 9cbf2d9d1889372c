/*
 * Binds LoginService to LoginServiceImpl.
 */
package com.ai.fly.login;

import app.login.LoginServiceImpl;

import tv.athena.core.axis.AxisProvider;

public final class LoginService$$AxisBinder implements AxisProvider<LoginService> {

  @Override
  public LoginService buildAxisPoint(Class<LoginService> spi) {
    // A new instance is built on every call, and spi is ignored.
    return new LoginServiceImpl();
  }
}
