package com.orangefilter;

import java.util.concurrent.atomic.AtomicInteger;

/*
 * Stand-in for the OrangeFilter effect engine's Java API (com.orangefilter.OrangeFilter, native library
 * of the maker's effect SDK), which can't be had. Only the members the project's compiled code calls:
 * a context is a plain id; creating one hands out a new id, destroying one forgets it.
 */
public final class OrangeFilter {
    private static final AtomicInteger NEXT_CONTEXT = new AtomicInteger(1);

    private OrangeFilter() {
    }

    public static int createContext() {
        return NEXT_CONTEXT.getAndIncrement();
    }

    public static void destroyContext(int context) {
    }
}
