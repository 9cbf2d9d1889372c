/*
 * Provides a static entry point that starts the template session screen with the given config,
 * then asks the runtime to collect garbage.
 */
package app.velrenix

import android.content.Context
import com.dralavo.velrenix.bean.TemplateSessionConfig
import com.dralavo.velrenix.ui.VelreNixActivity

class VelreNixLauncher {

    companion object {
        @JvmStatic
        fun launch(context: Context, templateConfig: TemplateSessionConfig) {
            VelreNixActivity.startSession(context, templateConfig)
            Runtime.getRuntime().gc()
        }
    }
}
