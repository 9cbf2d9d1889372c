/*
 * Tests PackerNg.readChannel and PackerNg.parse on zip files written here, whose comment holds
 * key=value pairs. A missing file, or one without a comment, gives null. Parse splits on newlines
 * and semicolons, trims around '=', splits only at the first '=' and drops pieces that have none.
 */
package tv.athena.util

import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import java.io.File
import java.io.FileOutputStream
import java.util.zip.ZipEntry
import java.util.zip.ZipOutputStream

/** The channel an APK carries in its zip comment decides the app's reported channel. */
class PackerNgTest {

    @get:Rule
    val tmp = TemporaryFolder()

    /**
     * Always creates tmp's app.apk, and TemporaryFolder.newFile fails if that file already exists,
     * so it can be called only once per test.
     */
    private fun apk(comment: String?): File {
        val f = tmp.newFile("app.apk")
        ZipOutputStream(FileOutputStream(f)).use { zip ->
            zip.putNextEntry(ZipEntry("AndroidManifest.xml"))
            zip.write(byteArrayOf(1, 2, 3))
            zip.closeEntry()
            if (comment != null) zip.setComment(comment)
        }
        return f
    }

    @Test
    fun channelIsReadFromTheComment() {
        assertEquals("googleplay", PackerNg.readChannel(apk("channel=googleplay;build=7")))
    }

    @Test
    fun noCommentOrNoChannelGivesNull() {
        assertNull(PackerNg.readChannel(apk(null)))
        assertNull(PackerNg.readChannel(File(tmp.root, "missing.apk")))
    }

    @Test
    fun pairsSplitOnNewlinesAndSemicolons() {
        assertEquals(mapOf("a" to "1", "b" to "2", "c" to "x=y"), PackerNg.parse("a=1\nb = 2;c=x=y;junk"))
    }
}
