// Stand-in for lib.common.base.res.ResourceHelper of the maker's common base library (not served):
// reads resources through the application context.
package lib.common.base.res;

import tv.athena.util.RuntimeInfo;

public final class ResourceHelper {
    private ResourceHelper() {
    }

    public static String getString(int resId) {
        return RuntimeInfo.getAppContext().getString(resId);
    }
}
