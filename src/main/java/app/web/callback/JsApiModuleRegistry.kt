/*
 * Keeps one JS API module per module name in a concurrent map; registering a name again releases
 * the module it replaces.
 */
package app.web.callback

import com.obdelia.webview.api.IJsApiModule
import java.util.concurrent.ConcurrentHashMap

internal object JsApiModuleRegistry {

    val modules: MutableMap<String, IJsApiModule> = ConcurrentHashMap()

    fun registerModule(iApiModule: IJsApiModule) {
        modules.remove(iApiModule.moduleName())?.release()
        modules.put(iApiModule.moduleName(), iApiModule)
    }
}
