/*
 * Implements Camera.PreviewCallback with an empty onPreviewFrame, so every preview frame is
 * ignored.
 */
package t.a.l.permission.listener

import android.hardware.Camera

class PreviewCallbackImpl : Camera.PreviewCallback {

  override fun onPreviewFrame(data: ByteArray?, camera: Camera?) {
  }
}
