/*
 * Round-trips a Component through SaveMeAPI.save and SaveMeAPI.restore using a Bundle. Component
 * inherits one @Save field from Base and declares two more, plus one field without the annotation.
 * The first test shows that the inherited field is saved too and that notSaved stays null on the
 * fresh target. The second test shows that restoring from an empty Bundle leaves an existing value
 * as it was.
 */
package saveme

import android.net.Uri
import android.os.Bundle
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import java.io.File

/** @Save fields of an input component, its superclasses included, survive a Bundle round trip. */
@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class SaveMeTest {

    open class Base {
        @Save
        @JvmField
        var file: File? = null
    }

    class Component : Base() {
        @Save
        @JvmField
        var uri: Uri? = null

        @Save
        @JvmField
        var flag = false

        @JvmField
        var notSaved: String? = null
    }

    @Test
    fun savedFieldsComeBackAndOthersAreLeftAlone() {
        val source = Component().apply {
            file = File("/tmp/a.png")
            uri = Uri.parse("file:///tmp/b.png")
            flag = true
            // Set on the source but not annotated, so it must not reach the target.
            notSaved = "x"
        }
        val bundle = Bundle()
        SaveMeAPI.save(source, bundle)

        val target = Component()
        SaveMeAPI.restore(target, bundle)
        assertEquals(File("/tmp/a.png"), target.file)
        assertEquals(Uri.parse("file:///tmp/b.png"), target.uri)
        assertEquals(true, target.flag)
        assertNull(target.notSaved)
    }

    @Test
    fun anEmptyBundleChangesNothing() {
        val target = Component().apply { flag = true }
        SaveMeAPI.restore(target, Bundle())
        assertEquals(true, target.flag)
    }
}
