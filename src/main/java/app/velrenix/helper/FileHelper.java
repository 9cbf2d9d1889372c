/*
 * Copies a file on disk and maps an effect's input list to a file path inside a material
 * directory; the two methods share no state.
 */
package app.velrenix.helper;

import com.yy.bi.videoeditor.pojo.InputBean;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.List;

public class FileHelper {
    /**
     * Returns false when the source is missing, not a regular file or unreadable, or when any
     * exception occurs, which is printed; an existing destination is deleted first and the data is
     * copied in 1024-byte chunks.
     */
    public boolean copyFile(String oldPath, String newPath) {
        try {
            File srcFile = new File(oldPath);
            // 文件存在并且可读
            if (!srcFile.exists()) {
                return false;
            }

            if (!srcFile.isFile()) {
                return false;
            }

            if (!srcFile.canRead()) {
                return false;
            }

            File desFile = new File(newPath);
            if (desFile.exists()) {
                desFile.delete();
            }

            try (FileInputStream inStream = new FileInputStream(oldPath);
                 //文件来源
                 FileOutputStream fs = new FileOutputStream(newPath)) { //目标
                int byteread = 0;
                byte[] buffer = new byte[1024];
                while ((byteread = inStream.read(buffer)) != -1) {
                    fs.write(buffer, 0, byteread);
                }
                inStream.close();
                fs.flush();
                fs.close();
            }
            return true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }


    /**
     * A null directory gives null and an empty or null list gives default.png in it; for an image
     * type, for example, dir "/m" and path "a.png" give "/m/a.png", while any other type, video
     * included, gives null.
     */
    public String resolveInputPath(String materialDir, List<InputBean> inputList) {
        if (materialDir == null) {
            return null;
        }

        File dir = new File(materialDir);
        if (inputList == null || inputList.size() == 0) {
            return new File(dir, "default.png").getAbsolutePath();
        }

        InputBean bean = inputList.get(0);
        if ("image".equals(bean.type) || "segmentimage".equals(bean.type) || "headsegmentimage".equals(bean.type)) {
            return new File(dir, bean.path).getAbsolutePath();
        }

        return null;
    }
}
