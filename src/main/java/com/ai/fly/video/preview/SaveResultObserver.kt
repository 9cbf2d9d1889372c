/*
 * Turns a nullable save result into a toast: success for true, an error for false, nothing for
 * null. One shared instance serves every observer.
 */
package com.ai.fly.video.preview

import androidx.lifecycle.Observer
import com.ai.fly.video.R
import app.util.permission.ToastUtil

class SaveResultObserver : Observer<Boolean?> {
    override fun onChanged(t: Boolean?) {
        t?.apply {
            if (this) {
                ToastUtil.showSuccess(R.string.str_save_success)
            } else {
                ToastUtil.showError(R.string.str_save_image_fail)
            }
        }
    }

    companion object {
        val instance = SaveResultObserver()
    }
}
