package webview.imageutil;

import com.google.gson.reflect.TypeToken;

import java.util.List;
import java.util.Map;

/**
 * The type of a list of thumbnails as this package writes them for the page: each a JSON object of
 * strings ("thumbnail", "localFileName").
 */
public final class ThumbnailListToken extends TypeToken<List<Map<String, String>>> {
}
