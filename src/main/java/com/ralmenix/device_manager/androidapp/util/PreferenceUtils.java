package com.ralmenix.device_manager.androidapp.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.ralmenix.device_manager.androidapp.HoriDevice_ManagerApplication;
import com.ralmenix.device_manager.androidapp.common.PreferenceStore;

/**
 * The app's settings, kept in one preference file for both flows. Absent keys read as false, -1
 * and "".
 */
public class PreferenceUtils {
    private static final String FILE_NAME = "settings";

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
    }

    public static boolean contains(Context context, String key) {
        return prefs(context).contains(key);
    }

    public static boolean getBoolean(Context context, String key) {
        return prefs(context).getBoolean(key, false);
    }

    public static int getInt(Context context, String key) {
        return prefs(context).getInt(key, -1);
    }

    public static String getString(Context context, String key) {
        return prefs(context).getString(key, "");
    }

    public static void putBoolean(Context context, String key, boolean value) {
        prefs(context).edit().putBoolean(key, value).commit();
    }

    public static void putInt(Context context, String key, int value) {
        prefs(context).edit().putInt(key, value).commit();
    }

    public static void putString(Context context, String key, String value) {
        prefs(context).edit().putString(key, value).commit();
    }

    /**
     * Stores a Boolean, Integer, Byte (kept as an int) or String; other types are not stored.
     */
    public static void put(Context context, String key, Object value) {
        if (value instanceof Boolean) {
            putBoolean(context, key, (Boolean) value);
        } else if (value instanceof Integer || value instanceof Byte) {
            putInt(context, key, ((Number) value).intValue());
        } else if (value instanceof String) {
            putString(context, key, (String) value);
        }
    }

    /** Removes the key. */
    public static void clear(Context context, String key) {
        prefs(context).edit().remove(key).commit();
    }

    /**
     * Stores a Serializable object in the same file; needs the Application to have been created.
     */
    public static void save(String key, Object object) {
        new PreferenceStore(HoriDevice_ManagerApplication.appContext, FILE_NAME).putObject(key, object);
    }

    public static <T> T getObject(String key, Class<T> clazz) {
        return new PreferenceStore(HoriDevice_ManagerApplication.appContext, FILE_NAME).getObject(key, clazz);
    }
}
