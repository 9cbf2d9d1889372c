package app.emoji;

/**
 * One emoji the sticker panel offers: its picture (a drawable resource) and a name.
 */
public class EmojiItem {
    public final int resId;
    public final String name;

    public EmojiItem(int resId, String name) {
        this.resId = resId;
        this.name = name;
    }
}
