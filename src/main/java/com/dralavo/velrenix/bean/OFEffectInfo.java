/*
 * Parses a JSON config file with Gson into an object whose only field is ofversion.
 */
package com.dralavo.velrenix.bean;

import com.google.gson.Gson;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;

import org.jetbrains.annotations.NotNull;

public class OFEffectInfo {
    public String ofversion ;


    /**
     * Returns null when the file cannot be opened or parsed; the exception is printed, not
     * rethrown.
     */
    public static OFEffectInfo fromFile(@NotNull File configFile){
        try (InputStreamReader jsonReader = new InputStreamReader(new FileInputStream(configFile))) {
            return new Gson().fromJson(jsonReader , OFEffectInfo.class);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null ;
    }
}
