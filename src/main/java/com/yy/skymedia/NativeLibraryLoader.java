/*
 * Loads skycore once, then creates and immediately destroys an OrangeFilter context, and sets a
 * flag so later calls do nothing.
 */
package com.yy.skymedia;

import com.orangefilter.OrangeFilter;

public class NativeLibraryLoader {
    private static boolean mOFInited = false;

    public static void load() {
        if (!mOFInited) {
            System.loadLibrary("skycore");
            OrangeFilter.destroyContext(OrangeFilter.createContext());
            mOFInited = true;
        }
    }
}
