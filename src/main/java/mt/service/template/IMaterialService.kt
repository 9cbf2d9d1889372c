/*
 * Contract for material handling: a mutable list of edit image files, current and last material as
 * untyped Any, domake with a path and parameter map, setup, and showing an intro.
 */
package mt.service.template

import android.content.Context
import androidx.annotation.Keep
import java.io.File

@Keep
interface IMaterialService {

    val materialEditImg: MutableList<File>
    fun currentMaterial(): Any?
    fun setLastMaterial(material: Any)
    fun domake(path: String, params: HashMap<String, Any?>)
    fun setup()
    fun showIntro(path: String, context: Context)
}
