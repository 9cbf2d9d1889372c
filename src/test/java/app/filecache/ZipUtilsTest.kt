/*
 * Exercises ZipUtils.unzip and the unzip runnable of DownLoadSDKMaterialProgressBar on archives
 * built in a TemporaryFolder. ZipUtils takes its listener through a static setListener call.
 * Outcomes are collected in lists, so both the kind and the number of callbacks are checked. The
 * second test checks that a bar still hears its own result after another bar is constructed.
 */
package app.filecache

import android.os.Looper
import com.ai.fly.view.DownLoadSDKMaterialProgressBar
import com.bi.basesdk.pojo.MaterialItem
import java.io.File
import java.io.FileOutputStream
import java.util.zip.ZipEntry
import java.util.zip.ZipOutputStream
import material.edit.file.MaterialFileInfo
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/** The SDK material download's unzip step (DownLoadSDKMaterialProgressBar): the archive unpacks beside itself. */
@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class ZipUtilsTest {
    @get:Rule
    val tmp = TemporaryFolder()

    @Test
    fun anArchiveWithFilesAtItsRootUnpacksIntoItsFolder() {
        // The archive has no .zip extension. Unpacking it into tmp.root is expected to place its
        // entries in a folder named after it, material/.
        val archive = File(tmp.root, "material")
        ZipOutputStream(FileOutputStream(archive)).use { zip ->
            zip.putNextEntry(ZipEntry("a.txt")); zip.write("one".toByteArray()); zip.closeEntry()
            zip.putNextEntry(ZipEntry("b.txt")); zip.write("two".toByteArray()); zip.closeEntry()
        }
        val outcomes = mutableListOf<String>()
        ZipUtils.setListener(object : ZipUtils.UnzipListener {
            override fun unZipComplete() { outcomes.add("complete") }
            override fun unZipError() { outcomes.add("error") }
        })

        ZipUtils.unzip(archive.path, tmp.root.path)

        // Exactly one complete callback and no error callback.
        assertEquals(listOf("complete"), outcomes)
        assertEquals("one", File(tmp.root, "material/a.txt").readText())
        assertEquals("two", File(tmp.root, "material/b.txt").readText())
    }

    @Test
    fun aBarHearsItsOwnUnzipEvenAfterASecondBarIsCreated() {
        val archive = File(tmp.root, "material")
        ZipOutputStream(FileOutputStream(archive)).use { zip ->
            zip.putNextEntry(ZipEntry("a.txt")); zip.write("one".toByteArray()); zip.closeEntry()
        }
        val context = RuntimeEnvironment.getApplication()
        val first = DownLoadSDKMaterialProgressBar(context)
        // The first bar is set up and given the listener before the second bar exists.
        first.initData(MaterialItem(), MaterialFileInfo().apply { muted = true })
        val outcomes = mutableListOf<String>()
        first.setLoadSDKMaterialCallbackListener(object : DownLoadSDKMaterialProgressBar.LoadSDKMaterialListener {
            override fun onLoadSuccess() { outcomes.add("loaded") }
            override fun onLoadFailed() { outcomes.add("failed") }
        })
        // Created and dropped at once. Only its construction after the first bar's registration
        // matters.
        DownLoadSDKMaterialProgressBar(context)

        // The runnable runs directly on the test thread with the first bar as its owner. Any
        // result posted to the main looper is delivered by the idle() that follows.
        DownLoadSDKMaterialProgressBar.UnzipRunnable(first, archive.path).run()
        shadowOf(Looper.getMainLooper()).idle()

        // One success, heard by the first bar's listener.
        assertEquals(listOf("loaded"), outcomes)
    }
}
