// Stand-in for com.yy.mobile.yyprotocol.core.UnmarshalContainer of the YY protocol SDK (not served):
// reads containers from an Unpack; a map is a 32-bit entry count followed by key and value of each entry.
package com.yy.mobile.yyprotocol.core;

import java.util.Map;

public final class UnmarshalContainer {
    private UnmarshalContainer() {
    }

    public static void unmarshalMapStringString(Unpack unpack, Map<String, String> out) {
        long count = unpack.popUint32().longValue();
        for (long i = 0; i < count; i++) {
            String key = unpack.popString();
            out.put(key, unpack.popString());
        }
    }
}
