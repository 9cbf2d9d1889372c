// Stand-in for com.yy.mobile.yyprotocol.core.Uint32 of the YY protocol SDK (not served): an unsigned
// 32-bit protocol value.
package com.yy.mobile.yyprotocol.core;

public final class Uint32 {
    private final long value;

    public Uint32(long value) {
        this.value = value & 0xFFFFFFFFL;
    }

    public long longValue() {
        return value;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof Uint32 && ((Uint32) o).value == value;
    }

    @Override
    public int hashCode() {
        return Long.hashCode(value);
    }

    @Override
    public String toString() {
        return Long.toString(value);
    }
}
