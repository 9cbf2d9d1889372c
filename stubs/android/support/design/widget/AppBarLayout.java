// Stand-in for the support design-library class of this name (com.android.support:design 28), which the served
// SmartRefreshLayout 2.0.5 kernel AAR (io.github.scwang90:refresh-layout-kernel, built against the support library,
// meant to be jetified) links to when it checks for a CoordinatorLayout parent. No view of the app is of this type.
package android.support.design.widget;

public class AppBarLayout extends com.google.android.material.appbar.AppBarLayout {
    public interface OnOffsetChangedListener {
        void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset);
    }

    public AppBarLayout(android.content.Context context) {
        super(context);
    }

    /** Hands the offset changes of this bar on to the support-style listener. */
    public void addOnOffsetChangedListener(final OnOffsetChangedListener listener) {
        super.addOnOffsetChangedListener((com.google.android.material.appbar.AppBarLayout.OnOffsetChangedListener)
                (bar, offset) -> listener.onOffsetChanged(AppBarLayout.this, offset));
    }
}
