/*
 * Zips a folder's contents so entries are named relative to the folder, without the folder itself
 * as a top-level directory. zipFolder opens the output and starts recursion with an empty relative
 * path; zipFiles walks the tree, writing files and empty directories.
 */
package com.ai.material.pro.util

import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.util.zip.ZipEntry
import java.util.zip.ZipOutputStream

/**
 * 不带根目录
 */
object ZipUtilNoRootDir {

    @Throws(Exception::class)
    private fun zipFiles(
        baseDir: String,
        dir: String,
        zos: ZipOutputStream?
    ) {
        var fis: FileInputStream
        if (zos == null) {
            return
        }
        val file = File(baseDir + dir)
        val fileList: Array<String>
        if (file.isFile) {
            // Entry names are the path relative to baseDir, e.g. "img/a.png".
            val ze = ZipEntry(dir)
            fis = FileInputStream(file)
            try {
            zos.putNextEntry(ze)
            val content = ByteArray(4096)
            var len: Int
            while (fis.read(content).also { len = it } != -1) {
                zos.write(content, 0, len)
            }
            zos.closeEntry()
            } finally {
            fis.close()
            }
        } else {
            fileList = file.list()
            val fileCount = fileList.size
            // An empty directory gets a name ending in the separator so it survives in the archive
            // as a directory entry.
            if (fileCount <= 0) {
                val entry = ZipEntry(dir + File.separator)
                zos.putNextEntry(entry)
                zos.closeEntry()
            }
            fileList.forEach {
                // At the root dir is empty, so children are named without a leading separator.
                zipFiles(baseDir, if (dir.isEmpty()) it else dir + File.separator + it, zos)
            }
        }
    }

    /**
     * @param srcDir 要压缩的文件夹
     * @param dstZipFileName 输出的zip文件名（包含绝对路径的文件名）
     */
    @Throws(Exception::class)
    fun zipFolder(srcDir: String?, dstZipFileName: String?) {
        val zipOutputStream = ZipOutputStream(FileOutputStream(dstZipFileName))
        try {
        val file = File(srcDir).absoluteFile // 获得文件夹的绝对路径
        zipFiles(file.absolutePath + File.separator, "", zipOutputStream)
        zipOutputStream.finish()
        } finally {
        zipOutputStream.close()
        }
    }
}
