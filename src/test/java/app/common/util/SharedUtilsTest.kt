/*
 * Exercises PrefsUtil's typed getters and setters and FileUtils' unzip, move and clear-directory
 * helpers against real files in a TemporaryFolder that JUnit deletes after each test. The zip test
 * writes its own archive, including an entry whose name climbs out of the target folder, then
 * checks both the count unzip returns and what lands on disk. The move tests check the boolean
 * result on success, on a missing source and when source and destination are the same path.
 */
package app.common.util

import app.media.util.FileUtils
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import java.io.File
import java.io.FileOutputStream
import java.util.zip.ZipEntry
import java.util.zip.ZipOutputStream

// The shared helpers alone: a plain Application, since these tests do not start the app.
@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class SharedUtilsTest {

    @get:Rule
    val tmp = TemporaryFolder()

    @Test
    fun prefsKeepWhatWasWrittenAndAnswerTheDefaultOtherwise() {
        // Before anything is written, the given default comes back unchanged.
        assertEquals("none", PrefsUtil.getString("lang", "none"))
        PrefsUtil.putString("lang", "en")
        PrefsUtil.putBoolean("first_start", false)
        PrefsUtil.putInt("launches", 3)
        assertEquals("en", PrefsUtil.getString("lang", "none"))
        assertFalse(PrefsUtil.getBoolean("first_start", true))
        assertEquals(3, PrefsUtil.getInt("launches", 0))
    }

    @Test
    fun unzipExtractsEntriesAndSkipsOnesOutsideTheTarget() {
        val zip = tmp.newFile("res.zip")
        ZipOutputStream(FileOutputStream(zip)).use { out ->
            for ((name, text) in listOf("a/config.json" to "{}", "b.txt" to "hi", "../evil.txt" to "x")) {
                out.putNextEntry(ZipEntry(name))
                out.write(text.toByteArray())
                out.closeEntry()
            }
        }
        val target = File(tmp.root, "out/res")
        // unzip answers the number of entries written: two of the three, with the escaping entry
        // not counted.
        assertEquals(2, FileUtils.unzip(zip.path, target.path))
        assertEquals("hi", File(target, "b.txt").readText())
        assertTrue(File(target, "a/config.json").isFile)
        assertFalse(File(tmp.root, "out/evil.txt").exists())
        // A missing archive gives 0 rather than an exception.
        assertEquals(0, FileUtils.unzip(File(tmp.root, "missing.zip").path, target.path))
    }

    @Test
    fun moveAndClearDirectory() {
        val src = tmp.newFile("clip.mp4").apply { writeText("data") }
        val dst = File(tmp.root, "export/clip.mp4")
        assertTrue(FileUtils.moveFile(src.path, dst.path))
        assertFalse(src.exists())
        assertEquals("data", dst.readText())

        // With false as the second argument the directory stays in place and only its contents go,
        // as the next two checks show.
        assertTrue(FileUtils.clearDirectory(dst.parent, false))
        assertTrue(dst.parentFile!!.isDirectory)
        assertFalse(dst.exists())
        // The source was moved away above, so a second move finds nothing and answers false.
        assertFalse(FileUtils.moveFile(src.path, dst.path))
    }

    @Test
    fun moveOntoItsOwnPathKeepsTheFile() {
        val clip = tmp.newFile("same.mp4").apply { writeText("data") }
        // Moving a file onto its own path counts as success and must leave its data in place.
        assertTrue(FileUtils.moveFile(clip.path, clip.path))
        assertEquals("data", clip.readText())
    }
}
