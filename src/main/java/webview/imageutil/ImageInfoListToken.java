package webview.imageutil;

import com.google.gson.reflect.TypeToken;

/**
 * Declares no type argument and no members of its own.
 */
public final class ImageInfoListToken extends TypeToken {
}
