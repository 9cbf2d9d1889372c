/*
 * Tests for the Venus model service, run under Robolectric. Axis builds VenusResourceServiceImpl,
 * which starts with no type ready. Model records go into an in-memory Room database and come back
 * as beans. A comparator orders model versions newest first. A model zip written at the service's
 * zip path is unzipped into its version directory, after which the model counts as ready.
 */
package com.dralavo.venus

import androidx.room.Room
import org.robolectric.RuntimeEnvironment
import app.venus.VenusModelComparator
import app.venus.model.VenusModelBean
import app.venus.model.VenusResult
import base.shared.rx.adapter.CallObservableAdapter
import base.shared.venus.unzip.UnzipCall
import com.dralavo.venus.db.VenusModelDatabase
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import tv.athena.core.axis.Axis
import java.io.File
import java.util.zip.ZipEntry
import java.util.zip.ZipOutputStream

/** The Venus model service: built by Axis, its record store, file layout, ordering and unzip step. */
@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class VenusResourceServiceTest {

    /**
     * The Robolectric application context; the service derives every zip and model path from it.
     */
    private val context: android.content.Context = RuntimeEnvironment.getApplication()

    /**
     * The md5 is a fixed value that matches no zip the tests write. The type names the zip in the
     * url. The two default file names become the zip entries in the unzip test.
     */
    private fun model(type: String, version: String, files: List<String> = listOf("a.bin", "b.bin")) =
        VenusModelBean(files, "0123456789abcdef0123456789abcdef", version, "http://127.0.0.1:1/$type.zip", type)

    @Test
    fun axisBuildsTheImplementationAndInitRuns() {
        // The application sets this at start-up; init reads the network type through it.
        tv.athena.util.RuntimeInfo.setAppContext(context)
        // Apps started by earlier tests may have loaded models into the shared instance: a fresh one.
        Axis.destroyService(VenusResourceService::class.java)
        val service = Axis.getService(VenusResourceService::class.java)
        assertTrue(service is VenusResourceServiceImpl)
        service!!.init(context)
        // Nothing is loaded yet, so no type is ready.
        assertFalse(service.isHadLoadListSuccess("venus"))
        assertEquals(null, service.getVenusModelBean("venus"))
    }

    @Test
    fun recordsRoundTripThroughTheDatabase() {
        val db = Room.inMemoryDatabaseBuilder(context, VenusModelDatabase::class.java).allowMainThreadQueries().build()
        val dao = db.getVenusModelDao()
        dao.insertRecord(VenusResourceService.toVenusModelRecord(model("hair", "1.0")))
        dao.insertRecord(VenusResourceService.toVenusModelRecord(model("sky", "1.2")))
        // After this update the table still holds two records, so the update replaced the existing
        // hair row instead of adding a third.
        dao.updateRecord(VenusResourceService.toVenusModelRecord(model("hair", "1.1")))
        val records = dao.queryAllRecords().associateBy { it.type }
        assertEquals(2, records.size)
        val hair = VenusResourceService.toModelBean(records.getValue("hair"))
        assertEquals("1.1", hair.version)
        assertEquals(listOf("a.bin", "b.bin"), hair.fileList)
        dao.deleteRecord(records.getValue("sky"))
        assertEquals(listOf("hair"), dao.queryAllRecords().map { it.type })
        db.close()
    }

    @Test
    fun newestVersionSortsFirst() {
        // Versions compare by number, not as text: 1.10 ranks above 1.3 because 10 > 3, though as
        // strings it would sort below. The empty version sorts last.
        val list = mutableListOf(model("venus", "1.2"), model("venus", "1.10"), model("venus", ""), model("venus", "1.3"))
        list.sortWith(VenusModelComparator())
        assertEquals(listOf("1.10", "1.3", "1.2", ""), list.map { it.version })
    }

    @Test
    fun unzippedModelIsReadyInItsVersionDirectory() {
        val bean = model("segment", "2.0")
        val zip = File(VenusResourceService.getZipPath(context, bean))
        zip.parentFile!!.mkdirs()
        // Each entry holds its own name as content, so a.bin reads "a.bin" after unzipping, which
        // the last assertion checks.
        ZipOutputStream(zip.outputStream()).use { out ->
            for (name in bean.fileList) {
                out.putNextEntry(ZipEntry(name))
                out.write(name.toByteArray())
                out.closeEntry()
            }
        }
        val dir = VenusResourceService.getModelDir(context, bean)
        // The model directory ends in type/version, here segment/2.0.
        assertTrue(dir.endsWith("segment/2.0"))
        assertFalse(VenusResourceService.isModelReady(context, bean))
        // The md5 in the bean is not the zip's, so the zip does not count as downloaded.
        assertFalse(VenusResourceService.isZipDownloaded(context, bean))

        // The adapter turns the call into an Observable, and blockingGet waits for it to complete.
        // Every emission before the last must carry status 4 and a progress that starts from the
        // 0.85 passed in and stays at or below 0.97. The last emission carries status 6.
        val results = CallObservableAdapter.adapt(UnzipCall(zip.path, dir, "segment", bean.zipUrl, 0.85f))
            .toList().blockingGet()
        val last: VenusResult = results.last()
        assertEquals(6, last.status)
        assertTrue(results.dropLast(1).all { it.status == 4 && it.progress in 0.85f..0.97f })
        assertTrue(VenusResourceService.isModelReady(context, bean))
        // The zip path from getZipPath is named by the bean's md5, which getZipFileName reads
        // back.
        assertEquals(bean.md5, VenusResourceService.getZipFileName(zip.path))
        // getFileName returns the last path segment, which here is the version.
        assertEquals("2.0", VenusResourceService.getFileName(dir))
        assertNotNull(File(dir, "a.bin").takeIf { it.readText() == "a.bin" })
    }
}
