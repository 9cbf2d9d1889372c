// Stand-in for com.yy.mobile.yyprotocol.core.Marshallable of the YY protocol SDK (not served): a
// struct that writes itself into a Pack and reads itself from an Unpack.
package com.yy.mobile.yyprotocol.core;

public interface Marshallable {
    void marshall(Pack pack);

    void unmarshall(Unpack unpack);
}
