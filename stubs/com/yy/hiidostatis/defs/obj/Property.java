// Stand-in for com.yy.hiidostatis.defs.obj.Property (the Hiido statistics SDK, served by no public
// registry): the extra key/values of one event.
package com.yy.hiidostatis.defs.obj;

import java.util.LinkedHashMap;
import java.util.Map;

public class Property {
    private final Map<String, String> values = new LinkedHashMap<>();

    public void putString(String key, String value) {
        values.put(key, value);
    }

    @Override
    public String toString() {
        return values.toString();
    }
}
