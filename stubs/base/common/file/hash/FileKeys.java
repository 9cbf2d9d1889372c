// Stand-in for the maker's file-hash helper (base.common.file.hash.FileKeys), which no registry
// serves: a file's cache key, the SHA-256 of its content in hex (of its path when it can't be read).
package base.common.file.hash;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

public final class FileKeys {
    private FileKeys() {
    }

    public static String keyOf(File file) {
        try {
            MessageDigest md = MessageDigest.getInstance("SHA-256");
            if (file != null && file.isFile()) {
                try (InputStream in = new FileInputStream(file)) {
                    byte[] buf = new byte[8192];
                    int n;
                    while ((n = in.read(buf)) > 0) md.update(buf, 0, n);
                }
            } else {
                md.update(String.valueOf(file).getBytes(StandardCharsets.UTF_8));
            }
            StringBuilder sb = new StringBuilder();
            for (byte b : md.digest()) sb.append(String.format("%02x", b));
            return sb.toString();
        } catch (Exception e) {
            return String.valueOf(file);
        }
    }
}
