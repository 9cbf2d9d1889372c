// Stand-in for tv.athena.feedback.hide.logupload.LogUploadTask of the athena feedback SDK (not served):
// only its size factor, the number of 10 MB units a log upload may collect (and must find free).
package tv.athena.feedback.hide.logupload

object LogUploadTask {
    @JvmStatic
    fun getSizeFactor(): Int = 1
}
