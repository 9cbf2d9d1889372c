package app.venus

import app.jalvevan.JalveVan

/**
 * The face and segmentation engine the template editor works with (JalveVan's Venus service).
 */
object VenusEngine {

    /**
     * Drops the engine instance the editor used, when its page closes, so that its models are not
     * held on; the next editor builds a fresh one.
     */
    @JvmStatic
    fun release() {
        JalveVan.getInstance().releaseVenus()
    }
}
