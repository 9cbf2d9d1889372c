/*
 * Plain data for one bottom bar entry, which BottomNavigationBar.createTab copies into a tab.
 */
package com.bi.baseui.bottomnavi;

import androidx.annotation.DrawableRes;

public class BottomNavigationItem {

    public enum Mode {
        ICON,
        ICON_AND_TEXT
    }

    public Mode mode;
    public @DrawableRes
    int selectRes;
    public @DrawableRes
    int unSelectRes;
    public String text;
}
