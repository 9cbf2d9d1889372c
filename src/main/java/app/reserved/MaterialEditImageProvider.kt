/*
 * Supplies the push client with the material-edit images held by the registered
 * MaterialEditService.
 */
package app.reserved

import com.ai.fly.material.edit.MaterialEditService
import push.config.PushMaterialConfig
import java.io.File
import tv.athena.core.axis.Axis

class MaterialEditImageProvider : PushMaterialConfig {
    override fun getMaterialEditImages(): MutableList<File>? {
        // Returns null when no MaterialEditService is registered.
        return Axis.getService(MaterialEditService::class.java)?.getMaterialEditImg()
    }
}
