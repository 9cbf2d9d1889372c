package app.common.ui.navigation;

import com.bi.baseui.bottomnavi.BottomNavigationItem;

/**
 * A bottom-bar item that only reports a click (BottomNavigationBar.TabClickListener) and never
 * becomes the selected tab.
 */
public class ClickNavigationItem extends BottomNavigationItem {
}
