/*
 * Extracts every entry of a zip archive into an output directory, optionally under a subdirectory,
 * and rejects any entry whose resolved path would fall outside that directory. Directory entries
 * are created with mkdirs. File entries are streamed to a sibling file ending in .unzip and then
 * renamed, so the final name appears only after a full copy. Entries are handled in archive order,
 * and an exception partway through leaves the entries already extracted on disk.
 */
package app.download2;

import android.text.TextUtils;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public class ZipUtils {

    /**
     * Same as unzipWithSubdir with no subdirectory, so entries land directly under outPathString.
     */
    public static void unzip(String zipFileString, String outPathString) throws Exception {
        unzipWithSubdir(zipFileString, outPathString, null);
    }

    /**
     * TextUtils.isEmpty treats a null and an empty subDir the same, and both mean no subdirectory.
     */
    public static void unzipWithSubdir(String zipFileString, String outPathString, String subDir)
            throws Exception{
        File zipFile = new File(zipFileString);
        if(!zipFile.exists()){
            throw new Exception("zip file error");
        }
        ZipFile zipFileTmp = new ZipFile(zipFile,ZipFile.OPEN_READ);
        try {
        Enumeration<? extends ZipEntry> zipEntries = zipFileTmp.entries();
        // entries must stay inside the output directory
        String outCanonicalPath = new File(outPathString).getCanonicalPath() + File.separator;
        File file;
        while (zipEntries.hasMoreElements()){
            ZipEntry entry = zipEntries.nextElement();
            String fileName = entry.getName();
            if(entry.isDirectory()){
                if (TextUtils.isEmpty(subDir)) {
                    file = new File(outPathString + File.separator + fileName);
                } else {
                    file = new File(outPathString + File.separator + subDir + File.separator + fileName);
                }
                if (!file.getCanonicalPath().startsWith(outCanonicalPath)) {
                    throw new Exception("zip entry path error");
                }
                file.mkdirs();
                continue;
            }
            File realFile;
            if (TextUtils.isEmpty(subDir)) {
                realFile = new File(outPathString + File.separator + fileName);
                // Writing to the .unzip name first means no file ever carries its real name while
                // it is only half written.
                file = new File(outPathString + File.separator + fileName + ".unzip");
            } else {
                realFile = new File(outPathString + File.separator + subDir + File.separator + fileName);
                file = new File(outPathString + File.separator + subDir + File.separator + fileName + ".unzip");
            }
            if (!realFile.getCanonicalPath().startsWith(outCanonicalPath)) {
                throw new Exception("zip entry path error");
            }
            // Parents are created for the temporary file, which shares its directory with
            // realFile.
            if(!file.getParentFile().exists() && !file.getParentFile().mkdirs()){
                throw new Exception("create folder file error");
            }
            BufferedOutputStream outputStream = new BufferedOutputStream(new FileOutputStream(file));
            try {
                BufferedInputStream bis = new BufferedInputStream(zipFileTmp.getInputStream(entry));
                try {
                    int len;
                    byte buffer[] = new byte[1024];
                    while((len = bis.read(buffer)) != -1){
                        outputStream.write(buffer,0,len);
                        outputStream.flush();
                    }
                } finally {
                    bis.close();
                }
            } finally {
                outputStream.close();
            }
            // renameTo reports failure by returning false rather than throwing, so the result is
            // checked; on failure the .unzip file stays behind.
            if (!file.renameTo(realFile)) {
                throw new Exception("rename unzip file fail");
            }
        }
        } finally {
            zipFileTmp.close();
        }
    }
}
