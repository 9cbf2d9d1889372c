/*
 * Drives the music store end to end under Robolectric. A StubServer is started once for the whole
 * class from catalogue.json, and each test reaches the store the way the record screen does: it
 * builds MainActivity and calls ActivityNavigator.startMusicStore. Each activity the code under
 * test starts is read back from the starter's shadow, rebuilt with Robolectric from the captured
 * intent, and then driven by clicks. waitFor pumps the main looper until asynchronous loads land.
 * The @Before step drops Axis services so they are rebuilt, and the ffmpeg and ffprobe tests need
 * those programs on the machine running them.
 */
package com.bi.musicstore.music

import android.Manifest
import android.app.Activity
import android.app.AlertDialog
import android.content.DialogInterface
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Environment
import android.widget.Button
import android.view.KeyEvent
import android.view.View
import android.widget.EditText
import android.widget.HorizontalScrollView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import app.common.account.SignInActivity
import app.nav.ActivityNavigator
import com.ai.fly.login.LoginActivity
import com.ai.fly.login.LoginService
import com.ai.fly.base.service.CommonService
import com.ai.fly.biz.main.MainActivity
import com.bi.musicstore.R
import com.bi.musicstore.music.player.MSAudioPlayer
import com.bi.musicstore.music.ui.MusicCategoryActivity
import com.bi.musicstore.music.ui.MusicFeaturedFragment
import com.bi.musicstore.music.ui.MusicSearchActivity
import com.bi.musicstore.music.ui.MusicStoreActivity
import com.bi.musicstore.music.ui.MusicUploadActivity
import com.bi.musicstore.music.ui.adapter.MusicFeaturedAdapter
import com.bi.musicstore.music.ui.vm.MusicUploadViewModel
import com.bi.musicstore.music.utils.MSLoadStatus
import com.bi.musicstorewrapper.IMusicStoreService
import com.bi.musicstorewrapper.MusicStoreServiceImpl
import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowLooper
import stubserver.StubServer
import tv.athena.core.axis.Axis
import java.io.File
import java.util.concurrent.TimeUnit

/** The music store as the record screen's music entry opens it, on the stand-in server's music.json. */
@RunWith(RobolectricTestRunner::class)
class MusicStoreJobsTest {

    /**
     * One server is shared by every test in the class. It is nullable so that stopServer still
     * runs without failing when startServer threw before assigning it.
     */
    companion object {
        private var server: StubServer? = null

        @BeforeClass
        @JvmStatic
        fun startServer() {
            // getResource returns null for a missing resource, so the !! fails the whole class
            // here, before any test runs.
            val file = File(MusicStoreJobsTest::class.java.getResource("/stubserver/catalogue.json")!!.toURI())
            server = StubServer(file).also { it.start() }
        }

        @AfterClass
        @JvmStatic
        fun stopServer() {
            // The safe call makes this a no-op when the server was never created.
            server?.stop()
        }
    }

    /**
     * A getter, so each use reads the application Robolectric created for the current test rather
     * than one captured earlier.
     */
    private val app get() = RuntimeEnvironment.getApplication()

    /** Services built by earlier tests may point at another server. */
    @Before
    fun rebuildServices() {
        // Only these two services are dropped here. The upload test also drops LoginService
        // itself, because it needs a signed-out user.
        Axis.destroyService(CommonService::class.java)
        Axis.destroyService(IMusicStoreService::class.java)
    }

    /**
     * Polls up to 100 rounds. Each round runs main-looper tasks due within 100 ms, checks done,
     * then sleeps 200 ms of real time so background threads such as network calls and ffmpeg can
     * progress, about 20 s of sleeping in the worst case. It returns false on timeout so the
     * caller's assertTrue message names what never arrived.
     */
    private fun waitFor(done: () -> Boolean): Boolean {
        for (i in 0 until 100) {
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS)
            if (done()) return true
            Thread.sleep(200)
        }
        return false
    }

    /**
     * The cast throws if the adapter is not yet set or is of another type, so call it only once
     * the list exists.
     */
    private fun adapterOf(root: View): MusicFeaturedAdapter = root.findViewById<RecyclerView>(R.id.recyclerView).adapter as MusicFeaturedAdapter

    private fun names(adapter: MusicFeaturedAdapter) = adapter.data.map { it.name }

    /** What the record screen's music entry does: ActivityNavigator.startMusicStore, then the store it opened. */
    private fun openStore(): MusicStoreActivity {
        // setup() runs create, start and resume, so the host is resumed before it starts the
        // store.
        val host = Robolectric.buildActivity(MainActivity::class.java, Intent(app, MainActivity::class.java)).setup().get()
        // Request code 5 is checked below. The 15000 ms clip length is what the first test reads
        // back as clipDurationS 15.
        ActivityNavigator.startMusicStore(host, 5, 15000, "music_from_record")
        // generateSequence pops started-for-result intents until the shadow returns null. first
        // discards earlier ones and throws NoSuchElementException if none targets
        // MusicStoreActivity.
        val started = generateSequence { shadowOf(host).nextStartedActivityForResult }
            .first { it.intent.component?.className == MusicStoreActivity::class.java.name }
        assertEquals(5, started.requestCode)
        // The store is built from the captured intent so it receives the same extras the navigator
        // put in.
        return Robolectric.buildActivity(MusicStoreActivity::class.java, started.intent).setup().get()
    }

    private fun featuredTab(store: MusicStoreActivity): Fragment {
        // Page 1 is the featured page, so selecting it makes the ViewPager create that fragment.
        store.findViewById<ViewPager>(R.id.music_store_pager).currentItem = 1
        var featured: Fragment? = null
        // featured is reassigned on every poll, so the instance returned is the one whose view was
        // seen.
        assertTrue("featured tab", waitFor {
            featured = store.supportFragmentManager.fragments.firstOrNull { it is MusicFeaturedFragment }
            featured?.view != null
        })
        // Cannot be null here: waitFor returned true only once featured?.view was non-null.
        return featured!!
    }

    @Test
    fun theRecordScreensMusicEntryOpensTheStoreWithTheServersFeaturedTracksAndCategories() {
        val store = openStore()
        // The launch option the entry built (15 s clip, upload entry shown) is in place.
        assertEquals(15, MSServices.launchOption.clipDurationS)
        assertEquals(View.VISIBLE, store.findViewById<View>(R.id.music_store_upload).visibility)
        val featured = featuredTab(store).requireView()
        // The tracks and the categories come from two requests that land in either order.
        fun chips() = ((adapterOf(featured).headerLayout.getChildAt(0) as HorizontalScrollView).getChildAt(0) as LinearLayout)
        // 10 is the size of the server's first page (see the paging test), so this waits for the
        // whole page and not just its first rows.
        assertTrue("first page and categories", waitFor { adapterOf(featured).data.size >= 10 && chips().childCount > 0 })
        assertEquals(listOf("Morning Walk", "City Lights", "Monsoon Love", "Diwali Drums", "Sunset Drive",
            "Sweet Memories", "New Year Night", "Rain Song", "Wedding Bells", "Summer Breeze"), names(adapterOf(featured)))
        val chips = chips()
        // Chip order follows the server's category order, the same list fetchMusicCategory returns
        // in the paging test.
        assertEquals(listOf("Pop", "Romance", "Festival"), (0 until chips.childCount).map { (chips.getChildAt(it) as TextView).text.toString() })

        // A category chip opens that category's tracks.
        chips.getChildAt(1).performClick()
        // Chip 1 is "Romance". The category screen is started with a plain startActivity, so the
        // for-result queue is not used.
        val categoryIntent = generateSequence { shadowOf(store).nextStartedActivity }
            .first { it.component?.className == MusicCategoryActivity::class.java.name }
        val category = Robolectric.buildActivity(MusicCategoryActivity::class.java, categoryIntent).setup().get()
        var list: RecyclerView? = null
        // The list is looked up again on each poll. The as? and the ?: 0 keep the condition false
        // until an adapter of that type is attached.
        assertTrue("category tracks", waitFor {
            list = category.findViewById(R.id.recyclerView)
            ((list?.adapter as? MusicFeaturedAdapter)?.data?.size ?: 0) >= 5
        })
        assertEquals(listOf("Monsoon Love", "Heartbeat", "Sweet Memories", "Rain Song", "Wedding Bells"),
            names(list!!.adapter as MusicFeaturedAdapter))
        // A tapped track's preview plays the server's song, 22 s long.
        list!!.findViewHolderForAdapterPosition((list!!.adapter as MusicFeaturedAdapter).headerLayoutCount)!!.itemView.performClick()
        // getDuration is in milliseconds and is compared exactly, so the wait holds until the
        // player has loaded this song.
        assertTrue("preview playing", waitFor { MSAudioPlayer.getDuration() == 22000 })
    }

    /** A track's clip button downloads it (beat file, then the music), the clip dialog cuts it with ffmpeg. */
    @Test
    fun clippingAFeaturedTrackHandsTheRecordScreenARealClip() {
        val store = openStore()
        val featured = featuredTab(store).requireView()
        val list = featured.findViewById<RecyclerView>(R.id.recyclerView)
        // Data alone does not mean rows are laid out, so this also waits for a view holder at
        // position 1, the first track after the header.
        assertTrue("first page", waitFor { adapterOf(featured).data.size >= 10 && list.findViewHolderForAdapterPosition(1) != null })
        // Row 1 is "Morning Walk" (the header takes row 0).
        list.findViewHolderForAdapterPosition(1)!!.itemView.findViewById<View>(R.id.musicClip).performClick()
        var clip: androidx.fragment.app.DialogFragment? = null
        assertTrue("clip dialog", waitFor {
            // featuredTab is called on every poll, which reselects page 1 and waits for the
            // fragment again. The clip dialog is looked up by tag in that fragment's child
            // fragment manager.
            clip = featuredTab(store).childFragmentManager.findFragmentByTag("MusicClipComponent") as? androidx.fragment.app.DialogFragment
            clip?.view != null
        })
        clip!!.requireView().findViewById<View>(R.id.actionBtn).performClick()
        // The store finishes once the clip is handed back, and only then are its result code and
        // intent final.
        assertTrue("clipped", waitFor { store.isFinishing })
        // parseActivityResult returns a nullable value, and the !! makes an unparseable result
        // fail here.
        val result = MusicStoreAPI.parseActivityResult(shadowOf(store).resultCode, shadowOf(store).resultIntent)!!
        assertEquals("Morning Walk", result.item.name)
        // The 20 s track cut to the store's 15 s clip.
        val clipped = File(result.item.musicClipPath!!)
        // ffprobe prints the container duration in seconds as bare CSV. It is trimmed and parsed,
        // and a 0.2 s tolerance absorbs encoder rounding.
        val seconds = ProcessBuilder("ffprobe", "-v", "error", "-show_entries", "format=duration", "-of", "csv=p=0", clipped.path)
            .start().inputStream.bufferedReader().readText().trim().toDouble()
        assertEquals(15.0, seconds, 0.2)
        // The track's beat file came down with it and its beats are at hand for recording and editing.
        assertTrue(File(result.item.beatConfigPath!!).isFile)
        // The beat config is looked up in the cache by the track's id, so it must have been parsed
        // during the download and not only written to disk.
        assertTrue(com.bi.musicstore.music.beat.MSBeatManager.getMusicBeatConfigFromCache(result.item.id)!!.mBeatInfos.isNotEmpty())
    }

    @Test
    fun theStoresSearchFindsTracksByNameOrSinger() {
        val store = openStore()
        store.findViewById<View>(R.id.music_store_search).performClick()
        // Search is started for a result. The intent is taken from that queue and rebuilt below.
        val searchIntent = generateSequence { shadowOf(store).nextStartedActivityForResult }
            .first { it.intent.component?.className == MusicSearchActivity::class.java.name }.intent
        val search = Robolectric.buildActivity(MusicSearchActivity::class.java, searchIntent).setup().get()
        // Runs the screen's pending start-up tasks before text is typed into it.
        ShadowLooper.idleMainLooper()
        val field = search.findViewById<EditText>(R.id.searchEt)
        field.setText("asha")
        // Enter is sent as both a down and an up key event, so the search is submitted whichever
        // of the two the field listens on.
        field.onKeyDown(KeyEvent.KEYCODE_ENTER, KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER))
        field.onKeyUp(KeyEvent.KEYCODE_ENTER, KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER))
        val list = search.findViewById<RecyclerView>(R.id.recyclerView)
        // Waits for at least 3 results, then requires exactly these three, in server order.
        assertTrue("results", waitFor { (list.adapter as MusicFeaturedAdapter).data.size >= 3 })
        assertEquals(listOf("Morning Walk", "Monsoon Love", "New Year Night"), names(list.adapter as MusicFeaturedAdapter))
    }

    /**
     * The store's upload entry lists the device's songs; a signed-out user's upload asks them to
     * sign in; once signed in, the upload asks about copyright, sends the file to the server's storage
     * and posts the song, which the store's search then finds.
     */
    @Test
    fun aSignedInUserUploadsASongOfTheDeviceFromTheStore() {
        // Drops LoginService so that the next lookup builds a fresh one and the user starts signed
        // out.
        Axis.destroyService(LoginService::class.java)
        // mkdirs, because the public Music folder may not exist yet in Robolectric's file system.
        val song = File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MUSIC).apply { mkdirs() }, "backyard.wav")
        // Generates an 8 s, 330 Hz sine WAV whose title tag, "Backyard Jam", is what the upload
        // list shows below. waitFor blocks until the file is written.
        ProcessBuilder("ffmpeg", "-v", "error", "-f", "lavfi", "-i", "sine=frequency=330:duration=8",
            "-metadata", "title=Backyard Jam", "-metadata", "artist=Me", "-y", song.path).start().waitFor()
        // Grants the permission at app level. The screen still asks for it, and that request is
        // answered below.
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE)

        val store = openStore()
        store.findViewById<View>(R.id.music_store_upload).performClick()
        val uploadIntent = shadowOf(store).nextStartedActivity
        assertEquals(MusicUploadActivity::class.java.name, uploadIntent.component!!.className)
        val upload = Robolectric.buildActivity(MusicUploadActivity::class.java, uploadIntent).setup().get()
        // The system's answer to the screen's storage permission request: granted.
        val request = shadowOf(upload).lastRequestedPermission
        // Robolectric only records permission requests, so the test delivers the grant by calling
        // the callback itself.
        upload.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, intArrayOf(PackageManager.PERMISSION_GRANTED))
        val list = upload.findViewById<RecyclerView>(R.id.contentRv)
        // Row 0 is polled until it is bound and carries a music_name view, so the device scan must
        // have finished.
        assertTrue("the device's songs", waitFor { list.findViewHolderForAdapterPosition(0)?.itemView?.findViewById<View>(R.id.music_name) != null })
        val row = list.findViewHolderForAdapterPosition(0)!!.itemView
        assertEquals("Backyard Jam", row.findViewById<TextView>(R.id.music_name).text.toString())

        // A new user is signed out: the upload opens the app's login screen.
        row.findViewById<View>(R.id.uploadBt).performClick()
        // Clicking upload while signed out starts LoginActivity with a plain start, read from that
        // queue.
        val loginIntent = shadowOf(upload).nextStartedActivity
        assertEquals(LoginActivity::class.java.name, loginIntent.component!!.className)
        val login = Robolectric.buildActivity(LoginActivity::class.java, loginIntent).setup().get()
        // This button starts SignInActivity for a result, picked up on the next line.
        login.findViewById<View>(com.ai.fly.login.R.id.mBtnGoogleLayout).performClick()
        val signInRequest = shadowOf(login).nextStartedActivityForResult
        val signIn = Robolectric.buildActivity(SignInActivity::class.java, signInRequest.intent).setup().get()
        signIn.findViewById<EditText>(android.R.id.text1).setText("asha@example.com")
        signIn.findViewById<EditText>(android.R.id.text2).setText("Asha")
        signIn.findViewById<Button>(android.R.id.button1).performClick()
        // Hands the sign-in result back to the login screen, as the system would on return.
        shadowOf(login).receiveResult(signInRequest.intent, shadowOf(signIn).resultCode, shadowOf(signIn).resultIntent)
        // Sign-in completes asynchronously, so the login state is polled.
        assertTrue("signed in", waitFor { Axis.getService(LoginService::class.java)!!.isLogin() })

        // Signed in: the upload asks whether the user holds the song's rights, then sends it.
        row.findViewById<View>(R.id.uploadBt).performClick()
        val copyright = ShadowAlertDialog.getLatestAlertDialog() as AlertDialog
        assertTrue(copyright.isShowing)
        copyright.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        // By this point the store service has been built, so the music service is set.
        val service = MSServices.musicService!!
        // A lowercase query finds "Backyard Jam". The post has landed only once search returns a
        // non-empty list.
        assertTrue("posted", waitFor { service.searchMusic("backyard", null).data?.dataList?.isNotEmpty() == true })
        val posted = service.searchMusic("backyard", null).data!!.dataList!!
        assertEquals(listOf("Backyard Jam"), posted.map { it.name })
        // The posted song is the device's file, stored on the server.
        assertTrue(server!!.uploadedFiles.values.any { it.contentEquals(song.readBytes()) })
    }

    /** The song upload's last step: the store posts the uploaded song's record; the server keeps it and search finds it. */
    @Test
    fun postingAnUploadedSongKeepsItOnlyWithAFileOnTheServer() {
        // Called for its effect: after this the next line expects MSServices.musicService to be
        // set.
        Axis.getService(IMusicStoreService::class.java)
        val service = MSServices.musicService!!
        val song = MusicItem().apply { name = "My Garage Song"; singer = "Me"; musicDuration = 12; musicSize = 1000 }
        // A URL outside the server's storage is refused with -400. Only the response codes are
        // compared.
        assertEquals(-400, service.postMusic(song, "http://elsewhere.invalid/song.mp3").code)
        // The same record pointing at a path under the server's base URL is accepted with code 0.
        assertEquals(0, service.postMusic(song, server!!.baseUrl() + "/files/song.mp3").code)
        assertEquals(listOf("My Garage Song"), service.searchMusic("garage", null).data!!.dataList!!.map { it.name })
    }

    /** The user cancels an upload of the upload screen, then uploads the song again: it is posted. */
    @Test
    fun anUploadAfterACancelledOneIsPosted() {
        Axis.getService(IMusicStoreService::class.java)
        // Written to the cache dir, so no storage permission is involved.
        val song = File(app.cacheDir, "porch.wav")
        ProcessBuilder("ffmpeg", "-v", "error", "-f", "lavfi", "-i", "sine=frequency=550:duration=4", "-y", song.path).start().waitFor()
        // musicSize comes from the file's length narrowed to Int.
        val item = MusicItem().apply { name = "Porch Song"; singer = "Me"; musicPath = song.path; musicDuration = 4; musicSize = song.length().toInt() }
        val upload = MusicUploadViewModel(app)
        upload.uploadMusic(item)
        // Cancelled right after the upload starts, before the looper has run any of its tasks.
        upload.cancelPost()
        // Lets the cancellation's queued work finish before the second upload starts.
        ShadowLooper.idleMainLooper()

        upload.uploadMusic(item)
        // postLoadStatus is polled until SUCCESS, so a stuck or failed second post times out here.
        assertTrue("posted", waitFor { upload.postLoadStatus.value?.status == MSLoadStatus.SUCCESS })
        assertEquals(listOf("Porch Song"), MSServices.musicService!!.searchMusic("porch", null).data!!.dataList!!.map { it.name })
    }

    @Test
    fun theMusicDataOtherPartsReadPagesThroughTheServersLists() {
        val service = Axis.getService(IMusicStoreService::class.java)
        assertTrue(service is MusicStoreServiceImpl)
        // blockingFirst waits for the first emission of the Observable.
        assertEquals(listOf("Pop", "Romance", "Festival"), service!!.fetchMusicCategory().blockingFirst().map { it.name })
        val first = service.fetchMusicList(0, null).blockingFirst()
        assertEquals(10, first.dataList!!.size)
        // The server's cursor, 113, is passed back unchanged to request the next page.
        assertEquals(113L, first.nextCursor)
        val second = service.fetchMusicList(0, first.nextCursor).blockingFirst()
        // The second page holds one track and is marked as the end, so the list has 11 tracks in
        // all.
        assertEquals(listOf("Lantern Festival"), second.dataList!!.map { it.name })
        assertTrue(second.isEnd)
        // Each track carries the server's audio and, where it has beats, its beat file.
        val morning = first.dataList!!.first()
        assertTrue(morning.musicUrl!!.startsWith(server!!.baseUrl()))
        assertNotNull(morning.beatConfigUrl)
        // musicDuration is in seconds: 20 for "Morning Walk".
        assertEquals(20L, morning.musicDuration)
    }
}
