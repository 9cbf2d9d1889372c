// Stand-in for com.yy.mobile.yyprotocol.core.Uint64 of the YY protocol SDK (not served): an unsigned
// 64-bit protocol value, kept in a long's bits.
package com.yy.mobile.yyprotocol.core;

public final class Uint64 {
    private final long bits;

    public Uint64(long bits) {
        this.bits = bits;
    }

    public static Uint64 toUInt(long bits) {
        return new Uint64(bits);
    }

    public long longValue() {
        return bits;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof Uint64 && ((Uint64) o).bits == bits;
    }

    @Override
    public int hashCode() {
        return Long.hashCode(bits);
    }

    @Override
    public String toString() {
        return Long.toUnsignedString(bits);
    }
}
