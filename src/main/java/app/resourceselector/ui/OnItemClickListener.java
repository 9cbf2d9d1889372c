/*
 * Click callback whose default method does nothing; subclasses override onItemClick to react.
 */
package app.resourceselector.ui;

import android.util.SparseArray;
import android.view.View;

// 条目点击时的事件回调监听器
public class OnItemClickListener {
   public void onItemClick(View view, int position, SparseArray<String> loadErrors) {
   }
}
