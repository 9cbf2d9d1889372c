package app.objectbox.base

import android.app.Application
import app.objectbox.store.LocalVideoAccessor
import app.video.main.draft.DraftDirectory
import com.bi.baseapi.service.objectbox.IObjectBoxService
import com.bi.minivideo.opt.EditPrivate
import com.bi.minivideo.opt.ExposePrivate
import com.bi.minivideo.opt.LocalVideo
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import tv.athena.core.axis.Axis
import tv.athena.util.RuntimeInfo

/**
 * The draft store the edit screen keeps drafts in: IObjectBoxService (ObjectBox over the app's
 * entities) is found through Axis, a new draft gets its record/edit/export parts, and what the edit
 * screen writes through DraftDirectory is read back from the box, not only from the cache.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class DraftStoreTest {

    @Test
    fun draftIsKeptWithItsParts() {
        RuntimeInfo.setAppContext(RuntimeEnvironment.getApplication())
        val service = Axis.getService(IObjectBoxService::class.java)
        assertNotNull(service)
        assertEquals("0", service!!.getBoxStoreName())

        assertNotNull(service.boxFor(LocalVideo::class.java))
        val accessor = LocalVideoAccessor.getInstance()
        val draft: LocalVideo = accessor.createLocalVideo()
        assertTrue(draft.id > 0)

        val dir = DraftDirectory()
        val edit: EditPrivate = dir.getEditPrivate(draft.id)
        edit.musicPath = "/music/a.mp3"
        edit.mMusicRate = 0.5f
        edit.mAudioRate = 0.25f
        dir.updateEditPrivate(draft.id, edit)
        val expose: ExposePrivate = dir.getExposePrivate(draft.id)
        expose.filter = "[]"
        dir.updateExposePrivate(draft.id, expose)
        dir.updateStatus(draft.id, 1)

        // Read from the box itself, past the accessor's cache.
        val stored = service.boxFor(LocalVideo::class.java).get(draft.id)
        assertEquals(1, stored.status)
        assertEquals("/music/a.mp3", stored.edit.target.musicPath)
        assertEquals(0.5f, stored.edit.target.mMusicRate, 0f)
        assertEquals(0.25f, stored.edit.target.mAudioRate, 0f)
        assertEquals("[]", stored.expose.target.filter)
        assertNotNull(stored.record.target)
        assertEquals(draft.id, stored.edit.target.parent.targetId)
    }
}
