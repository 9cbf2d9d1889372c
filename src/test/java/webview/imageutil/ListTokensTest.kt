/*
 * Parses the same one-element JSON array with Gson through both ThumbnailListToken and
 * ImageInfoListToken, checking that each yields a list of string maps.
 */
package webview.imageutil

import com.google.gson.Gson
import org.junit.Assert.assertEquals
import org.junit.Test

/** The list types the web page's image lists are read back with. */
class ListTokensTest {

    /**
     * The thumbnail value is checked only as an opaque string.
     */
    private val json = """[{"thumbnail":"aGk=","localFileName":"/sdcard/DCIM/a.jpg"}]"""

    @Test
    fun aThumbnailListIsReadBack() {
        val list: List<Map<String, String>> = Gson().fromJson(json, ThumbnailListToken().type)
        assertEquals("/sdcard/DCIM/a.jpg", list[0]["localFileName"])
    }

    @Test
    fun anImageInfoListIsReadBack() {
        val list: List<Map<String, String>> = Gson().fromJson(json, ImageInfoListToken().type)
        assertEquals("aGk=", list[0]["thumbnail"])
    }
}
