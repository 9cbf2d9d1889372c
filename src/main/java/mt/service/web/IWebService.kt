/*
 * Web contract built on CommonService: init with a Context, open a web view from a URL with an
 * optional title, and add, look up by name, or remove Listeners modules.
 */
package mt.service.web

import android.content.Context
import androidx.annotation.Keep
import app.common3.CommonService
import app.common3.Listeners

@Keep
interface IWebService : CommonService {

    fun init(context: Context)
    fun gotoWebView(context: Context?, url: String?)
    fun gotoWebView(context: Context?, url: String?, title: String?)
    fun addModule(module: Listeners)
    fun getModule(name: String): Listeners?
    fun removeModuleByName(name: String)
    fun removeModule(module: Listeners)
}
