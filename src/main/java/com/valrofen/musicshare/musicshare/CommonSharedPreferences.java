/*
 * Static helpers over SharedPreferences, where each call opens the named file in private mode.
 * Writes go through apply(), so a later read in the same process sees the new value at once while
 * the disk write finishes in the background; the tests rely on that to change settings just before
 * launching screens.
 */
package com.valrofen.musicshare.musicshare;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Reads and writes values of a named SharedPreferences file; an unset string reads "" and an unset
 * int reads 0.
 */
public class CommonSharedPreferences {

    public static String getPreferencesStringData(Context context, String name, String key) {
        return context.getSharedPreferences(name, Context.MODE_PRIVATE).getString(key, "");
    }

    public static void savePreferencesStringData(Context context, String name, String key, String value) {
        context.getSharedPreferences(name, Context.MODE_PRIVATE).edit().putString(key, value).apply();
    }

    public static int getPreferencesIntData(Context context, String name, String key) {
        return context.getSharedPreferences(name, Context.MODE_PRIVATE).getInt(key, 0);
    }

    public static void savePreferencesIntData(Context context, String name, String key, int value) {
        context.getSharedPreferences(name, Context.MODE_PRIVATE).edit().putInt(key, value).apply();
    }
}
