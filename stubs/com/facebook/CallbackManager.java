// Stand-in for the Facebook Android SDK (facebook-core/facebook-share, not rebuilt here: sharing goes to the
// Facebook app through a plain ACTION_SEND intent), only the members the app calls.
package com.facebook;

import android.content.Intent;

/** Routes activity results to the callbacks registered under their request codes. */
public interface CallbackManager {
    boolean onActivityResult(int requestCode, int resultCode, Intent data);

    class Factory {
        public static CallbackManager create() {
            return new com.facebook.internal.CallbackManagerImpl();
        }
    }
}
