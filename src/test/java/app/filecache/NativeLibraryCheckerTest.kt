/*
 * Checks how NativeLibraryChecker reports native library loading on the JVM, where a failed load
 * comes back as false rather than as an exception.
 */
package app.filecache

import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** StartActivity's install check: libyylog (the stand-in built from stubs/native) loads; a missing library reads as false. */
@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class NativeLibraryCheckerTest {

    @Test
    fun yylogStandInIsFoundSoTheInstallCheckPasses() {
        assertTrue(NativeLibraryChecker.isLibraryAvailable())
    }

    @Test
    fun aMissingNativeLibraryReadsAsNotLoadedInsteadOfThrowing() {
        assertFalse(NativeLibraryChecker.loadNativeLibrary("yylog_not_installed"))
    }

    @Test
    fun anEmptyLibraryNameCountsAsLoaded() {
        // An empty name is expected to answer true, not false.
        assertTrue(NativeLibraryChecker.loadNativeLibrary(""))
    }
}
