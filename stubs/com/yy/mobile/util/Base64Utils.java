// Stand-in for com.yy.mobile.util.Base64Utils from the maker's "yy" mobile SDK, which no registry serves:
// Base64 decoding, handed on to android.util.Base64 (the flags are android.util.Base64's).
package com.yy.mobile.util;

import android.util.Base64;

public final class Base64Utils {

    private Base64Utils() {
    }

    public static byte[] decode(String str, int flags) {
        return Base64.decode(str, flags);
    }
}
