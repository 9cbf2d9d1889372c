/*
 * Click listener that drops clicks while AppUtil.isThrottled(500L) is true. Otherwise it runs
 * onViewClicked directly, or, when an ad should show, lets the editor bridge intercept first; a
 * finished ad replays onViewClicked with the stored clickedView.
 */
package app.editor.ads

import android.view.View
import app.media.util.AppUtil
import app.media.util.shouldShowAd
import app.jalvevan.JalveVan
import com.yy.bi.videoeditor.interfaces.intercept.InterceptCallback
import com.yy.bi.videoeditor.pojo.InputBean

abstract class DebouncedClickHandler : InterceptCallback(), View.OnClickListener {
  private var clickedView: View? = null
  protected abstract fun getInputBean(): InputBean?
  protected abstract fun onViewClicked(view: View?)

  override fun onAdWatched() {
    onViewClicked(clickedView)
  }

  override fun onClick(v: View) {
    if (!AppUtil.isThrottled(500L)) {
      clickedView = v
      if (shouldShowAd(getInputBean())) {
        if (JalveVan.getInstance().editorBridge?.intercept(v, this) != true) {
          onViewClicked(v)
        }
      } else {
        onViewClicked(v)
      }
    }
  }
}
