/*
 * Turns a boolean-and-message result into a success or error toast and ignores null results; one
 * shared instance is registered wherever it is observed.
 */
package com.ai.fly.video.look

import android.util.Pair
import androidx.lifecycle.Observer
import com.ai.fly.video.R
import app.util.permission.ToastUtil

class SaveResultObserver : Observer<Pair<Boolean, String?>> {

    companion object {
        val instance = SaveResultObserver()
    }

    override fun onChanged(result: Pair<Boolean, String?>?) {
        if (result == null) {
            return
        }
        if (result.first) ToastUtil.show(R.string.str_save_success) else ToastUtil.showError(R.string.str_save_image_fail)
    }

}
