// Stand-in for android.support.v4.app.ActivityOptionsCompat (com.android.support:support-compat 28), the
// parameter type of the served arouter-api 1.5.2 Postcard.withOptionsCompat. It wraps androidx's class.
package android.support.v4.app;

import android.os.Bundle;

public class ActivityOptionsCompat {
    private final androidx.core.app.ActivityOptionsCompat impl;

    public ActivityOptionsCompat(androidx.core.app.ActivityOptionsCompat impl) {
        this.impl = impl;
    }

    public Bundle toBundle() {
        return impl == null ? null : impl.toBundle();
    }
}
