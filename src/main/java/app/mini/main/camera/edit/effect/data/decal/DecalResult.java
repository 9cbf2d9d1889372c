package app.mini.main.camera.edit.effect.data.decal;

import java.util.ArrayList;
import java.util.List;

/**
 * The decal (sticker) list the effect server answers with: each item says its type ("Sticker", ...).
 */
public class DecalResult {

    public int code;
    public List<DecalItem> items = new ArrayList<>();

    public static class DecalItem {
        public String type;
    }
}
