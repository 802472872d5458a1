/*
 * Maps a link host to one of three constants by lowercasing it and removing underscores, so "WEB"
 * and "ma_in" match web and main; null or unmatched names return null.
 */
package cn.ralravex.applestore.activity;

import java.util.EnumSet;
import java.util.Locale;

public enum CustomUrl {
    web, browser, main;


    public static CustomUrl getUrlByName(final String name) {
        if (name != null) {
            String n = name.toLowerCase(Locale.getDefault()).replace("_", "");
            for (CustomUrl item : EnumSet.allOf(CustomUrl.class)) {
                if (item.name().toLowerCase(Locale.getDefault()).equals(n)) {
                    return item;
                }
            }
        }
        return null;
    }
}
