/*
 * A single process-wide EditorBridge that forwards both calls to whichever delegate was set last.
 * With no delegate, intercept and canIntercept return false. MaterialInputInterceptor registers
 * itself in loadAd and clears itself in release.
 */
package ad.material.input

import android.view.View
import com.yy.bi.videoeditor.interfaces.intercept.EditorBridge
import com.yy.bi.videoeditor.interfaces.intercept.InterceptCallback
import com.yy.bi.videoeditor.pojo.InputBean

// 素材交互拦截委托
object InterceptorHolder : EditorBridge {

    private var delegate: EditorBridge? = null

    override fun intercept(view: View?, callback: InterceptCallback?): Boolean {
        return delegate?.intercept(view, callback)
            ?: false
    }

    override fun canIntercept(bean: InputBean?): Boolean {
        return delegate?.canIntercept(bean) ?: false
    }

    fun clearDelegate() {
        delegate = null
    }

    fun setDelegate(interceptor: EditorBridge) {
        delegate = interceptor
    }

}
