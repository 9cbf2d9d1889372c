// Stand-in for com.yy.hiidostatis.api.StatisContent (the Hiido statistics SDK, served by no public
// registry): the fields of one statistics record.
package com.yy.hiidostatis.api;

import java.util.LinkedHashMap;
import java.util.Map;

public class StatisContent {
    private final Map<String, String> fields = new LinkedHashMap<>();

    public void put(String key, String value) {
        fields.put(key, value);
    }

    public void put(String key, int value) {
        fields.put(key, String.valueOf(value));
    }

    @Override
    public String toString() {
        return fields.toString();
    }
}
