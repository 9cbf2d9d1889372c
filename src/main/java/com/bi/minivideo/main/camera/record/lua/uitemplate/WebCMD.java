package com.bi.minivideo.main.camera.record.lua.uitemplate;

import androidx.annotation.StringDef;

import java.io.File;
import java.io.Serializable;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * What a web component of an effect template asks the web page for: the kind of data (fileType),
 * the global resource key it fills (effectTypeKey), the file name the page's data is saved under
 * (effectTypeFileName) and the name the copy inside the effect folder takes (saveToFile). The file
 * last received is kept in srcFile.
 */
public class WebCMD implements Serializable {

    @Retention(RetentionPolicy.SOURCE)
    @StringDef({"image/png", "lua_base64/lua", "effect_base64/ofeffect", "text_UTF8/txt"})
    public @interface FileType {
    }

    public String fileType;
    public String effectTypeKey;
    public String effectTypeFileName;
    public String saveToFile;
    public transient File srcFile;

    @FileType
    public String getFileType() {
        return fileType;
    }

    public String getEffectTypeKey() {
        return effectTypeKey;
    }

    public String getEffectTypeFileName() {
        return effectTypeFileName;
    }

    public String getSaveToFile() {
        return saveToFile;
    }

    public File getSrcFile() {
        return srcFile;
    }

    public void setSrcFile(File srcFile) {
        this.srcFile = srcFile;
    }

    @Override
    public String toString() {
        return "WebCMD{fileType=" + fileType + ", key=" + effectTypeKey + ", file=" + effectTypeFileName
                + ", saveTo=" + saveToFile + "}";
    }
}
