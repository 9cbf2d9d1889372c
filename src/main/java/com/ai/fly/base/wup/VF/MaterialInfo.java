/*
 * Carries a material's name and icon URL as JCE tags 0 and 1. It also provides clone, a text dump
 * through JceDisplayer, and value equality. Here readFrom and writeTo follow equals and hashCode,
 * but they still pair up by tag. MomentWrap reads it as a nested struct against a shared static
 * prototype.
 */
package com.ai.fly.base.wup.VF;

import com.duowan.taf.jce.JceDisplayer;
import com.duowan.taf.jce.JceInputStream;
import com.duowan.taf.jce.JceOutputStream;
import com.duowan.taf.jce.JceStruct;
import com.duowan.taf.jce.JceUtil;

import java.util.Arrays;

/**
 * The material (template) a moment was made from, as shown on the moment: name and icon. Tags follow the field order.
 */
public class MaterialInfo extends JceStruct implements Cloneable {

    public String sMaterialName = "";
    public String sMaterialIconUrl = "";

    public MaterialInfo() {
    }

    public String className() {
        return "VF.MaterialInfo";
    }

    public String fullClassName() {
        return "com.ai.fly.base.wup.VF.MaterialInfo";
    }

    @Override
    public Object clone() {
        try {
            // Object.clone copies field by field. Both fields are immutable Strings, so the copy
            // shares nothing mutable. The class implements Cloneable, so the catch branch does not
            // run.
            return super.clone();
        } catch (CloneNotSupportedException ex) {
            return null;
        }
    }

    @Override
    public void display(StringBuilder __sb, int __level) {
        // Each field is appended to the builder with its name, at the given nesting level.
        JceDisplayer __ds = new JceDisplayer(__sb, __level);
        __ds.display(sMaterialName, "sMaterialName");
        __ds.display(sMaterialIconUrl, "sMaterialIconUrl");
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        MaterialInfo that = (MaterialInfo) o;
        return JceUtil.equals(this.sMaterialName, that.sMaterialName)
                && JceUtil.equals(this.sMaterialIconUrl, that.sMaterialIconUrl);
    }

    @Override
    public int hashCode() {
        return Arrays.hashCode(new int[]{JceUtil.hashCode(sMaterialName), JceUtil.hashCode(sMaterialIconUrl)});
    }

    @Override
    public void readFrom(JceInputStream _is) {
        // Both strings are optional tags, so a missing one does not stop the read.
        this.sMaterialName = _is.readString(0, false);
        this.sMaterialIconUrl = _is.readString(1, false);
    }

    @Override
    public void writeTo(JceOutputStream _os) {
        // Null strings are skipped, so the reader finds no tag for them.
        if (null != this.sMaterialName) {
            _os.write(this.sMaterialName, 0);
        }
        if (null != this.sMaterialIconUrl) {
            _os.write(this.sMaterialIconUrl, 1);
        }
    }
}
