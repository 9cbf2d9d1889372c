/*
 * Builds one EmojiItem per drawable when an instance is created, keeping the table's order and
 * naming each item by its 1-based position.
 */
package app.emoji;

import com.bi.minivideo.main.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The emojis the sticker panel offers, in the order they are shown.
 */
public class EmojiSource {

    private static final int[] EMOJIS = {
            R.drawable.emoji_01, R.drawable.emoji_02, R.drawable.emoji_03, R.drawable.emoji_04,
            R.drawable.emoji_05, R.drawable.emoji_06, R.drawable.emoji_07, R.drawable.emoji_08,
    };

    private final List<EmojiItem> emojis = new ArrayList<>();

    public EmojiSource() {
        for (int i = 0; i < EMOJIS.length; i++) {
            // The third drawable, for example, gets the name "emoji_3".
            emojis.add(new EmojiItem(EMOJIS[i], "emoji_" + (i + 1)));
        }
    }

    /**
     * Returns the instance's own mutable list, so any change a caller makes shows up here.
     */
    public List<EmojiItem> getEmojis() {
        return emojis;
    }
}
