package app.common.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Tags for downloads and request signs: the lower-case hex MD5 of a text (a URL or path, or the
 * signed content), so one input always gives the same tag. Null text is hashed as "".
 */
public final class DownloadTagUtil {

    private DownloadTagUtil() {
    }

    public static String md5(String text) {
        return hex(digest().digest((text == null ? "" : text).getBytes(StandardCharsets.UTF_8)));
    }

    public static String getMd5(String text) {
        return md5(text);
    }

    public static String hash(String text) {
        return md5(text);
    }

    public static String sign(String content) {
        return md5(content);
    }

    public static String tag(String text) {
        return md5(text);
    }

    public static String getTag(String url) {
        return md5(url);
    }

    public static String getDownloadTag(String path) {
        return md5(path);
    }

    public static String generateTag(String path) {
        return md5(path);
    }

    public static String tagFromUrl(String url) {
        return md5(url);
    }

    public static String buildTag(String text) {
        return md5(text);
    }

    /**
     * The MD5 of the file's bytes; "" when it cannot be read.
     */
    public static String getFileMd5(File file) {
        if (file == null || !file.isFile()) {
            return "";
        }
        MessageDigest md = digest();
        try (InputStream in = new FileInputStream(file)) {
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) > 0) {
                md.update(buffer, 0, n);
            }
            return hex(md.digest());
        } catch (IOException e) {
            return "";
        }
    }

    /**
     * The URL with its %-escapes decoded (UTF-8); the input unchanged when it is malformed.
     */
    public static String decode(String url) {
        if (url == null) {
            return "";
        }
        try {
            return URLDecoder.decode(url, "UTF-8");
        } catch (UnsupportedEncodingException | IllegalArgumentException e) {
            return url;
        }
    }

    private static MessageDigest digest() {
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
