// Stand-in for com.yy.mobile.rapidboot.RapidBoot of the maker's "yy" mobile SDK (no registry serves
// it): holds the start-up stopwatch that screens use to time their set-up steps.
package com.yy.mobile.rapidboot;

import com.yy.mobile.util.Ticker;

public final class RapidBoot {
    public static final Ticker sTicker = new Ticker("RapidBoot");

    private RapidBoot() {
    }
}
