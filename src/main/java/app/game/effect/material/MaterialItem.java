package app.game.effect.material;

/**
 * One downloadable material (effect zip) and its download state: where the zip and its unpacked
 * files are, and the last reported download progress (0..100).
 */
public class MaterialItem {

    /** The server description of the material: its zip url and the zip's md5. */
    public static class Info {
        public String url;
        public String md5;
    }

    private final Info info;
    public String zipPath;
    public String unzipPath;
    public int progress;

    public MaterialItem(Info info) {
        this.info = info;
    }

    public Info getInfo() {
        return info;
    }

    @Override
    public String toString() {
        return "MaterialItem{md5=" + (info != null ? info.md5 : null) + ", zip=" + zipPath + ", progress=" + progress + "}";
    }
}
