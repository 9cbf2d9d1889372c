// Stand-in for the support-library class of this name (com.android.support 28), which the served SmartRefreshLayout
// 2.0.5 kernel AAR (io.github.scwang90:refresh-layout-kernel, built against the support library, meant to be jetified)
// links to. It hands on to the androidx class the app ships.
package android.support.v4.view;

public interface NestedScrollingParent extends androidx.core.view.NestedScrollingParent {
}
