package app.livedata2.launch

import app.core.base.init.Initializable

/** Holds the process-wide initializer that media screens run before they start. */
class Launcher {
    companion object {
        @Volatile
        var initializer: Initializable? = null
    }
}
