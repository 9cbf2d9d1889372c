// Stand-in for the Facebook Android SDK (facebook-core/facebook-share, not rebuilt here: sharing goes to the
// Facebook app through a plain ACTION_SEND intent), only the members the app calls.
package com.facebook;

public class FacebookException extends RuntimeException {
    public FacebookException(String message) {
        super(message);
    }
}
