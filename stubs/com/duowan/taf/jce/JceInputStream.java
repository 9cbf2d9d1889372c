// Stand-in for com.duowan.taf.jce.JceInputStream of the TAF/JCE serialisation SDK: reads the tagged
// values JceOutputStream writes. read(default, tag, required) finds the tag (skipping the fields in
// between) and answers the default when an optional tag is absent.
package com.duowan.taf.jce;

import java.nio.ByteBuffer;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class JceInputStream {
    private final ByteBuffer bs;
    private String charset = "UTF-8";

    private static final class Head {
        int tag;
        byte type;
    }

    public JceInputStream(byte[] bytes) {
        this.bs = ByteBuffer.wrap(bytes);
    }

    public JceInputStream(byte[] bytes, int pos) {
        this(bytes);
        bs.position(pos);
    }

    public int setServerEncoding(String charset) {
        this.charset = charset;
        return 0;
    }

    private int readHead(Head h, ByteBuffer b) {
        int first = b.get() & 0xff;
        h.type = (byte) (first & 0x0f);
        h.tag = first >> 4;
        if (h.tag == 15) {
            h.tag = b.get() & 0xff;
            return 2;
        }
        return 1;
    }

    private int peekHead(Head h) {
        return readHead(h, bs.duplicate());
    }

    /** Moves to the field with this tag; false (position unchanged past smaller tags) if absent. */
    public boolean skipToTag(int tag) {
        Head h = new Head();
        while (bs.hasRemaining()) {
            int len = peekHead(h);
            if (h.type == JceStruct.STRUCT_END || tag <= h.tag) {
                return tag == h.tag;
            }
            // A read that runs past the end of the buffer while skipping fields throws out of this
            // stub, whereas the TAF JCE library catches that inside skipToTag and answers false.
            bs.position(bs.position() + len);
            skipField(h.type);
        }
        return false;
    }

    private void skipToStructEnd() {
        Head h = new Head();
        do {
            readHead(h, bs);
            skipField(h.type);
        } while (h.type != JceStruct.STRUCT_END);
    }

    private void skipField() {
        Head h = new Head();
        readHead(h, bs);
        skipField(h.type);
    }

    private void skipField(byte type) {
        switch (type) {
            case JceStruct.BYTE: skip(1); break;
            case JceStruct.SHORT: skip(2); break;
            case JceStruct.INT: skip(4); break;
            case JceStruct.LONG: skip(8); break;
            case JceStruct.FLOAT: skip(4); break;
            case JceStruct.DOUBLE: skip(8); break;
            case JceStruct.STRING1: skip(bs.get() & 0xff); break;
            case JceStruct.STRING4: skip(bs.getInt()); break;
            case JceStruct.MAP: {
                int size = read(0, 0, true);
                for (int i = 0; i < size * 2; i++) skipField();
                break;
            }
            case JceStruct.LIST: {
                int size = read(0, 0, true);
                for (int i = 0; i < size; i++) skipField();
                break;
            }
            case JceStruct.SIMPLE_LIST: {
                Head h = new Head();
                readHead(h, bs);
                skip(read(0, 0, true));
                break;
            }
            case JceStruct.STRUCT_BEGIN: skipToStructEnd(); break;
            case JceStruct.STRUCT_END:
            case JceStruct.ZERO_TAG: break;
            default: throw new JceDecodeException("invalid type " + type);
        }
    }

    private void skip(int n) {
        bs.position(bs.position() + n);
    }

    private Head headAt(int tag, boolean required) {
        if (skipToTag(tag)) {
            Head h = new Head();
            readHead(h, bs);
            return h;
        }
        if (required) {
            throw new JceDecodeException("require field not exist, tag " + tag);
        }
        return null;
    }

    /**
     * Every integer width is accepted here, and the width-specific read callers cast the result
     * down, so a LONG field read as an int or byte is truncated in this stub; the TAF JCE
     * library's read for each width throws a type mismatch when the encoded type is wider.
     */
    private long readNumber(Head h) {
        switch (h.type) {
            case JceStruct.ZERO_TAG: return 0;
            case JceStruct.BYTE: return bs.get();
            case JceStruct.SHORT: return bs.getShort();
            case JceStruct.INT: return bs.getInt();
            case JceStruct.LONG: return bs.getLong();
            default: throw new JceDecodeException("type mismatch, not a number: " + h.type);
        }
    }

    public boolean read(boolean b, int tag, boolean required) {
        return read((byte) (b ? 1 : 0), tag, required) != 0;
    }

    public byte read(byte n, int tag, boolean required) {
        Head h = headAt(tag, required);
        return h == null ? n : (byte) readNumber(h);
    }

    public short read(short n, int tag, boolean required) {
        Head h = headAt(tag, required);
        return h == null ? n : (short) readNumber(h);
    }

    public int read(int n, int tag, boolean required) {
        Head h = headAt(tag, required);
        return h == null ? n : (int) readNumber(h);
    }

    public long read(long n, int tag, boolean required) {
        Head h = headAt(tag, required);
        return h == null ? n : readNumber(h);
    }

    public float read(float n, int tag, boolean required) {
        Head h = headAt(tag, required);
        if (h == null) return n;
        if (h.type == JceStruct.ZERO_TAG) return 0f;
        if (h.type != JceStruct.FLOAT) throw new JceDecodeException("type mismatch, not a float");
        return bs.getFloat();
    }

    public double read(double n, int tag, boolean required) {
        Head h = headAt(tag, required);
        if (h == null) return n;
        if (h.type == JceStruct.ZERO_TAG) return 0d;
        if (h.type == JceStruct.FLOAT) return bs.getFloat();
        if (h.type != JceStruct.DOUBLE) throw new JceDecodeException("type mismatch, not a double");
        return bs.getDouble();
    }

    public String readString(int tag, boolean required) {
        Head h = headAt(tag, required);
        if (h == null) return null;
        int len;
        if (h.type == JceStruct.STRING1) {
            len = bs.get() & 0xff;
        } else if (h.type == JceStruct.STRING4) {
            len = bs.getInt();
        } else {
            throw new JceDecodeException("type mismatch, not a string: " + h.type);
        }
        byte[] bytes = new byte[len];
        bs.get(bytes);
        return new String(bytes, Charset.forName(charset));
    }

    public String read(String s, int tag, boolean required) {
        String v = readString(tag, required);
        return v == null ? s : v;
    }

    public byte[] read(byte[] b, int tag, boolean required) {
        Head h = headAt(tag, required);
        if (h == null) return b;
        // Only the SIMPLE_LIST encoding is accepted here, and the inner head is not checked to be
        // BYTE, nor the length checked for a negative value; the TAF JCE library also reads a
        // byte[] written as a LIST and throws on those bad inputs.
        if (h.type != JceStruct.SIMPLE_LIST) throw new JceDecodeException("type mismatch, not a byte list");
        Head inner = new Head();
        readHead(inner, bs);
        int len = read(0, 0, true);
        byte[] out = new byte[len];
        bs.get(out);
        return out;
    }

    /** Reads a struct of the prototype's class; absent optional tag gives null. */
    public JceStruct read(JceStruct proto, int tag, boolean required) {
        Head h = headAt(tag, required);
        if (h == null) return null;
        if (h.type != JceStruct.STRUCT_BEGIN) throw new JceDecodeException("type mismatch, not a struct");
        JceStruct o;
        try {
            o = proto.getClass().newInstance();
        } catch (Exception e) {
            throw new JceDecodeException("cannot create " + proto.getClass() + ": " + e);
        }
        o.readFrom(this);
        skipToStructEnd();
        return o;
    }

    /** Reads a list whose elements take the type of the prototype list's first element. */
    @SuppressWarnings("unchecked")
    public <T> List<T> read(List<T> proto, int tag, boolean required) {
        Head h = headAt(tag, required);
        if (h == null) return null;
        if (h.type != JceStruct.LIST) throw new JceDecodeException("type mismatch, not a list");
        int size = read(0, 0, true);
        Object elem = proto == null || proto.isEmpty() ? null : proto.get(0);
        List<T> out = new ArrayList<>(size);
        for (int i = 0; i < size; i++) {
            out.add((T) readValue(elem, 0));
        }
        return out;
    }

    /** Reads a map whose keys and values take the types of the prototype's first entry. */
    @SuppressWarnings("unchecked")
    public <K, V> Map<K, V> read(Map<K, V> proto, int tag, boolean required) {
        Head h = headAt(tag, required);
        // An absent optional map gives null in this stub, whereas the TAF JCE library answers an
        // empty HashMap; with a null or empty prototype that library reads nothing and returns an
        // empty map, where this stub still reads the entries and throws on the first one.
        if (h == null) return null;
        if (h.type != JceStruct.MAP) throw new JceDecodeException("type mismatch, not a map");
        int size = read(0, 0, true);
        Object k = null, v = null;
        if (proto != null && !proto.isEmpty()) {
            Map.Entry<K, V> e = proto.entrySet().iterator().next();
            k = e.getKey();
            v = e.getValue();
        }
        Map<K, V> out = new HashMap<>();
        for (int i = 0; i < size; i++) {
            out.put((K) readValue(k, 0), (V) readValue(v, 1));
        }
        return out;
    }

    public Object read(Object proto, int tag, boolean required) {
        return readValue(proto, tag, required);
    }

    private Object readValue(Object proto, int tag) {
        return readValue(proto, tag, true);
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private Object readValue(Object proto, int tag, boolean required) {
        if (proto instanceof Byte) return read((byte) 0, tag, required);
        if (proto instanceof Boolean) return read(false, tag, required);
        if (proto instanceof Short) return read((short) 0, tag, required);
        if (proto instanceof Integer) return read(0, tag, required);
        if (proto instanceof Long) return read(0L, tag, required);
        if (proto instanceof Float) return read(0f, tag, required);
        if (proto instanceof Double) return read(0d, tag, required);
        if (proto instanceof String) return readString(tag, required);
        if (proto instanceof JceStruct) return read((JceStruct) proto, tag, required);
        if (proto instanceof byte[]) return read((byte[]) null, tag, required);
        if (proto instanceof List) return read((List) proto, tag, required);
        if (proto instanceof Map) return read((Map) proto, tag, required);
        throw new JceDecodeException("read object error: unsupported type " + (proto == null ? "null" : proto.getClass()));
    }
}
