package app.editor.ads

import android.content.Context
import android.content.DialogInterface
import android.view.View
import app.media.util.AppUtil
import app.media.util.shouldShowAd
import app.media.util.shouldShowNumLock
import app.jalvevan.JalveVan
import app.jalvevan.intercept.InterceptCallback
import com.yy.bi.videoeditor.pojo.InputBean
import com.yy.bi.videoeditor.widget.WatchAdsDialog

/**
 * Gates an action behind an optional rewarded ad; once one ad is watched, later clicks skip the ad
 * until reset().
 */
abstract class AdGatedHandler : InterceptCallback() {
  /**
   * 是否已经看过广告
   */
  var adPending = false
    private set
  private var pendingType: String = ""
  private var adsDialog: WatchAdsDialog? = null
  protected abstract val hostContext: Context
  protected abstract val inputBean: InputBean?
  protected abstract val isAdsEnabled: Boolean

  protected abstract fun performAction(type: String)

  protected open fun onDialogCancelled() {
  }

  /**
   * Clearing adPending makes the next gated click ask for an ad again.
   */
  override fun reset() {
    adPending = false
    super.reset()
  }

  /**
   * Runs the type of the latest click, since handleClick always stores it first.
   */
  override fun onAdWatched() {
    adPending = true
    performAction(pendingType)
  }

  fun handleClick(view: View, type: String) {
    // Stored before the throttle check, so a throttled click still replaces the pending type.
    pendingType = type
    if (!AppUtil.throttled(500L)) {
      if (shouldShowAd(inputBean)) {
        // The num-lock case always shows the dialog, even when an ad was already watched.
        if (shouldShowNumLock(inputBean)) {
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

  /**
   * When the ad service intercepts, the action waits for onAdWatched; otherwise it runs now.
   */
  private fun checkAdThenRun(view: View, type: String) {
    if (!JalveVan.getInstance().adService.intercept(view, this)) {
      performAction(type)
    }
  }

  private fun showWatchAdsDialog(view: View, type: String) {
    if (isAdsEnabled) {
      // One dialog is reused, and its listener is replaced on each show, so buttons act on the
      // latest view and type.
      adsDialog = adsDialog ?: WatchAdsDialog(hostContext)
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
