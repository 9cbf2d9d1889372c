/*
 * Checks that DownloadException.transformException, given an UnknownHostException, yields a
 * failure whose code differs from DOWNLOAD_CODE_SUCCESS.
 */
package com.yy.mobile.http.download

import org.junit.Assert.assertNotEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import tv.athena.util.RuntimeInfo
import java.net.UnknownHostException

/** How the downloader classes a failed download. */
@RunWith(RobolectricTestRunner::class)
class DownloadExceptionTest {

    @Test
    fun aHostThatCannotBeResolvedIsNotReportedWithTheSuccessCode() {
        // Installs the Robolectric application as RuntimeInfo's app context before
        // transformException is called.
        RuntimeInfo.setAppContext(RuntimeEnvironment.getApplication())

        val failure = DownloadException.transformException(UnknownHostException("cdn.example"))

        assertNotEquals(DownloadException.DOWNLOAD_CODE_SUCCESS, failure.code)
    }
}
