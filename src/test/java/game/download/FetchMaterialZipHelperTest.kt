/*
 * Sets up a material as if it had already been fetched. A two-entry zip is written at the path
 * MaterialPaths gives for the item's md5, then unzipped with FetchMaterialZipHelper.unzipMaterial.
 * startMaterialDownload is then expected to call back exactly once, with state type 4.
 */
package game.download

import app.game.effect.material.MaterialItem
import app.game.effect.material.MaterialPaths
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import tv.athena.util.RuntimeInfo
import java.io.FileOutputStream
import java.util.zip.ZipEntry
import java.util.zip.ZipOutputStream

/** Material downloads: a material already on disk is not fetched again. */
@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class FetchMaterialZipHelperTest {

    @Test
    fun aMaterialAlreadyDownloadedAndUnzippedIsReportedAsThere() {
        RuntimeInfo.setAppContext(RuntimeEnvironment.getApplication())
        val item = MaterialItem(MaterialItem.Info().apply { url = "https://example.com/m.zip"; md5 = "9e107d9d372bb6826bd81d3542a419d6" })
        // Downloaded earlier: the zip sits where the download puts it, and it has been unzipped.
        item.zipPath = MaterialPaths.getMaterialZipPath(item.info.md5)
        // Two entries, each holding only its own name as content.
        ZipOutputStream(FileOutputStream(item.zipPath)).use { zip ->
            for (name in listOf("uiinfo.conf", "effect0.ofeffect")) {
                zip.putNextEntry(ZipEntry(name))
                zip.write(name.toByteArray())
                zip.closeEntry()
            }
        }
        FetchMaterialZipHelper.unzipMaterial(item)

        // Collects every state type the callback reports, so any extra state, such as a progress
        // step, would make the list differ from [4].
        val states = ArrayList<Int>()
        FetchMaterialZipHelper().startMaterialDownload(item) { states.add(it.type) }
        assertEquals(listOf(4), states)
    }
}
