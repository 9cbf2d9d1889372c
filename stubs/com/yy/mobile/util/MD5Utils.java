// Stands in for the maker's SDK class com.yy.mobile.util.MD5Utils (no registry serves it): MD5 digests of
// strings and files, computed with java.security.MessageDigest.
package com.yy.mobile.util;

import android.util.Base64;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public final class MD5Utils {

    private MD5Utils() {
    }

    /** Lower-case hex MD5 of the UTF-8 bytes of s ("" for null). */
    public static String getMD5String(String s) {
        if (s == null) {
            return "";
        }
        return hex(md5().digest(s.getBytes(StandardCharsets.UTF_8)));
    }

    /** Lower-case hex MD5 of the file's content, or "" when it can't be read. */
    public static String fileMd5(File file) {
        byte[] digest = digestFile(file);
        return digest == null ? "" : hex(digest);
    }

    public static String fileMd5(String path) {
        return path == null ? "" : fileMd5(new File(path));
    }

    /** Base64 (no wrap) of the file's MD5 digest, or "" when it can't be read. */
    public static String getFileMD5Base64String(File file) {
        byte[] digest = digestFile(file);
        return digest == null ? "" : Base64.encodeToString(digest, Base64.NO_WRAP);
    }

    private static byte[] digestFile(File file) {
        if (file == null || !file.isFile()) {
            return null;
        }
        MessageDigest md = md5();
        try (InputStream in = new FileInputStream(file)) {
            byte[] buf = new byte[8192];
            int n;
            while ((n = in.read(buf)) > 0) {
                md.update(buf, 0, n);
            }
            return md.digest();
        } catch (IOException e) {
            return null;
        }
    }

    private static MessageDigest md5() {
        try {
            return MessageDigest.getInstance("MD5");
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String hex(byte[] bytes) {
        StringBuilder sb = new StringBuilder(bytes.length * 2);
        for (byte b : bytes) {
            sb.append(Character.forDigit((b >> 4) & 0xf, 16)).append(Character.forDigit(b & 0xf, 16));
        }
        return sb.toString();
    }
}
