/*
 * Every public overload ends in toast, and the resource ones first resolve the id in toastRes with
 * the application context. toast drops empty text, maps the requested duration onto one of Toast's
 * two lengths, and shows the toast on the main thread, posting through mainHandler when called
 * from another thread. The many names are aliases whose bodies differ only in their default
 * length. Among the fixed-length aliases, only showTextLong and showResIdLong ask for LENGTH_LONG.
 */
package app.util.permission

import android.os.Handler
import android.os.Looper
import android.widget.Toast
import tv.athena.util.RuntimeInfo

/**
 * Shows toasts with the application context. Calls from any thread are posted to the main
 * thread. Text overloads take the text itself, the Int overloads a string resource id.
 */
object ToastUtil {

    /**
     * Bound to the main looper when the object is first initialised, so whatever it posts runs on
     * the UI thread, whichever thread posts it.
     */
    private val mainHandler = Handler(Looper.getMainLooper())

    @JvmStatic
    fun show(text: CharSequence?) = toast(text, Toast.LENGTH_SHORT)

    @JvmStatic
    fun show(resId: Int) = toastRes(resId, Toast.LENGTH_SHORT)

    /**
     * duration is Toast.LENGTH_SHORT or LENGTH_LONG; any other value is read as milliseconds.
     */
    @JvmStatic
    fun show(text: CharSequence?, duration: Int) = toast(text, duration)

    @JvmStatic
    fun showToast(text: CharSequence?) = toast(text, Toast.LENGTH_SHORT)

    @JvmStatic
    fun showToast(resId: Int) = toastRes(resId, Toast.LENGTH_SHORT)

    @JvmStatic
    fun showToast(text: CharSequence?, duration: Int) = toast(text, duration)

    @JvmStatic
    fun showToast(resId: Int, duration: Int) = toastRes(resId, duration)

    @JvmStatic
    fun showToastWithDuration(text: CharSequence?, duration: Int) = toast(text, duration)

    @JvmStatic
    fun showToastRes(resId: Int) = toastRes(resId, Toast.LENGTH_SHORT)

    @JvmStatic
    fun showToastRes(resId: Int, duration: Int) = toastRes(resId, duration)

    @JvmStatic
    fun showToastText(text: CharSequence?) = toast(text, Toast.LENGTH_SHORT)

    @JvmStatic
    fun showResource(resId: Int) = toastRes(resId, Toast.LENGTH_SHORT)

    @JvmStatic
    fun showText(text: CharSequence?) = toast(text, Toast.LENGTH_SHORT)

    @JvmStatic
    fun showTextLong(text: CharSequence?) = toast(text, Toast.LENGTH_LONG)

    @JvmStatic
    fun showTextRes(resId: Int) = toastRes(resId, Toast.LENGTH_SHORT)

    @JvmStatic
    fun showRes(resId: Int) = toastRes(resId, Toast.LENGTH_SHORT)

    @JvmStatic
    fun showResId(resId: Int) = toastRes(resId, Toast.LENGTH_SHORT)

    @JvmStatic
    fun showResIdLong(resId: Int) = toastRes(resId, Toast.LENGTH_LONG)

    @JvmStatic
    fun showResToast(resId: Int) = toastRes(resId, Toast.LENGTH_SHORT)

    @JvmStatic
    fun showMessage(text: CharSequence?) = toast(text, Toast.LENGTH_SHORT)

    @JvmStatic
    fun showMessageRes(resId: Int) = toastRes(resId, Toast.LENGTH_SHORT)

    @JvmStatic
    fun showInfo(resId: Int) = toastRes(resId, Toast.LENGTH_SHORT)

    @JvmStatic
    fun showHint(resId: Int) = toastRes(resId, Toast.LENGTH_SHORT)

    @JvmStatic
    fun showNotice(resId: Int) = toastRes(resId, Toast.LENGTH_SHORT)

    @JvmStatic
    fun showTip(resId: Int) = toastRes(resId, Toast.LENGTH_SHORT)

    @JvmStatic
    fun showSuccess(resId: Int) = toastRes(resId, Toast.LENGTH_SHORT)

    @JvmStatic
    fun showSuccessToast(text: CharSequence?) = toast(text, Toast.LENGTH_SHORT)

    @JvmStatic
    fun showSuccessToast(resId: Int) = toastRes(resId, Toast.LENGTH_SHORT)

    @JvmStatic
    fun showError(resId: Int) = toastRes(resId, Toast.LENGTH_SHORT)

    @JvmStatic
    fun showErrorText(text: CharSequence?) = toast(text, Toast.LENGTH_SHORT)

    @JvmStatic
    fun showErrorToast(text: CharSequence?) = toast(text, Toast.LENGTH_SHORT)

    @JvmStatic
    fun showErrorToast(resId: Int) = toastRes(resId, Toast.LENGTH_SHORT)

    @JvmStatic
    fun showErrorToastRes(resId: Int) = toastRes(resId, Toast.LENGTH_SHORT)

    /**
     * Shown only while RuntimeInfo.isDebug is set.
     */
    @JvmStatic
    fun showDebugToast(text: CharSequence?) {
        // isDebug is read on each call, not captured once.
        if (RuntimeInfo.isDebug) toast(text, Toast.LENGTH_SHORT)
    }

    private fun toastRes(resId: Int, duration: Int) {
        // getText keeps any styling from the resource. An unknown id throws
        // Resources.NotFoundException here, on the caller's thread, before anything is posted.
        toast(RuntimeInfo.getAppContext().getText(resId), duration)
    }

    private fun toast(text: CharSequence?, duration: Int) {
        // Empty text shows nothing.
        if (text.isNullOrEmpty()) return
        // Toast accepts only its two length constants; any other value counts as milliseconds,
        // split at 2000. For example, 1500 and 2000 give LENGTH_SHORT and 3500 gives LENGTH_LONG.
        // A value of 1 is LENGTH_LONG itself, not one millisecond, and 0 is LENGTH_SHORT.
        val length = when (duration) {
            Toast.LENGTH_SHORT, Toast.LENGTH_LONG -> duration
            else -> if (duration > 2000) Toast.LENGTH_LONG else Toast.LENGTH_SHORT
        }
        // On the main thread the toast is built and shown at once. From any other thread the text
        // and the chosen length are captured in the posted lambda and shown later.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            Toast.makeText(RuntimeInfo.getAppContext(), text, length).show()
        } else {
            mainHandler.post { Toast.makeText(RuntimeInfo.getAppContext(), text, length).show() }
        }
    }
}
