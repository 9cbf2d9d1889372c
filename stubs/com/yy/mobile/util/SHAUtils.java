// Stands in for the maker's SDK class com.yy.mobile.util.SHAUtils (no registry serves it): the SHA-1
// digest of a file, computed with java.security.MessageDigest.
package com.yy.mobile.util;

import java.io.FileInputStream;
import java.io.InputStream;
import java.security.MessageDigest;

public final class SHAUtils {

    private SHAUtils() {
    }

    /** Lower-case hex SHA-1 of the file's content; throws when it can't be read. */
    public static String getFileSHAString(String path) throws Exception {
        MessageDigest digest = MessageDigest.getInstance("SHA-1");
        try (InputStream in = new FileInputStream(path)) {
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) > 0) {
                digest.update(buffer, 0, n);
            }
        }
        StringBuilder hex = new StringBuilder();
        for (byte b : digest.digest()) {
            hex.append(String.format("%02x", b));
        }
        return hex.toString();
    }
}
