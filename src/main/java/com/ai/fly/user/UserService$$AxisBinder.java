/*
 * Hands the service registry its UserService implementation: each buildAxisPoint call returns a
 * new UserServiceImpl and ignores the class argument.
 */
package com.ai.fly.user;

import app.share.constants.UserServiceImpl;

import tv.athena.core.axis.AxisProvider;

/**
 * @see com.ai.fly.user.UserService
 */
public final class UserService$$AxisBinder implements AxisProvider<com.ai.fly.user.UserService> {

    @Override
    public com.ai.fly.user.UserService buildAxisPoint(Class<com.ai.fly.user.UserService> axisPointClass) {
        return new UserServiceImpl();
    }
}
