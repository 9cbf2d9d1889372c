/*
 * Checks the two log outputs used by the app. In the first test, LogConfig is applied before a
 * LogImpl writes. The test then reads back the file that LogWriter opened, to see which lines
 * passed the console level. In the second test, a CrashlyticsLogTree is planted in Timber, and
 * Robolectric's ShadowLog captures what the tree forwards under the tag "Crashlytics". The
 * teardown restores the shared Logger and Timber state, so neither test leaves its setup behind
 * for the next.
 */
package app.log

import android.app.Application
import android.util.Log
import app.log.impl.LogConfig
import app.log.impl.LogImpl
import app.log.writer.LogWriter
import app.logging.LogLevel
import java.io.File
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowLog
import timber.log.Timber
import tv.athena.util.RuntimeInfo

/** The file log (LogConfig, LogImpl over LogWriter) and the Crashlytics log tree's filter. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class FileLogTest {

    /**
     * Restores the Logger debug flag to true and uproots every planted Timber tree, so the tree
     * planted by one test receives no lines from another.
     */
    @After
    fun tearDown() {
        Logger.setDebug(true)
        Timber.uprootAll()
    }

    @Test
    fun theFileLogKeepsLinesThatPassTheConsoleLevelAndAlwaysWarnings() {
        RuntimeInfo.setAppContext(RuntimeEnvironment.getApplication())
        val dir = File(RuntimeEnvironment.getApplication().cacheDir, "logtest")
        // Console level info, file level VERBOSE, files under the cache's "logtest" directory, and
        // "main" as the process tag that prefixes the file name (checked below).
        LogConfig.logLevel(LogLevel.info()).fileLevel(Log.VERBOSE).logDir(dir.path).processTag("main").apply()
        val log = LogImpl()
        // A debug line is under the info console level, so it stays out of the file even though
        // the file level is VERBOSE.
        log.d("T", "dropped %d", 1)
        log.i("T", "kept %d", 2)
        log.w("T", "warned %s", "always")
        // Raising the level after apply() reaches the writer's gate at once.
        LogConfig.logLevel(Log.ERROR)
        // Now under the ERROR level set just above, so this info line must not reach the file.
        log.i("T", "late info")

        // The writer's current file; the double bang fails the test if no line has opened one.
        val file = LogWriter.logFile!!
        assertEquals(dir.path, file.parent)
        assertTrue(file.name.startsWith("main__"))
        val text = file.readText()
        assertFalse(text.contains("dropped"))
        // The expected line shape: level letter and tag, the writing thread's id in brackets, then
        // the message with its format arguments filled in.
        assertTrue(text.contains("I/T [${Thread.currentThread().id}] kept 2"))
        assertTrue(text.contains("W/T [${Thread.currentThread().id}] warned always"))
        assertFalse(text.contains("late info"))
    }

    @Test
    fun theCrashlyticsTreeDropsTheMediaSdkFrameLines() {
        Timber.plant(CrashlyticsLogTree())
        // A message carrying the media SDK's frame marker, which the tree is expected to drop.
        Timber.tag("Rec").i("[ymrsdk]OrangeFilter.applyFrame 42")
        Timber.tag("Rec").w("recorder stopped")
        // ShadowLog keeps every android.util.Log call; only the messages written under the tree's
        // "Crashlytics" tag are read.
        val lines = ShadowLog.getLogsForTag("Crashlytics").map { it.msg }
        assertFalse(lines.any { it.contains("applyFrame") })
        // A forwarded line holds the numeric priority (Log.WARN), the Timber tag and the message,
        // separated by spaces.
        assertTrue(lines.any { it.contains("${Log.WARN} Rec recorder stopped") })
    }
}
