// Binder of the klog SDK's log service stand-in (tv.athena.klog.impl.LogServiceImpl).
package tv.athena.klog.api;

import tv.athena.core.axis.AxisProvider;

public final class ILogService$$AxisBinder implements AxisProvider<ILogService> {

    @Override
    public ILogService buildAxisPoint(Class<ILogService> spi) {
        return new tv.athena.klog.impl.LogServiceImpl();
    }
}
