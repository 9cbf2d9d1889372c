/*
 * Implements all three SurfaceHolder callbacks with empty bodies, so surface creation, changes and
 * destruction trigger no action.
 */
package t.a.l.permission.listener

import android.view.SurfaceHolder

class SurfaceCallback : SurfaceHolder.Callback {

  override fun surfaceChanged(holder: SurfaceHolder, format: Int, width: Int, height: Int) {
  }

  override fun surfaceCreated(holder: SurfaceHolder) {
  }

  override fun surfaceDestroyed(holder: SurfaceHolder) {
  }
}
