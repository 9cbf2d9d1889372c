// Stand-in for base.shared.venus.unzip.UnzipCall of the maker's resource library (no registry serves
// it): unzips a downloaded model zip into its model directory with java.util.zip, reporting
// VenusResult status 4 (unzipping, progress from startScale up to 0.97) and finally 6 (unzipped).
package base.shared.venus.unzip

import app.venus.model.VenusResult
import base.shared.rx.adapter.Call
import io.reactivex.ObservableEmitter
import java.io.File
import java.io.IOException
import java.util.zip.ZipFile

class UnzipCall(
    private val zipFilePath: String,
    private val fileDir: String,
    private val venusType: String,
    private val url: String,
    private val startScale: Float
) : Call<VenusResult> {

    override fun execute(emitter: ObservableEmitter<VenusResult>) {
        val dir = File(fileDir)
        if (dir.exists()) dir.deleteRecursively()
        dir.mkdirs()
        val root = dir.canonicalPath + File.separator
        ZipFile(zipFilePath).use { zip ->
            val entries = zip.entries().toList()
            val count = entries.size.coerceAtLeast(1)
            entries.forEachIndexed { index, entry ->
                val out = File(dir, entry.name)
                // Entries that would land outside the model directory are refused.
                if (!out.canonicalPath.startsWith(root)) {
                    throw IOException("zip entry outside target dir: ${entry.name}")
                }
                if (entry.isDirectory) {
                    out.mkdirs()
                } else {
                    out.parentFile?.mkdirs()
                    zip.getInputStream(entry).use { input ->
                        out.outputStream().use { output -> input.copyTo(output) }
                    }
                }
                val progress = startScale + (0.97f - startScale) * (index + 1) / count
                emitter.onNext(VenusResult(zipFilePath, fileDir, venusType, url, 4, progress))
            }
        }
        emitter.onNext(VenusResult(zipFilePath, fileDir, venusType, url, 6, 0.97f))
    }
}
