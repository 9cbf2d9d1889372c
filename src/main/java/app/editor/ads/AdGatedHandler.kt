/*
 * Gates an editor action behind an optional watch-ads dialog and an ad intercept. handleClick
 * either runs performAction at once or shows the dialog. The dialog's positive button asks the
 * editor bridge to intercept. When the ad finishes, onAdWatched sets adPending and runs the stored
 * pendingType.
 */
package app.editor.ads

import android.content.Context
import android.content.DialogInterface
import android.view.View
import app.media.util.AppUtil
import app.media.util.shouldShowAd
import app.media.util.shouldShowNumLock
import app.jalvevan.JalveVan
import com.yy.bi.videoeditor.interfaces.intercept.InterceptCallback
import com.yy.bi.videoeditor.pojo.InputBean
import com.yy.bi.videoeditor.widget.WatchAdsDialog

abstract class AdGatedHandler : InterceptCallback() {
  /**
   * 是否已经看过广告
   */
  var adPending = false
    private set
  /**
   * Assigned on every handleClick, even a throttled one, so onAdWatched runs the type of the
   * latest click.
   */
  private var pendingType: String = ""
  private var adsDialog: WatchAdsDialog? = null
  protected abstract fun getHostContext(): Context
  protected abstract fun getInputBean(): InputBean?
  protected abstract fun isAdsEnabled(): Boolean

  protected abstract fun performAction(type: String)

  protected open fun onDialogCancelled() {
  }

  override fun reset() {
    adPending = false
    super.reset()
  }

  override fun onAdWatched() {
    adPending = true
    performAction(pendingType)
  }

  fun handleClick(view: View, type: String) {
    pendingType = type
    if (!AppUtil.isThrottled(500L)) {
      if (shouldShowAd(getInputBean())) {
        // With the number lock shown, the dialog appears even after an ad was watched; otherwise a
        // true adPending skips the dialog.
        if (shouldShowNumLock(getInputBean())) {
          showWatchAdsDialog(view, type)
        } else if (adPending) {
          performAction(type)
        } else {
          showWatchAdsDialog(view, type)
        }
      } else {
        performAction(type)
      }
    }
  }

  private fun checkAdThenRun(view: View, type: String) {
    // A null bridge or a false result means no ad will run, so the action goes ahead now; true
    // leaves it to onAdWatched.
    if (JalveVan.getInstance().getEditorBridge()?.intercept(view, this) != true) {
      performAction(type)
    }
  }

  private fun showWatchAdsDialog(view: View, type: String) {
    if (isAdsEnabled()) {
      // The dialog is built once and reused, but its listener is replaced on each call so it
      // captures the current view and type.
      adsDialog = adsDialog ?: WatchAdsDialog(getHostContext())
      adsDialog?.setBtnClickListener(DialogInterface.OnClickListener { _, which ->
        when (which) {
          DialogInterface.BUTTON_NEGATIVE -> {
            onDialogCancelled()
            adsDialog?.dismiss()
          }

          DialogInterface.BUTTON_POSITIVE -> {
            checkAdThenRun(view, type)
            adsDialog?.dismiss()
          }
        }
      })
      adsDialog?.show()
    } else {
      checkAdThenRun(view, type)
    }
  }
}
