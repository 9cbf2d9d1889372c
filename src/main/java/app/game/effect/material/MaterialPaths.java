package app.game.effect.material;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

import org.json.JSONException;
import org.json.JSONObject;

import app.gson.AppStorage;

import com.yy.mobile.util.FileUtil;

/**
 * Where materials live on disk: each material (named by its zip's md5) is unpacked into its own
 * directory under the storage root, next to its zip, with a check.json holding the number of
 * unpacked files.
 */
public class MaterialPaths {
    public static final String MATERIAL_DIR = "bi/.material";

    private static String root() {
        return AppStorage.getStorageDir() + File.separator + MATERIAL_DIR;
    }

    /** The unpack directory of the material, created when missing. */
    public static String getMaterialDirPath(String md5) {
        File dir = new File(root(), md5);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir.getAbsolutePath();
    }

    public static String getMaterialZipPath(String md5) {
        return getMaterialDirPath(md5) + ".zip";
    }

    public static String getMaterialCheckFilePath(String md5) {
        return getMaterialDirPath(md5) + File.separator + "check.json";
    }

    /** The count in the material's check.json, or -1 when it is missing or unreadable. */
    public static int readMaterialCheckFileCount(String md5) {
        try {
            return new JSONObject(FileUtil.readFile(getMaterialCheckFilePath(md5))).getInt("count");
        } catch (IOException | JSONException e) {
            return -1;
        }
    }

    /** Writes {"count": count} to the material's check.json; failures are only printed. */
    public static void writeMaterialCheckFileCount(String md5, int count) {
        try (OutputStream out = new FileOutputStream(getMaterialCheckFilePath(md5))) {
            out.write(new JSONObject().put("count", count).toString().getBytes(StandardCharsets.UTF_8));
        } catch (IOException | JSONException e) {
            e.printStackTrace();
        }
    }
}
