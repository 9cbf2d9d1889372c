/*
 * Fixed registry of eight push platforms. The static block creates each one, and the constructor
 * stores it in platforms at the given index, so the array is full once the class has loaded. The
 * value argument is not stored anywhere, and toString returns the name.
 */
package app.push;

public final class PushPlatform {
    public static PushPlatform[] platforms = new PushPlatform[8];
    public String name = new String();

    static {
        // iOS 平台推送
        new PushPlatform(0, 1, "E_PUSH_PLAT_IOS");
        // 百度推送
        new PushPlatform(1, 2, "E_PUSH_PLAT_BAIDU");
        // 小米推送
        new PushPlatform(2, 3, "E_PUSH_PLAT_MI");
        // UMeng 推送
        new PushPlatform(3, 4, "E_PUSH_PLAT_UMENG");
        // 华为推送
        new PushPlatform(4, 5, "E_PUSH_PLAT_HW");
        // google推送
        new PushPlatform(5, 6, "E_PUSH_PLAT_GOOGLE");
        // oppo推送
        new PushPlatform(6, 7, "E_PUSH_PLAT_OPPO");
        // vivo推送
        new PushPlatform(7, 8, "E_PUSH_PLAT_VIVO");
    }

    public PushPlatform(int index, int value, String name) {
        this.name = name;
        // An index outside 0 to 7 throws ArrayIndexOutOfBoundsException, and a repeated index
        // replaces the earlier entry.
        platforms[index] = this;
    }

    @Override
    public String toString() {

        return name;
    }
}
