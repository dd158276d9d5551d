/*
 * Loads a class-name table from the app's mapping.txt asset once, in the private constructor, and
 * answers lookups from that in-memory table. getInstance builds the single instance with the first
 * Context it receives and ignores later ones. If the asset cannot be read, the table stays empty
 * and getMappingPath returns its argument unchanged.
 */
package com.brilavan.core.common.utils;

import android.content.Context;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.HashMap;

/**
 * 混淆映射：读取应用assets中的ProGuard映射文件（"原类名 -> 新类名:"），没有映射时返回原类名
 */
public class ObFileRealUtils {
    private static final String MAPPING_FILE = "mapping.txt";
    private static ObFileRealUtils instance;
    private final HashMap<String, String> mapping = new HashMap<>();

    private ObFileRealUtils(Context context) {
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(context.getAssets().open(MAPPING_FILE)))) {
            String line;
            while ((line = reader.readLine()) != null) {
                int arrow = line.indexOf(" -> ");
                // Only unindented lines with the arrow after position zero count, so indented
                // lines are skipped. For "com.x.A -> a.b" the key is "com.x.A" and the value is
                // "a.b". A repeated key keeps the later line's value.
                if (arrow > 0 && !Character.isWhitespace(line.charAt(0))) {
                    mapping.put(line.substring(0, arrow).trim(), line.substring(arrow + 4).trim());
                }
            }
        } catch (IOException e) {
            LogUtil.d("ObFile", "no mapping file");
        }
    }

    public static synchronized ObFileRealUtils getInstance(Context context) {
        if (instance == null) {
            instance = new ObFileRealUtils(context);
        }
        return instance;
    }

    public String getMappingPath(String className) {
        String mapped = mapping.get(className);
        return mapped != null ? mapped : className;
    }
}
