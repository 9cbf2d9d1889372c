package com.bi.baseui.dfragment;

import java.io.Serializable;

/**
 * What a dialog fragment's content style shares: whether a touch outside (outsideCancelable) and
 * the back key (cancelable) close the dialog. Carried in the fragment's arguments, so it is
 * Serializable.
 */
public class DFContentStyle implements Serializable {
    public boolean outsideCancelable;
    public boolean cancelable;

    public DFContentStyle(boolean outsideCancelable, boolean cancelable) {
        this.outsideCancelable = outsideCancelable;
        this.cancelable = cancelable;
    }
}
