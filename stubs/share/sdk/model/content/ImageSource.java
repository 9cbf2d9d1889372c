// Stand-in for the TikTok open SDK share client (not rebuilt here: the media goes to the TikTok app through a
// plain ACTION_SEND intent), only the members the app calls.
package share.sdk.model.content;

import java.util.ArrayList;

/** The images (file paths or content Uri strings) to share. */
public class ImageSource {
    public ArrayList<String> paths;
}
