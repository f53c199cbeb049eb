/*
 * Reads and writes single String entries, reopening the named preferences file on every call
 * instead of holding it.
 */
package com.velraria.sensor;

import android.content.Context;

/**
 * String values kept in a private SharedPreferences file named by the store, so they outlive the
 * process.
 */
public class SettingsStore {
    
    public static String getString(Context context, String store, String key) {
        // "_default_" stands for a key that was never stored
        return context.getSharedPreferences(store, Context.MODE_PRIVATE).getString(key, "_default_");
    }
    
    
    public static void putString(Context context, String store, String key, String value) {
        // apply() writes to disk in the background, but the next getString on the same file
        // already sees the new value.
        context.getSharedPreferences(store, Context.MODE_PRIVATE).edit().putString(key, value).apply();
    }
}
