/*
 * Replaces the "{name}" placeholder in the member that the keys array names. The same template is
 * then replaced a second time with another value.
 */
package app.lyric.util

import android.app.Application
import com.google.gson.JsonParser
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** A template text is replaced again from its original, so a second edit shows the new text. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class JsonTemplateReplacerTest {

    @Test
    fun topLevelMemberIsReplacedAgainWithNewText() {
        val json = JsonParser.parseString("""{"text":"Hi {name}!"}""")
        // One key entry naming the top-level member "text" and the placeholder to replace in it,
        // with both indexes 0.
        val keys = JsonParser.parseString("""[{"key":"text","replace_value":"{name}","start_index":0,"end_index":0}]""").asJsonArray
        JsonTemplateReplacer.replaceText("Bob", json, keys)
        assertEquals("Hi Bob!", json.asJsonObject.get("text").asString)
        // After the first call the stored text no longer contains "{name}", so this passes only if
        // the second call does not work on that replaced text.
        JsonTemplateReplacer.replaceText("Ann", json, keys)
        assertEquals("Hi Ann!", json.asJsonObject.get("text").asString)
    }
}
