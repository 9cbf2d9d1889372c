// Stand-in for com.yy.mobile.util.CollectionsHelper from the maker's "yy" mobile SDK, which no registry
// serves: the emptiness check its callers use.
package com.yy.mobile.util;

import java.util.Collection;

public final class CollectionsHelper {
    private CollectionsHelper() {
    }

    public static boolean isNullOrEmpty(Collection<?> collection) {
        return collection == null || collection.isEmpty();
    }
}
