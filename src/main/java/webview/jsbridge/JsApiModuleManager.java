/*
 * Keeps IJsApiModule instances in a map keyed by moduleName(), for lookup by name and for
 * releasing them all together.
 */
package webview.jsbridge;

import com.obdelia.webview.api.IJsApiModule;

import java.util.HashMap;
import java.util.Map;

import app.log.Logger;

// MODULE MANAGER
public class JsApiModuleManager implements JsApiRegistry {

    public Map<String, IJsApiModule> modules = new HashMap<>();

    public void registerModule(IJsApiModule module) {
        if (module.moduleName() == null || module.moduleName().length() <= 0) {
            Logger.warn("ApiModuleManager", "invalid module name, skip mapping.");
        } else {
            // A later module with the same name replaces the earlier one without releasing it.
            modules.put(module.moduleName(), module);
        }
    }

    public IJsApiModule getModule(String moduleName) {
        return modules.get(moduleName);
    }

    public void releaseAll() {
        // Every module is released before the map is cleared, so later lookups return null.
        for (Map.Entry<String, IJsApiModule> entry : modules.entrySet()) {
            entry.getValue().release();
        }
        modules.clear();
    }
}
