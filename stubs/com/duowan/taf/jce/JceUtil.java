// Stand-in for com.duowan.taf.jce.JceUtil of the TAF/JCE serialisation SDK: the equals and hashCode
// helpers the generated structs call.
package com.duowan.taf.jce;

import java.util.Arrays;

/**
 * Compares and hashes struct fields: byte arrays by content, other objects by equals and hashCode,
 * with null equal only to null and hashing to 0.
 */
public final class JceUtil {
    private JceUtil() {
    }

    public static boolean equals(boolean a, boolean b) { return a == b; }
    public static boolean equals(byte a, byte b) { return a == b; }
    public static boolean equals(short a, short b) { return a == b; }
    public static boolean equals(int a, int b) { return a == b; }
    public static boolean equals(long a, long b) { return a == b; }
    public static boolean equals(float a, float b) { return Float.compare(a, b) == 0; }
    public static boolean equals(double a, double b) { return Double.compare(a, b) == 0; }

    public static boolean equals(Object a, Object b) {
        if (a instanceof byte[] && b instanceof byte[]) return Arrays.equals((byte[]) a, (byte[]) b);
        return a == null ? b == null : a.equals(b);
    }

    public static int hashCode(boolean v) { return v ? 1231 : 1237; }
    public static int hashCode(byte v) { return v; }
    public static int hashCode(short v) { return v; }
    public static int hashCode(int v) { return v; }
    public static int hashCode(long v) { return (int) (v ^ (v >>> 32)); }
    public static int hashCode(float v) { return Float.floatToIntBits(v); }
    public static int hashCode(double v) { return hashCode(Double.doubleToLongBits(v)); }

    public static int hashCode(Object v) {
        if (v instanceof byte[]) return Arrays.hashCode((byte[]) v);
        return v == null ? 0 : v.hashCode();
    }
}
