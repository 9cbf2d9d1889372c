/*
 * Turns player surface callbacks into one ready flag: true on any format or size change, false on
 * destruction. Creation alone does not mark it ready.
 */
package app.editor.ads

import android.view.SurfaceHolder
import com.yy.skymedia.SkyEditPlayerView

abstract class SurfaceStateHandler : SkyEditPlayerView.OnSurfaceHolderCallback {

  protected abstract fun setSurfaceReady(ready: Boolean)

  override fun surfaceCreated(holder: SurfaceHolder?) {}
  override fun surfaceChanged(holder: SurfaceHolder?, format: Int, width: Int, height: Int) {
    setSurfaceReady(true)
  }

  override fun surfaceDestroyed(holder: SurfaceHolder?) {
    setSurfaceReady(false)
  }
}
