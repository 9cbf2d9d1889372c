// Binder of the YY mobile SDK's app-config service stand-in (com.yy.mobile.service.AppConfigService, not
// served by any registry): its values are the app's remote config (Firebase Remote Config, read through
// app.remoteconfig.RemoteConfigCenter), where the app keeps "ip_map", the hosts DomainReplaceUtil rewrites.
package com.yy.mobile.service;

import app.remoteconfig.RemoteConfigCenter;
import tv.athena.core.axis.AxisProvider;

public final class AppConfigService$$AxisBinder implements AxisProvider<AppConfigService> {

    @Override
    public AppConfigService buildAxisPoint(Class<AppConfigService> spi) {
        return (key, defValue) -> RemoteConfigCenter.INSTANCE.getString(key, defValue);
    }
}
