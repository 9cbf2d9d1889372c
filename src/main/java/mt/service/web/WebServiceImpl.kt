package mt.service.web

import android.app.Activity
import android.content.Context
import app.common.util.ActivityUtils
import app.common3.Listeners
import com.dralavo.webview.WebViewService
import tv.athena.annotation.ServiceRegister
import tv.athena.core.axis.Axis

/**
 * Opens web pages in the app's own web view screen (WebViewService) and keeps the modules added
 * to it by name.
 */
@ServiceRegister(serviceInterface = IWebService::class)
class WebServiceImpl : IWebService {
    private val modules = LinkedHashMap<String, Listeners>()
    private var context: Context? = null

    override fun init(context: Context) {
        this.context = context.applicationContext
    }

    override fun gotoWebView(context: Context?, url: String?) {
        gotoWebView(context, url, null)
    }

    /** Does nothing without a page address or an activity to start the screen from. */
    override fun gotoWebView(context: Context?, url: String?, title: String?) {
        val activity = (context as? Activity) ?: ActivityUtils.getActivity(context) ?: return
        if (url.isNullOrEmpty()) return
        Axis.getService(WebViewService::class.java)?.gotoWebView(activity, title.orEmpty(), url)
    }

    override fun addModule(module: Listeners) {
        modules[module.moduleName()] = module
    }

    override fun getModule(name: String): Listeners? = modules[name]

    override fun removeModuleByName(name: String) {
        modules.remove(name)
    }

    override fun removeModule(module: Listeners) {
        modules.values.remove(module)
    }
}
