// Stand-in for com.yy.mobile.yyprotocol.core.Pack of the YY protocol SDK (not served): the buffer a
// Marshallable writes into. No member of it is called yet.
package com.yy.mobile.yyprotocol.core;

public class Pack {
}
