package com.ai.fly.user;

import tv.athena.core.axis.AxisProvider;

/**
 * Binds UserServiceInternal (the service is its own implementation).
 */
public final class UserServiceInternal$$AxisBinder implements AxisProvider<UserServiceInternal> {

    @Override
    public UserServiceInternal buildAxisPoint(Class<UserServiceInternal> spi) {
        return new UserServiceInternal();
    }
}
