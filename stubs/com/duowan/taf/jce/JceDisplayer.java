// Stand-in for com.duowan.taf.jce.JceDisplayer of the TAF/JCE serialisation SDK: appends
// "name: value" lines, indented by level, for a struct's display().
package com.duowan.taf.jce;

import java.util.Collection;
import java.util.Map;

public class JceDisplayer {
    private final StringBuilder sb;
    private final int level;

    public JceDisplayer(StringBuilder sb, int level) {
        this.sb = sb;
        this.level = level;
    }

    private void prefix(String name) {
        for (int i = 0; i < level; i++) sb.append('\t');
        if (name != null) sb.append(name).append(": ");
    }

    public JceDisplayer display(boolean v, String name) { prefix(name); sb.append(v ? 'T' : 'F').append('\n'); return this; }
    public JceDisplayer display(byte v, String name) { prefix(name); sb.append(v).append('\n'); return this; }
    public JceDisplayer display(short v, String name) { prefix(name); sb.append(v).append('\n'); return this; }
    public JceDisplayer display(int v, String name) { prefix(name); sb.append(v).append('\n'); return this; }
    public JceDisplayer display(long v, String name) { prefix(name); sb.append(v).append('\n'); return this; }
    public JceDisplayer display(float v, String name) { prefix(name); sb.append(v).append('\n'); return this; }
    public JceDisplayer display(double v, String name) { prefix(name); sb.append(v).append('\n'); return this; }
    public JceDisplayer display(String v, String name) { prefix(name); sb.append(v == null ? "null" : v).append('\n'); return this; }

    public JceDisplayer display(JceStruct v, String name) {
        display(v == null ? "null" : "{", name);
        if (v != null) {
            v.display(sb, level + 1);
            display("}", null);
        }
        return this;
    }

    /**
     * This stub prints the collection's toString on one line; the library's displayer writes the
     * size and then each element on its own indented line.
     */
    public JceDisplayer display(Collection<?> v, String name) { prefix(name); sb.append(v).append('\n'); return this; }
    public JceDisplayer display(Map<?, ?> v, String name) { prefix(name); sb.append(v).append('\n'); return this; }
    public JceDisplayer display(byte[] v, String name) { prefix(name); sb.append(v == null ? "null" : java.util.Arrays.toString(v)).append('\n'); return this; }
}
