package webview.imageutil;

import android.text.TextUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;

/**
 * The web page address as it travels to the JS-SDK web screen: encoded into the intent extra, then
 * made ready to load.
 */
public final class UrlUtils {
    private UrlUtils() {
    }

    public static String encode(String url) {
        if (url == null) {
            return null;
        }
        try {
            return URLEncoder.encode(url, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return url;
        }
    }

    public static final class UrlCodec {
        private UrlCodec() {
        }

        /** An encoded address (no "://" of its own) is decoded; any other is kept. */
        public static String prepareUrl(String url) {
            if (TextUtils.isEmpty(url) || url.contains("://")) {
                return url;
            }
            try {
                return URLDecoder.decode(url, "UTF-8");
            } catch (UnsupportedEncodingException | IllegalArgumentException e) {
                return url;
            }
        }

        /** An address without a scheme, such as "localhost:8080/a" (a host and port), is loaded over http. */
        public static String resolveUrl(String url) {
            if (url == null) {
                return null;
            }
            String trimmed = url.trim();
            return trimmed.matches("(?s)[a-zA-Z][a-zA-Z0-9+.-]*:(?!\\d+(?:[/?#]|$)).*") ? trimmed : "http://" + trimmed;
        }
    }
}
