package push.config

import java.io.File

/** The images the user made in the template editor, for pushes that show the user's own work. */
interface PushMaterialConfig {
    fun getMaterialEditImages(): MutableList<File>?
}
