// Stand-in for the "brick" list framework (yang.brickfw), which no registry serves: the registry of brick builders (by brick type) and
// event binders (by handler class) that BrickRecyclerView uses. The framework's annotation processor would generate the app's
// table; here init() registers the app's builder and binder classes by name (those that are built).
package yang.brickfw;

import java.util.HashMap;
import java.util.Map;

public final class BrickRegistry {

    /** brick type -> builder class, from the app's @BrickHolder / @BrickView types. */
    private static final String[][] BUILDERS = {
            {"magicItem", "effect.entrance.MagicBuilder"},
            {"entranceItem", "effect.entrance.EntranceBuilder"},
            {"GAME_TYPE_ITEM_TYPE", "app.game.ui.GameTypeBrickBuilder"},
            {"GAME_GUIDE_ITEM_TYPE", "app.game.ui.GuideBrickBuilder"},
    };

    /** handler class -> event binder class. */
    private static final String[][] BINDERS = {
            {"com.bi.minivideo.main.camera.edit.VideoEffectBrushFragment", "app.publish.MagicBrickEventBinder"},
            {"com.bi.minivideo.main.camera.edit.VideoEffectEditFragment", "app.publish.EntranceBrickEventBinder"},
            {"com.bi.minivideo.main.camera.record.game.compoent.GameTypeComponent", "app.game.ui.GameTypeBrickBinder"},
    };

    private static final Map<String, AbstractBrickBuilder> builders = new HashMap<>();
    private static final Map<String, AbstractBrickEventBinder> binders = new HashMap<>();
    private static boolean initialized;

    private BrickRegistry() {
    }

    public static synchronized void init() {
        if (initialized) {
            return;
        }
        initialized = true;
        for (String[] entry : BUILDERS) {
            Object builder = newInstance(entry[1]);
            if (builder instanceof AbstractBrickBuilder && !builders.containsKey(entry[0])) {
                builders.put(entry[0], (AbstractBrickBuilder) builder);
            }
        }
        for (String[] entry : BINDERS) {
            Object binder = newInstance(entry[1]);
            if (binder instanceof AbstractBrickEventBinder && !binders.containsKey(entry[0])) {
                binders.put(entry[0], (AbstractBrickEventBinder) binder);
            }
        }
    }

    private static Object newInstance(String className) {
        try {
            return Class.forName(className).getDeclaredConstructor().newInstance();
        } catch (Throwable e) {
            return null;
        }
    }

    public static synchronized void registerBuilder(String type, AbstractBrickBuilder builder) {
        builders.put(type, builder);
    }

    public static synchronized void registerEventBinder(Class<?> handlerClass, AbstractBrickEventBinder binder) {
        binders.put(handlerClass.getName(), binder);
    }

    public static synchronized AbstractBrickBuilder getBuilder(String type) {
        init();
        return builders.get(type);
    }

    /** The binder of the handler's class or of its nearest superclass that has one. */
    public static synchronized AbstractBrickEventBinder getEventBinder(Class<?> handlerClass) {
        init();
        for (Class<?> c = handlerClass; c != null; c = c.getSuperclass()) {
            AbstractBrickEventBinder binder = binders.get(c.getName());
            if (binder != null) {
                return binder;
            }
        }
        return null;
    }
}
