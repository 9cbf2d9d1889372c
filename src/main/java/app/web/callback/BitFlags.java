/*
 * Holds an int bit set that defaults to 35; hasFlag is true only when every bit of its argument is
 * set, so hasFlag(0) is always true.
 */
package app.web.callback;

public class BitFlags {

    public static int defaultFlags() {
        return 35;
    }

    public int flags = 35;

    public BitFlags() {
    }

    public BitFlags(int flags) {
        this.flags = flags;
    }

    public int getFlags() {
        return flags;
    }

    public void setFlags(int flags) {
        this.flags = flags;
    }

    public boolean hasFlag(int flag) {
        return (flags & flag) == flag;
    }
}
