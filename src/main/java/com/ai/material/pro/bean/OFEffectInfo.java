/*
 * Reads a JSON file into an OFEffectInfo through Gson. Any exception, such as a missing file or
 * malformed JSON, is printed and turns into a null result.
 */
package com.ai.material.pro.bean;

import app.media.util.GsonUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;

import org.jetbrains.annotations.NotNull;

public class OFEffectInfo {

    public String ofversion;       // OF数据格式版本号

    public static OFEffectInfo fromFile(@NotNull File file) {
        try {
            // try-with-resources closes the reader, and with it the file stream, whether parsing
            // succeeds or throws.
            try (InputStreamReader isr = new InputStreamReader(new FileInputStream(file))) {
                return GsonUtils.fromJsonReader(isr, OFEffectInfo.class);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }
}
