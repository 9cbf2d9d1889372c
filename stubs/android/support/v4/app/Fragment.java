// Stand-in for android.support.v4.app.Fragment (com.android.support:support-fragment 28), which the served
// arouter-api 1.5.2 tests with instanceof when a route yields a fragment. The app's fragments are androidx
// ones, so no instance is ever of this type; it only lets ARouter's classes load and link.
package android.support.v4.app;

import android.os.Bundle;

public class Fragment {
    private Bundle arguments;

    public void setArguments(Bundle args) {
        this.arguments = args;
    }

    public Bundle getArguments() {
        return arguments;
    }
}
