// Stand-in for android.support.design.widget.InheritedTabLayout, a tab strip the app's local media
// screen uses from a support-library-era UI module that no registry serves. It is the served
// material TabLayout (com.google.android.material:material 1.4.0) under this name; Tab and the
// tab methods are TabLayout's own.
package android.support.design.widget;

import android.content.Context;
import android.util.AttributeSet;

import com.google.android.material.tabs.TabLayout;

public class InheritedTabLayout extends TabLayout {
    public InheritedTabLayout(Context context) {
        super(context);
    }

    public InheritedTabLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public InheritedTabLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
